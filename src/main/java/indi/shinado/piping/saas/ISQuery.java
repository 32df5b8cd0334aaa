package indi.shinado.piping.saas;

/**
 * A query on a cloud data class; each condition returns the query to chain on.
 */
public interface ISQuery {

    ISQuery equalTo(String name, Object value);

    void find(IFoundCallback callback);

    ISQuery greaterThan(String name, Object value);

    ISQuery lessThan(String name, Object value);

    ISQuery orderByDescending(String name);

    void setName(String name);
}
