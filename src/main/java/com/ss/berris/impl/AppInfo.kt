package com.ss.berris.impl

import billing.BillManagerWrap

object AppInfo {

    /**
     * Ads are shown only to users without premium (as on the home screen).
     */
    fun isAdFree() = BillManagerWrap().isPremium
}
