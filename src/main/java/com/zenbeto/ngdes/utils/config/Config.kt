package com.zenbeto.ngdes.utils.config

/**
 * 启动页显示等待时长
 */
const val PERIOD_SHOW_SPLASH = 500L

/**
 * 时间内不能重复点击
 */
const val PERIOD_THROTTLE_CLICKS = 500L

/**
 * 切换语言后重启
 */
const val PERIOD_CHANGED_LANGUAGE = 500L
