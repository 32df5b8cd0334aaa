package indi.shinado.piping.addons.result;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A result text view from the store; className names the view to build.
 */
@Table(name = "ResultTextViewItem")
public class ResultTextViewItem extends PayableDownloadable {

    public ResultTextViewItem() {
    }

    public ResultTextViewItem(BaseEntity entity) {
        super(entity);
    }
}
