/*
 * Inherits DefaultItemAnimator unchanged, so RecyclerView changes animate with its default
 * effects.
 */
package com.ss.berris.configs

import android.support.v7.widget.DefaultItemAnimator

class ConfigItemAnimator : DefaultItemAnimator()
