/*
 * Robolectric tests of BillManagerWrap against BillingManager's test purchase list. With no
 * purchases set, a query reports nothing and a purchase fails at once. With two set, premium and
 * the theme's sid are reported. Each test gets a fresh wrapper, and the @After hook empties the
 * list again.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.SkuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillManagerWrapTest {

    private final BillManagerWrap billing = new BillManagerWrap();
    private final List<Object> answers = new ArrayList<>();

    @After
    public void clearPurchases() {
        // An empty call resets the test purchases, so one test's list does not carry into the
        // next.
        BillingManager.setPurchasedForTest();
    }

    private void query() {
        // Both callbacks append to the same list, so a test sees every reported item without
        // telling which callback ran.
        billing.queryPurchases(null, new ArrayList<>(), false, answers::addAll, answers::addAll);
    }

    @Test
    public void answersUnpaid() {
        query();
        assertTrue(answers.isEmpty());
        assertFalse(billing.isPremium());

        final List<String> results = new ArrayList<>();
        boolean started = billing.purchase("theme_Dark_7", new PurchaseItemCallback() {
            @Override
            public void onPurchased(PurchaseItem item) {
                results.add("purchased");
            }

            @Override
            public void onFailed(PurchaseItem item) {
                results.add("failed " + item.sku);
            }
        });
        // A purchase that cannot start returns false and reports onFailed with its sku before
        // purchase() returns.
        assertFalse(started);
        assertEquals("[failed theme_Dark_7]", results.toString());
        assertFalse(billing.isPurchased("theme_Dark_7"));
    }

    @Test
    public void aTestPurchaseIsReportedWithItsSid() {
        BillingManager.setPurchasedForTest("premium", "theme_Dark_7");
        query();
        assertTrue(billing.isPremium());
        // Items arrive in the order set above, so index 1 is theme_Dark_7, whose sid is expected
        // to be 7.
        assertEquals(7, ((PurchaseItem) answers.get(1)).getSid());
        assertEquals(2, billing.getPurchasedCount());
    }
}
