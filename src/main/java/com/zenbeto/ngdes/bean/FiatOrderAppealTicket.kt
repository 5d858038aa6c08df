/*
 * Holds one ticket record whose ten mutable fields all take part in generated equals, hashCode and
 * copy.
 */
package com.zenbeto.ngdes.bean

/**
 * No field has a default, so construction needs all ten values; times stay unparsed strings.
 */
data class FiatOrderAppealTicket(
    var cancelTime: String,
    var cancelled: Boolean,
    var otcOrderId: Long,
    var picUrls: List<String>,
    var proposer: Boolean,
    var resolveTime: String,
    var submitTime: String,
    var ticketComment: String,
    var ticketId: Long,
    var ticketType: String
)
