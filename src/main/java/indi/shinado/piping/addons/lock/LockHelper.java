/*
 * Listens for the screen turning off for one lockable console. register stores the console and
 * starts the receiver, and unregister stops it. On each screen-off broadcast the console is told
 * first, then asked whether to lock.
 */
package indi.shinado.piping.addons.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ss.aris.open.console.functionality.ILock;

/**
 * Tells a lockable console when the screen goes off, and has it lock if it needs to.
 */
public class LockHelper {

    private final Context context;
    private ILock lock;

    /**
     * Runs on every ACTION_SCREEN_OFF until unregister is called.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lock.onScreenOff(context);
            // lockOnScreenOff is called only when needLock answers true at that moment.
            if (lock.needLock()) {
                lock.lockOnScreenOff();
            }
        }
    };

    public LockHelper(Context context) {
        this.context = context;
    }

    public void register(ILock lock) {
        // The field is set before registering, so the receiver never sees it unset.
        this.lock = lock;
        context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void unregister(ILock lock) {
        // Android throws IllegalArgumentException for a receiver that is not registered, so call
        // this only after register.
        context.unregisterReceiver(screenOffReceiver);
    }
}
