package com.ss.aris.open.pipes.entity;

import java.util.Arrays;

/**
 * Typed input read as "pre->body param1 param2": pre is the chain before the last connector
 * "->", body is the name searched for, params are the words after it.
 */
public class Instruction {

    public static final String CONNECTOR = "->";

    public final String pre;
    public final String body;
    public final String[] params;

    public Instruction(String input) {
        int connector = input.lastIndexOf(CONNECTOR);
        pre = connector < 0 ? "" : input.substring(0, connector).trim();
        String[] words = input.substring(connector < 0 ? 0 : connector + CONNECTOR.length()).trim().split("\\s+");
        body = words[0];
        params = Arrays.copyOfRange(words, 1, words.length);
    }

    public boolean isPreEmpty() {
        return pre.isEmpty();
    }

    public boolean isBodyEmpty() {
        return body.isEmpty();
    }
}
