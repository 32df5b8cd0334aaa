/*
 * Event carrying the feed view item to apply; the item is fixed at construction.
 */
package indi.shinado.piping.feed;

public class FeedViewItemApplyEvent {

    private final FeedViewItem item;

    public FeedViewItemApplyEvent(FeedViewItem item) {
        this.item = item;
    }

    public FeedViewItem getItem() {
        return item;
    }
}
