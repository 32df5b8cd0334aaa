/*
 * Stand-in for the TourGuide library's TourGuide: playOn(view) lays, over the activity's content,
 * an Overlay (if set) that lets touches on the target through, a Pointer dot on the target (if
 * set) and the ToolTip beside the target; cleanUp() removes them again.
 */
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TourGuide {

    /**
     * Click, the only technique here: the user is led to tap the target.
     */
    public enum Technique {
        Click
    }

    private final Activity activity;
    private final List<View> shownViews = new ArrayList<>();
    private ToolTip toolTip;
    private Overlay overlay;
    private Pointer pointer;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /**
     * The technique argument is ignored in this stub, unlike the TourGuide library, which stores
     * the chosen technique on the guide.
     */
    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide playOn(View target) {
        cleanUp();
        ViewGroup content = activity.findViewById(android.R.id.content);
        Rect hole = new Rect(0, 0, target.getWidth(), target.getHeight());
        content.offsetDescendantRectToMyCoords(target, hole);
        if (overlay != null) {
            show(content, overlay.createView(activity, hole), 0, 0);
        }
        if (pointer != null) {
            View dot = pointer.createView(activity);
            show(content, dot, hole.centerX() - dot.getLayoutParams().width / 2f,
                    hole.centerY() - dot.getLayoutParams().height / 2f);
        }
        if (toolTip != null) {
            View tip = toolTip.createView(activity);
            tip.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = tip.getMeasuredWidth();
            int h = tip.getMeasuredHeight();
            int gravity = toolTip.getGravity();
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float x = horizontal == Gravity.LEFT ? hole.left - w
                    : horizontal == Gravity.RIGHT ? hole.right : hole.centerX() - w / 2f;
            float y = vertical == Gravity.TOP ? hole.top - h
                    : vertical == Gravity.BOTTOM ? hole.bottom : hole.centerY() - h / 2f;
            show(content, tip, Math.max(0, Math.min(x, content.getWidth() - w)),
                    Math.max(0, Math.min(y, content.getHeight() - h)));
        }
        return this;
    }

    private void show(ViewGroup content, View view, float x, float y) {
        view.setX(x);
        view.setY(y);
        content.addView(view);
        shownViews.add(view);
    }

    public void cleanUp() {
        for (View view : shownViews) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        shownViews.clear();
    }
}
