/*
 * Stand-in for the TourGuide library's Overlay: a dimmed layer over the activity while a tour
 * step shows. Touches on the target pass through (unless disableClick); any other tap is
 * consumed and goes to the overlay's click listener.
 */
package tourguide.tourguide;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Overlay {

    private boolean disableClick;
    private View.OnClickListener onClickListener;

    /**
     * true also blocks touches on the target.
     */
    public Overlay disableClick(boolean yesNo) {
        disableClick = yesNo;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
        return this;
    }

    View createView(Context context, Rect hole) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(0x99000000);
        view.setOnTouchListener((v, event) -> {
            if (!disableClick && hole.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP && onClickListener != null) {
                onClickListener.onClick(v);
            }
            return true;
        });
        return view;
    }
}
