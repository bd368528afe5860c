/*
 * Exposes the internal code and password generators to Java callers as static methods, each
 * delegating directly.
 */
package jp.co.draralor.japantransit.common

object AuthUtils {
    /**
     * 認証コードを生成
     */
    @JvmStatic
    fun getAuthCode(email: String): String {
        return generateVerificationCode(email)
    }

    /**
     * パスワードを生成
     */
    @JvmStatic
    fun getPassword(email: String): String {
        return generatePassword(email)
    }
}
