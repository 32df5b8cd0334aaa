/*
 * A product on sale, held only as its sku string.
 */
package com.talsavia.piping.bill;

public class SkuItem {
    public String sku;
}
