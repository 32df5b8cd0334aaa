/*
 * Receives the SkuItem list produced by IBillManager.querySkus.
 */
package com.talsavia.piping.bill;

import java.util.List;

public interface SkusQueryCallback {

    void onSkusQueried(List<SkuItem> skus);

}
