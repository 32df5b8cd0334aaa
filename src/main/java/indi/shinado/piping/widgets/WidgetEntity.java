/*
 * Holds a widget's server id, name, screenshot, class name, URL, pricing and target version as an
 * ActiveAndroid row in the Widget table. As a Payable it derives a widget SKU and uses the same
 * pricing rule as wallpapers: null or empty pricing means free, and purchase() empties it.
 */
package indi.shinado.piping.widgets;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.Payable;

@Table(name = "Widget")
public class WidgetEntity extends Model implements Payable {
    @Column(name = "sId")
    public int sId;

    @Column(name = "name")
    public String name;

    @Column(name = "screenshot")
    public String screenshot;

    @Column(name = "clsName")
    public String clsName;

    @Column(name = "url")
    public String url;

    @Column(name = "pricing")
    public String pricing;

    /**
     * Stored with the row but not read by any method here.
     */
    @Column(name = "targetVersion")
    public int targetVersion;


    @Override
    public int getServerId() {
        return sId;
    }

    @Override
    public String getSku() {
        // Name "Clock" with sId 3 gives "widget_Clock_3".
        return "widget_" + name + "_" + sId;
    }

    @Override
    public boolean isFree() {
        return pricing == null || "".equals(pricing);
    }

    @Override
    public void purchase() {
        // Clearing pricing is what turns isFree() true after a purchase.
        pricing = "";
    }
}
