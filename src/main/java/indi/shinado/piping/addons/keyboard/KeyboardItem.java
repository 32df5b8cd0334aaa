package indi.shinado.piping.addons.keyboard;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A keyboard theme from the store, chosen by its name.
 */
@Table(name = "KeyboardItem")
public class KeyboardItem extends PayableDownloadable {

    public KeyboardItem() {
    }

    public KeyboardItem(BaseEntity entity) {
        super(entity);
    }
}
