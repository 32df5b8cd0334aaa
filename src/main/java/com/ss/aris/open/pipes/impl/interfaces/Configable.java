package com.ss.aris.open.pipes.impl.interfaces;

/**
 * A pipe whose output is a configuration, which "config" accepts as input.
 */
public interface Configable {
}
