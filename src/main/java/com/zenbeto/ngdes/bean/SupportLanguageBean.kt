package com.zenbeto.ngdes.bean

/**
 * 支持的语言类型
 */
data class SupportLanguageBean (
    var language: String,
    var locale: String
)
