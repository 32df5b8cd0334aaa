package com.ss.aris.open.widget;

/**
 * The files a downloaded widget, console or result view was loaded from, handed to it so it can
 * reach its own resources.
 */
public interface IResource {
}
