package com.ss.aris.open.widget;

/**
 * A widget that may come from a download (with that download's resource).
 */
public interface ArisWidget extends IWidget, IResourceStub {
}
