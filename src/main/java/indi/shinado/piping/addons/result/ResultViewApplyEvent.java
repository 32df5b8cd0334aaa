/*
 * Carries a ResultTextViewItem to the code handling the event; the item is fixed when the event is
 * built.
 */
package indi.shinado.piping.addons.result;

public class ResultViewApplyEvent {

    private final ResultTextViewItem item;

    public ResultViewApplyEvent(ResultTextViewItem item) {
        this.item = item;
    }

    public ResultTextViewItem getItem() {
        return item;
    }
}
