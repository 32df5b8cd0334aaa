package indi.shinado.piping.bill;

import java.io.Serializable;

/**
 * A product on sale: its SKU ("<kind>_<name>_<sid>") and its price as the store shows it.
 */
public class SkuItem implements Serializable {

    public String sku;
    public String price;

    public int getSid() {
        return sidOf(sku);
    }

    /**
     * The server id after the last "_", e.g. 7 for "theme_Dark_7".
     */
    static int sidOf(String sku) {
        return Integer.parseInt(sku.substring(sku.lastIndexOf('_') + 1));
    }
}
