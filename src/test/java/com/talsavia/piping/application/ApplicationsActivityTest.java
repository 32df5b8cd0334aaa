/*
 * Starts the app grid with two apps passed as Pipe extras. It waits for icon loading to finish in
 * the background, lays out the grid, checks the labels, and checks that tapping the first cell
 * launches that app's activity.
 */
package com.talsavia.piping.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import talsavia.indi.piping.R;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsActivityTest {

    /**
     * Sends a down and, 50 ms later, an up at the same point to the grid itself, so the grid's own
     * touch handling decides which cell was hit.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsThePassedAppsInAGridAndLaunchesTheTappedOne() throws InterruptedException {
        ArrayList<Pipe> apps = new ArrayList<>();
        // The last argument holds the package and the activity class separated by a comma; the
        // assertion at the end expects the class after the comma to be launched.
        apps.add(new Pipe(2, "Notes", new SearchableName("notes"), "com.example.notes,com.example.notes.Main"));
        // The leading "$" is expected to be dropped from the shown label.
        apps.add(new Pipe(2, "$Mail", new SearchableName("mail"), "com.example.mail,com.example.mail.Main"));
        ApplicationsActivity activity = Robolectric.buildActivity(ApplicationsActivity.class,
                new Intent().putParcelableArrayListExtra("apps", apps)).setup().get();

        // icons load on a worker thread; the grid is bound on the main thread after the last one
        View loading = activity.findViewById(R.id.loading);
        // Polls at most 250 times, 20 ms apart (about 5 seconds). Each time it runs queued
        // main-thread work, and it stops once the loading view is hidden.
        for (int i = 0; i < 250 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView grid = activity.findViewById(R.id.appsRV);
        // An exact 800 by 1200 size makes the grid lay out its cells, so getChildAt finds them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 1200);

        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Mail", ((TextView) grid.getChildAt(1).findViewById(R.id.label)).getText().toString());

        View first = grid.getChildAt(0);
        // Taps the centre of the first cell in grid coordinates.
        tap(grid, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.notes.Main", launched.getComponent().getClassName());
    }
}
