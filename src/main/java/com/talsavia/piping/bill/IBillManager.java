/*
 * Billing contract: setup with an activity and callbacks, query SKUs, check whether one is
 * purchased, then release.
 */
package com.talsavia.piping.bill;

import android.app.Activity;

import java.util.List;

public interface IBillManager {

    void release();

    void setup(Activity activity, OnReadyCallback ready, PurchaseCallback billCallback);

    void querySkus(List<String> sku, SkusQueryCallback skusQueryCallback);

    boolean isPurchased(String sku);

}
