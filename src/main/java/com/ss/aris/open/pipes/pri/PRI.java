package com.ss.aris.open.pipes.pri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A "head://value" text. A pipe script is one whose value holds parameters "key=value" joined by
 * "/", each value URL-encoded: "pipe://id=2/exe=com.android.contacts" names the item with
 * executable "com.android.contacts" of the base pipe with id 2.
 */
public class PRI {

    private static final String SEPARATOR = "://";

    public final String head;
    public String value;

    public PRI(String head) {
        this(head, "");
    }

    public PRI(String head, String value) {
        this.head = head;
        this.value = value;
    }

    /** Null when the text has no "head://" start (the head is one word, without spaces). */
    public static PRI parse(String text) {
        int separator = text == null ? -1 : text.indexOf(SEPARATOR);
        if (separator <= 0 || text.substring(0, separator).matches(".*\\s.*")) return null;
        return new PRI(text.substring(0, separator), text.substring(separator + SEPARATOR.length()));
    }

    /** The "id" parameter, or -1 when there is none or it is not a number. */
    public int getId() {
        try {
            return Integer.parseInt(getParameter("id"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The "exe" parameter, or "" when there is none. */
    public String getExecutable() {
        String exe = getParameter("exe");
        return exe == null ? "" : exe;
    }

    public String getParameter(String key) {
        for (String part : value.split("/")) {
            if (part.startsWith(key + "=")) {
                try {
                    return URLDecoder.decode(part.substring(key.length() + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return part.substring(key.length() + 1);
                }
            }
        }
        return null;
    }

    public PRI addId(int id) {
        return addParameter("id", String.valueOf(id));
    }

    public PRI addExecutable(String executable) {
        return addParameter("exe", executable);
    }

    public PRI addParameter(String key, String parameter) {
        try {
            String part = key + "=" + URLEncoder.encode(parameter, "UTF-8");
            value = value.isEmpty() ? part : value + "/" + part;
            return this;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return head + SEPARATOR + value;
    }
}
