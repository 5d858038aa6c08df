package com.zenbeto.ngdes.utils.config

/**
 *  接口请求来源
 */
const val API_SOURCE = "ANDROID"

/**
 *  设备类型
 */
const val ANDROID = "ANDROID"

/**
 * 倒计时起始时间
 */
const val START_TIME_COUNT_DOWN = 5L

/**
 * 短信发送周期
 */
const val PERIOD_SMS = 60L

/**
 * 开户周期
 */
const val PERIOD_OPEN_ACCOUNT = 5L

/**
 * 邮件发送周期
 */
const val PERIOD_EMAIL = 60L

/**
 * 大陆手机号码最大长度
 */
const val MAX_LENGTH_CHINESE_MOBILE_NUMBER = 11

/**
 * 其他国家或地区手机号码最大长度
 */
const val MAX_LENGTH_OTHER_COUNTRY_MOBILE_NUMBER = 20

/**
 * 图形验证码最大长度
 */
const val MAX_LENGTH_IMAGE_CODE = 6

/**
 * 短信验证码最大长度
 */
const val MAX_LENGTH_SMS_CODE = 6

/**
 * 邮件验证码最大长度
 */
const val MAX_LENGTH_EMAIL_CODE = 6

/**
 * 密码最大长度
 */
const val MAX_LENGTH_PASSWORD = 20

/**
 * G码最大长度
 */
const val MAX_LENGTH_GOOGLE_CODE = 6
