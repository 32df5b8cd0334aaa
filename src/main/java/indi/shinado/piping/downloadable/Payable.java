package indi.shinado.piping.downloadable;

/**
 * An item on sale, named by its SKU. Owning it is stored on the item itself: purchase() makes it
 * free.
 */
public interface Payable {

    int getServerId();

    String getSku();

    boolean isFree();

    void purchase();
}
