/*
 * Serves SecurityApi calls from Flutter by handing them to SecurityUtil for encryption, decryption
 * and request signing, and to VerificationHelper for SMS, binding and account-closing codes. Most
 * calls run in GlobalScope through launchSafely, whose onError routes a thrown exception to the
 * reply's error method. requestSign and verifyRequest instead run on the calling thread and reply
 * at once. Results go back through the ObjectReply or VoidCallback passed in, not by return value.
 */
package app.bridge

import base.BasePlugin
import logging.Logger
import app.verification.VerificationHelper
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.ObjectReply
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.SecurityApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.VoidCallback
import com.dorrerix.security.SecurityUtil
import io.flutter.FlutterInjector
import kotlinx.coroutines.GlobalScope
import util.launchSafely
import java.io.ByteArrayOutputStream
import java.io.File

internal class SecurityPluginHandler : BasePlugin(), SecurityApi {

    override fun decryptTfLite(isAsset: Boolean, path: String, result: ObjectReply) {
        // The Flutter name decryptTfLite maps to decryptModelFile, where isAsset chooses between a
        // Flutter asset path and a plain file path.
        decryptModelFile(isAssets = isAsset, encryptedPath = path, result)
    }

    override fun decryptString(str: String, result: ObjectReply) {
        GlobalScope.launchSafely(onError = result::error) {
            val decryptString = SecurityUtil.decryptString(str)
            result.success(decryptString)
        }
    }

    override fun encryptString(str: String, result: ObjectReply) {
        GlobalScope.launchSafely(onError = result::error) {
            val encryptString = SecurityUtil.encryptString(str)
            result.success(encryptString)
        }
    }

    override fun decryptFileWithPath(
        encryptedFilePath: String,
        decryptedFilePath: String,
        result: VoidCallback
    ) {
        GlobalScope.launchSafely(onError = result::error) {
            SecurityUtil.decryptFileWithPath(encryptedFilePath, decryptedFilePath)
            result.reply()
        }
    }

    override fun requestSign(params: MutableMap<Any?, Any?>, result: ObjectReply) {
        // Signing runs synchronously outside launchSafely, so an exception here propagates to the
        // caller instead of reaching result.error.
        result.success(SecurityUtil.signParams(params))
    }

    override fun verifyRequest(content: String, sign: String, result: ObjectReply) {
        result.success(SecurityUtil.verifySignature(content, sign))
    }

    override fun captchaSMS(phoneNumber: String, isBind: Boolean, result: ObjectReply) {
       sendVerificationCode(phoneNumber, isBind, result)
    }

    override fun destroyAccountKey(result: ObjectReply) {
        // getPrimaryActivity() must be non-null; otherwise !! throws inside the coroutine and
        // result gets the error.
        GlobalScope.launchSafely(onError = result::error) {
            // 释放用户操作类验证码
            VerificationHelper.verifyCode(
                getPrimaryActivity()!!,
                "close_account"
            ) {
                result.success(it)
            }
        }
    }

    override fun decryptSmartScore(bytes: ByteArray, result: ObjectReply) {
        GlobalScope.launchSafely(onError = result::error) {
            result.success(SecurityUtil.decryptSmartScore(bytes))
        }
    }

    /**
     * Picks the action "bind" when isBind is true and "sms_code" otherwise, passes it with the
     * mobile number, and replies with the token given to the callback. A null primary activity
     * makes !! throw, which launchSafely reports through result.error.
     */
    fun sendVerificationCode(mobile: String, isBind: Boolean, result: ObjectReply) {

        GlobalScope.launchSafely(onError = result::error) {
            // 释放用户操作类验证码
            VerificationHelper.verifyCode(
                getPrimaryActivity()!!,
                if (isBind) "bind" else "sms_code",
                mobile
            ) { token ->
                result.success(token)
            }
        }
    }

    /**
     * Reads the whole encrypted file into memory, decrypts it in one SecurityUtil call and replies
     * with the decrypted bytes.
     */
    fun decryptModelFile(
        isAssets: Boolean,
        encryptedPath: String,
        result: ObjectReply
    ) {
        GlobalScope.launchSafely(onError = result::error) {
            Logger.d("testccc   decryptTfLite: encryptedPath:$encryptedPath")
            val inputStream = if (isAssets) {
                // A Flutter asset path has to be turned into its lookup key before AssetManager
                // can open it, because Flutter packs assets under its own directory inside the
                // APK. This branch needs a non-null secondary activity.
                val loaderKey: String =
                    FlutterInjector.instance().flutterLoader()
                        .getLookupKeyForAsset(encryptedPath)
                getSecondaryActivity()!!.assets.open(loaderKey)
            } else {
                File(encryptedPath).inputStream()
            }

            // 用 ByteArrayOutputStream 将 InputStream 转为 ByteArray
            val byteArrayOutputStream = ByteArrayOutputStream()
            try {
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                val buffer = ByteArray(4096)
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } > -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead)
                }
            } finally {
                // Closing in finally releases the input stream even when a read throws, and the
                // exception still reaches launchSafely. Closing a ByteArrayOutputStream has no
                // effect, so toByteArray below still returns the data.
                inputStream.close()
                byteArrayOutputStream.close()
            }

            // 转换为 ByteArray
            val encryptedBytes = byteArrayOutputStream.toByteArray()

            // 解密字节数据
            val decryptedBytes = SecurityUtil.decryptBytes(encryptedBytes)
            result.success(decryptedBytes)
        }
    }
}
