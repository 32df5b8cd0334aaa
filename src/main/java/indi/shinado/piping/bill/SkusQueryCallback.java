/*
 * Receives the products on sale, as SkuItem entries, once they are queried.
 */
package indi.shinado.piping.bill;

import java.util.List;

public interface SkusQueryCallback {
    void onSkusQueried(List<SkuItem> skus);
}
