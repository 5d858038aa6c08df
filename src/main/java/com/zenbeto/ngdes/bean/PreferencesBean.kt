/*
 * Holds four mutable boolean flags that callers can change after construction.
 */
package com.zenbeto.ngdes.bean

class PreferencesBean(
        var order: Boolean,
        var lever: Boolean,
        var undoAll: Boolean,
        var closeAllPosition: Boolean)
