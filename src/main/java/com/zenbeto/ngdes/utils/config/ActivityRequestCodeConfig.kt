/*
 * Integer request codes kept in one object, so callers share the same values when matching a
 * returned result to the request that caused it.
 */
package com.zenbeto.ngdes.utils.config

/**
 * Every value is distinct, from 101 to 129. Declaration order does not follow numeric order, so
 * check the whole list before adding a code. None of them overlap the result codes 202 to 204.
 */
object ActivityRequestCodeConfig {

    const val REQUEST_SIGN_IN = 101

    const val REQUEST_PROFILE_INFO = 102

    const val REQUEST_SUCCESS = 103

    const val REQUEST_SIGN_OUT = 104

    const val REQUEST_SCAN_QR_CODE = 111

    const val REQUEST_CHOOSE_ADDRESS = 112

    const val REQUEST_BOUND_GOOGLE_CODE_STEP_ONE = 113

    const val REQUEST_CHECK_GOOGLE_CODE = 115

    const val REQUEST_CHECK_SMS_CODE = 116

    const val REQUEST_CHECK_EMAIL_CODE = 117

    const val REQUEST_VALIDATE = 110

    const val REQUEST_INFORMATION_LIST = 109

    const val REQUEST_INSTRUMENT_DETAIL = 108

    const val REQUEST_PICK_IMAGES = 118

    const val REQUEST_PICK_IMAGES_TWICE = 119

    const val REQUEST_SEARCH = 120

    const val REQUEST_SEARCH_FROM_DETAIL = 121

    const val REQUEST_CERTIFICATE = 122

    const val REQUEST_GESTURE_SETTING = 123

    const val REQUEST_GESTURE_VERIFY = 124

    const val REQUEST_CHOOSE_MARKET_FOR_FLOATING_WINDOW = 125

    const val REQUEST_FLOATING_WINDOW = 126

    const val REQUEST_CHOOSE_MOBILE_AREA = 127

    const val REQUEST_AUTHENTICATION_LIVE = 128

    const val REQUEST_ONCE_MORE = 129
}
