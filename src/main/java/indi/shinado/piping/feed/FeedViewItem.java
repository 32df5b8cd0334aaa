/*
 * A store feed view kept in its own table and keyed by server id; it overrides no suffix, so its
 * file name is its bare name.
 */
package indi.shinado.piping.feed;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A feed view from the store.
 */
@Table(name = "FeedViewItem")
public class FeedViewItem extends PayableDownloadable {

    public FeedViewItem() {
    }

    public FeedViewItem(BaseEntity entity) {
        super(entity);
    }
}
