/*
 * Stand-in for the TourGuide library's ToolTip: a title and a description shown in a box beside
 * the target, on the side the gravity names (default below it).
 */
package tourguide.tourguide;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ToolTip {

    private String title;
    private String description;
    private int gravity = Gravity.BOTTOM;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    int getGravity() {
        return gravity;
    }

    TextView createView(Context context) {
        TextView view = new TextView(context);
        view.setText(title == null ? description : description == null ? title : title + "\n" + description);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xEE333333);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
