/*
 * Immutable serializable holder for an agreement's title, content, describe and open strings.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

class SavingAgreementBean(
    val title: String,
    val content: String,
    val describe: String,
    val open: String
) : Serializable
