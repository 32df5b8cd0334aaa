package indi.shinado.piping.saas;

/**
 * A file stored in the cloud; save reports its URL.
 */
public interface ISFile {

    String getUrl();

    void save(ISucceedCallback succeedCallback, IProgressCallback progressCallback);

    void setup(String name, byte[] data);
}
