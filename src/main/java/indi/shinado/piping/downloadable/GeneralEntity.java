/*
 * Plain serializable holder of store-entry fields; unlike BaseEntity it carries no table or column
 * annotations and no save or remove methods.
 */
package indi.shinado.piping.downloadable;

import java.io.Serializable;

/**
 * The fields of a store entry.
 */
public class GeneralEntity implements Serializable {
    public int sid;
    public int targetVersion;
    public String name;
    public String author;
    public String preview;
    public String url;
    public String pricing;
    public String className;
}
