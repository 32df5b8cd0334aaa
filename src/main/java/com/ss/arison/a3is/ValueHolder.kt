/*
 * Wraps one string that cannot change after construction, and getValue returns it.
 */
package com.ss.arison.a3is

class ValueHolder(private val value: String) {

    fun getValue(): String = value
}
