/*
 * Builds an AES/CBC/PKCS7Padding cipher backed by an Android Keystore key that needs user
 * authentication, and creates the key on first use. The public createCipher calls a private
 * retrying variant, which gets or creates the key through GetKey and CreateKey and then
 * initializes the cipher. If the key is reported permanently invalidated, its entry is deleted and
 * one retry generates a fresh key.
 */
package com.zenbeto.ngdes.utils.fingerprint.uitls

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import java.security.Key
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

/**
 * 密码器帮助类
 */
class CipherHelper {
    /**
     * Loaded with a null parameter when the helper is created; every key lookup and deletion goes
     * through it.
     */
    val _keystore: KeyStore =
        KeyStore.getInstance(KEYSTORE_NAME).apply { load(null) }

    /**
     * Returns null instead of throwing when any step fails, so callers must check the result.
     */
    fun createCipher(): Cipher? {
        try {
            return createCipher(true)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    @Throws(Exception::class)
    private fun createCipher(retry: Boolean): Cipher {
        val key = GetKey()
        val cipher = Cipher.getInstance(TRANSFORMATION)
        try {
            cipher.init(Cipher.WRAP_MODE, key)
        } catch (ex: KeyPermanentlyInvalidatedException) {
            _keystore.deleteEntry(KEY_NAME)
            // The flag allows exactly one rebuild: the second call finds no key entry and
            // generates a new one.
            if (retry) {
                return createCipher(false)
            } else {
                throw Exception("无法为指纹身份验证创建密码.", ex)
            }
        }

        return cipher
    }

    /**
     * 密钥是否存在，不存在时创建新的密钥
     */
    @Throws(Exception::class)
    private fun GetKey(): Key {
        if (!_keystore.isKeyEntry(KEY_NAME)) {
            CreateKey()
        }

        return _keystore.getKey(KEY_NAME, null)
    }

    /**
     * 创建新的密钥
     */
    @Throws(Exception::class)
    private fun CreateKey() {
        val keyGenerator = KeyGenerator
            .getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                KEYSTORE_NAME
            )
        val builder = KeyGenParameterSpec.Builder(
            KEY_NAME,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(BLOCK_MODE)
            .setEncryptionPaddings(ENCRYPTION_PADDING)
            .setUserAuthenticationRequired(true)

        keyGenerator.init(builder.build())
        keyGenerator.generateKey()
    }

    companion object {
        const val KEY_NAME = "com.zenbeto.ngdes.fingerprint.CipherHelper"
        const val KEYSTORE_NAME = "AndroidKeyStore"
        const val BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC
        const val ENCRYPTION_PADDING =
            KeyProperties.ENCRYPTION_PADDING_PKCS7
        const val KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
        /**
         * Expands to "AES/CBC/PKCS7Padding", which matches the block mode and padding the key is
         * generated with.
         */
        const val TRANSFORMATION = "$KEY_ALGORITHM/$BLOCK_MODE/$ENCRYPTION_PADDING"
    }


}
