/*
 * Stand-in for the TourGuide library's Pointer: a white dot shown on the centre of the target.
 */
package tourguide.tourguide;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

public class Pointer {

    View createView(Context context) {
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xCCFFFFFF);
        View view = new View(context);
        view.setBackground(dot);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return view;
    }
}
