package indi.shinado.piping.addons.console;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A console view from the store; its file is loaded as a ".csl" package.
 */
@Table(name = "ConsoleItem")
public class ConsoleItem extends PayableDownloadable {

    public ConsoleItem() {
    }

    public ConsoleItem(BaseEntity entity) {
        super(entity);
    }

    @Override
    protected String getSuffix() {
        return ".csl";
    }
}
