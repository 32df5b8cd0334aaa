/*
 * Opens the free-premium points page and checks that a rewarded ad which fails to load grants
 * nothing. An error toast appears, the earn button stays enabled, the stored points stay 0 and
 * premium stays off.
 */
package com.ss.berris.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ss.berris.impl.PointsProvider;

import billing.BillManagerWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import talsavia.indi.piping.R;

@RunWith(RobolectricTestRunner.class)
public class GoPremiumFreeActivityTest {

    @Test
    public void showsThePointsPageAndAnAdThatNeverFillsGrantsNothing() {
        Intent intent = new Intent().putExtra("from", "test");
        GoPremiumFreeActivity activity = Robolectric.buildActivity(GoPremiumFreeActivity.class, intent).setup().get();

        assertEquals("0", ((TextView) activity.findViewById(R.id.current_points_tv)).getText().toString());
        // The page is expected to list 10 rows.
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        activity.findViewById(R.id.btn_earn_points).performClick();

        // The failed load is reported with its code once the button has been clicked.
        assertEquals("Error: 3", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_earn_points).isEnabled());
        assertEquals(0, new PointsProvider(activity).loadPoints());
        assertFalse(new BillManagerWrap().isPremium());
    }
}
