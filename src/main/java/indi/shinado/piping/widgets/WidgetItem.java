/*
 * Describes a home widget as a payable, downloadable item stored in the ActiveAndroid table
 * "WidgetItem", adding only its package name. It can be built empty for the ORM, from explicit
 * values, or from a downloaded entity. It overrides the base class's prefix and suffix with
 * "widget" and ".wgt".
 */
package indi.shinado.piping.widgets;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A home widget, registered under its package name pkg; a downloaded one is a ".wgt" package.
 */
@Table(name = "WidgetItem")
public class WidgetItem extends PayableDownloadable {

    @Column(name = "pkg")
    public String pkg;

    public WidgetItem() {
    }

    public WidgetItem(int sid, String name, String pkg) {
        this.sid = sid;
        this.name = name;
        this.pkg = pkg;
    }

    /**
     * The entity's className field becomes the package name.
     */
    public WidgetItem(BaseEntity entity) {
        super(entity);
        pkg = entity.className;
    }

    @Override
    protected String getPrefix() {
        return "widget";
    }

    @Override
    protected String getSuffix() {
        return ".wgt";
    }
}
