/*
 * Starts the premium upgrade purchase: it logs an analytics event naming the asking screen, then
 * asks a new BillManagerWrap to buy the "premium" SKU.
 */
package billing;

import android.content.Context;

import com.ss.berris.events.PremiumStatusEvent;

import general.analystics.Analystics;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Buys the premium upgrade; {@code from} names the screen that asked, for the analytics.
 */
public class PremiumPurchase {

    public static void start(Context context, String from) {
        Analystics.logEvent(context, "PremiumPurchase", from);
        new BillManagerWrap().purchase(new PurchaseItemCallback() {
            @Override
            public void onPurchased(PurchaseItem item) {
                // A successful purchase is announced on the default event bus as a premium-status
                // event set to true.
                EventBus.getDefault().post(new PremiumStatusEvent(true));
            }

            @Override
            public void onFailed(PurchaseItem item) {
            }
        });
    }
}
