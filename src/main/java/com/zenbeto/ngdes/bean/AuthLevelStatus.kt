/*
 * Holds face, identity and real-name verification states, with companion constants naming the
 * status codes that those String fields carry.
 */
package com.zenbeto.ngdes.bean

    /**
     * 认证状态
     * authStatus=0未认证
     * authStatus=1审核中
     * authStatus=3失败
     * authStatus=4通过
     */
    data class AuthLevelStatus(val faceAuthStatus: String?, val identityAuthStatus: String?, val realNameAuthStatus: String?, val isFaceAuth: String?, val remainingFaceCount:Int, val reason: String?) {
        /**
         * Codes are Strings, so compare by equality; a null status matches none.
         */
        companion object {
            /*未认证 */
            const val UNAUTH = "0"

            /*审核中 */
            const val IN_REVIEW = "1"

            /*失败 */
            const val FAIL = "3"

            /*通过 */
            const val PASS = "4"

        }

    }
