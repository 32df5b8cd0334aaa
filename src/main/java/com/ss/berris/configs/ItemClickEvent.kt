/*
 * Holds one clicked position as an immutable value for an event.
 */
package com.ss.berris.configs

class ItemClickEvent(val position: Int)
