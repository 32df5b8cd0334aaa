/*
 * A purchase, held only as the sku string it names.
 */
package com.talsavia.piping.bill;

public class PurchaseItem {
    public String sku;
}
