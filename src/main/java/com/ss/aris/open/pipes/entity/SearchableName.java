package com.ss.aris.open.pipes.entity;

import java.util.Arrays;

/**
 * The words a pipe is found by, in lower case; toString() joins them into the text a user types
 * to reach the pipe.
 */
public class SearchableName {

    private final String[] names;

    public SearchableName(String... names) {
        this.names = new String[names.length];
        for (int i = 0; i < names.length; i++) this.names[i] = names[i].toLowerCase();
    }

    /**
     * 3 when the input is the whole name, 2 when the whole name starts with it, 1 when one of the
     * words does, 0 when it does not match.
     */
    public int match(String input) {
        String key = input.toLowerCase();
        String whole = toString();
        if (whole.equals(key)) return 3;
        if (whole.startsWith(key)) return 2;
        for (String name : names) if (name.startsWith(key)) return 1;
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String name : names) sb.append(name);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchableName && Arrays.equals(names, ((SearchableName) o).names);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(names);
    }
}
