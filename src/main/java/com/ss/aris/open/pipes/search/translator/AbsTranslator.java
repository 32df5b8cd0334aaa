package com.ss.aris.open.pipes.search.translator;

import com.ss.aris.open.pipes.entity.SearchableName;

/**
 * Turns a label (an app name, a contact name) into the words it is searched by; a subclass may
 * spell them otherwise (for example by sound).
 */
public abstract class AbsTranslator {

    public SearchableName getName(String label) {
        return new SearchableName(label.trim().split("\\s+"));
    }
}
