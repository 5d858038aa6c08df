package com.zenbeto.ngdes.utils

/**
 * Input checks of the account forms, on the rules in ViewUtils.
 */
object StringUtil {
    fun checkPassword(password: String) = !password.incorrectPassword()

    /**
     * The asset password follows the login password rule.
     */
    fun checkCapitalPassword(password: String) = checkPassword(password)

    fun isEmail(text: String) = !text.isNotMail()
}
