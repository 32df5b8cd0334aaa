package indi.shinado.piping.pipes.impl.widget;

import indi.shinado.piping.widgets.WidgetItem;

/**
 * A widget has been downloaded from the store.
 */
public class WidgetDownloadEvent {

    private final WidgetItem item;

    public WidgetDownloadEvent(WidgetItem item) {
        this.item = item;
    }

    public WidgetItem getItem() {
        return item;
    }
}
