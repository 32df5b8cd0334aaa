package com.ss.aris.open.widget;

/**
 * A view or widget loaded from a download, which is handed the download's resource.
 */
public interface IResourceStub {
    void setResource(IResource resource);
}
