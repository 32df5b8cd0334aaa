package indi.shinado.piping.bill;

/**
 * A bought item, named by its SKU ("<kind>_<name>_<sid>", e.g. "theme_Dark_7").
 */
public class PurchaseItem {

    public String sku;

    public PurchaseItem(String sku) {
        this.sku = sku;
    }

    public int getSid() {
        return SkuItem.sidOf(sku);
    }
}
