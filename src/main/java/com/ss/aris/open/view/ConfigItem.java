package com.ss.aris.open.view;

/**
 * A settings row: the preference key and its value as text, its type (how it is edited), the
 * choices when it is a selection, and the name shown when no title resource is given.
 */
public class ConfigItem {

    public String key;
    public String value;
    public int type;
    public String[] selections;
    public String displayName;
    public boolean isEnabled = true;
}
