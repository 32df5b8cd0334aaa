package indi.shinado.piping.pipes.impl.widget;

import indi.shinado.piping.widgets.WidgetItem;

/**
 * Posted when a home widget is applied; the launcher shows it.
 */
public class WidgetApplyEvent {

    private final WidgetItem item;

    public WidgetApplyEvent(WidgetItem item) {
        this.item = item;
    }

    public WidgetItem getItem() {
        return item;
    }
}
