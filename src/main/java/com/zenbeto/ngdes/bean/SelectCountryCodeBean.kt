/*
 * Serializable holder of nullable country-code fields.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

class SelectCountryCodeBean(
    val id: String?,
    val type: String?,
    val typeName: String?,
    val name: String?,
    val code: String?,
    val parentCode: String?
) : Serializable {
    /**
     * Joins name and code with no separator, and a null part becomes the text null.
     */
    val content: String
        get() = name+code
}
