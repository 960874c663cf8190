/*
 * Drives PermissionUtil.INSTANCE the way a host Activity would. request starts a request with a
 * reason, and dialogTitle reads the explanation dialog that follows. answer then feeds a grant or
 * a denial back through onRequestPermissionsResult, which moves the flow on to the next group or
 * to a final callback. Outcomes are collected in one list, so each test checks which of the
 * failure and success callbacks fired, in what order and how often. A grant is first applied to
 * the application shadow so that the real permission state matches the answer that is delivered.
 */
package app.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.widget.TextView
import app.bridge.ApiTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runtime permissions as a host Activity asks for them and forwards the results. */
@RunWith(RobolectricTestRunner::class)
class PermissionUtilTest : ApiTest() {
    private val util = PermissionUtil.INSTANCE
    /**
     * Holds "failed" or "success" in call order; tests compare the whole list, so an extra or
     * repeated callback fails the assertion.
     */
    private val outcome = mutableListOf<String>()

    /**
     * The permissions go in as a list, then the flag true and null, then the failure lambda before
     * the success lambda; the default reason is non-empty, which the last test contrasts with an
     * empty one.
     */
    private fun request(vararg permissions: String, reason: String = "拍照需要开启以下权限才能正常使用") = util.requestWithReason(host.activity, reason, permissions.toList(), true, null,
        { outcome += "failed" }, { outcome += "success" })

    /**
     * Reads the title view of the most recent dialog; the !! fails the test with a null-pointer
     * error if that view is missing.
     */
    private fun dialogTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(com.dorrerix.flutter.sdk.flutter_sdk_base.R.id.permission_title)!!.text.toString()

    private fun answer(permission: String, granted: Boolean) {
        if (granted) shadowOf(app).grantPermissions(permission)
        // Every answer uses request code 111; a denial only reports PERMISSION_DENIED and leaves
        // the shadow's permission ungranted.
        util.onRequestPermissionsResult(host.activity, 111, arrayOf(permission), intArrayOf(if (granted) PERMISSION_GRANTED else PERMISSION_DENIED))
    }

    @Test
    fun eachGroupIsAskedForInTurnWithItsExplanation() {
        request(CAMERA, RECORD_AUDIO)
        assertEquals("相机权限使用说明", dialogTitle())
        // Although camera and microphone are requested together, the first system request holds
        // only CAMERA; the microphone explanation appears only after the camera answer.
        assertEquals(listOf(CAMERA), shadowOf(host.activity).lastRequestedPermission.requestedPermissions.toList())
        answer(CAMERA, true)
        assertEquals("麦克风权限使用说明", dialogTitle())
        answer(RECORD_AUDIO, true)
        // Success fires once, and only after the last group is granted.
        assertEquals(listOf("success"), outcome)
    }

    @Test
    fun aPermanentlyDeniedPermissionGoesToSettingsOrFails() {
        request(CAMERA)
        answer(CAMERA, false)
        // After a denial a dialog offers cancel or settings; cancelling ends with the failure
        // callback.
        host.run(listOf("click 取消"))
        assertEquals(listOf("failed"), outcome)
        request(CAMERA)
        answer(CAMERA, false)
        host.run(listOf("back"))
        // Leaving with back also fails, and the earlier failure is not reported again.
        assertEquals(listOf("failed", "failed"), outcome)

        request(CAMERA)
        answer(CAMERA, false)
        host.run(listOf("click 去设置"))
        val settings = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.action)
        assertEquals("package:${app.packageName}", settings.intent.dataString)
        shadowOf(app).grantPermissions(CAMERA)
        // Request code 112 with result code 0 and no data still succeeds, because CAMERA was
        // granted in the meantime.
        util.onActivityResult(host.activity, 112, 0, null)
        assertEquals(listOf("failed", "failed", "success"), outcome)
        // Notification settings open in this task, for this app's uid, so their result waits for the user.
        util.goSetting(listOf(android.Manifest.permission.POST_NOTIFICATIONS), host.activity)
        val notifications = shadowOf(host.activity).nextStartedActivityForResult.intent
        assertEquals(0, notifications.flags and android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals(app.applicationInfo.uid, notifications.getIntExtra("app_uid", -1))
    }

    @Test
    fun aRequestThatCannotBeExplainedFailsAtOnce() {
        // A permission the utility has no explanation for fails at once.
        request("android.permission.READ_SMS")
        // An empty reason fails too, even for CAMERA while it is not granted.
        request(CAMERA, reason = "")
        shadowOf(app).grantPermissions(CAMERA)
        // With CAMERA already granted, the empty reason no longer matters and the request
        // succeeds.
        request(CAMERA, reason = "")
        assertEquals(listOf("failed", "failed", "success"), outcome)
        // None of the three requests leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)
    }
}
