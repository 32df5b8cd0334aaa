/*
 * Holds one premium flag as an immutable value for an event.
 */
package com.ss.berris.events

class PremiumStatusEvent(val premium: Boolean)
