/*
 * Checks that CommonApi shares a file through a chooser wrapping an ACTION_SEND intent and copies
 * a file into the public Downloads directory. It answers false for a missing file or when no
 * activity is attached.
 */
package app.bridge

import android.content.Intent
import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** CommonApi's file sharing and saving (FileSharer with the app's FileProvider). */
@RunWith(RobolectricTestRunner::class)
class FileSharingApiTest : ApiTest() {
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun filesAreSharedAndSavedForTheUser() {
        val file = File(app.filesDir, "report.pdf").apply { writeText("pdf") }
        assertEquals(listOf(null), call("CommonApi", "openSystemFileSharing", file.path))
        val chooser = started()
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT, and the .pdf file is
        // sent with the type application/pdf.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "application/pdf", send.action to send.type)
        assertEquals(true, value("CommonApi", "saveFileToUser", file.path))
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf")
        assertEquals("pdf", saved.readText())
        // A path that does not exist is reported as false rather than as an error reply.
        assertEquals(false, value("CommonApi", "saveFileToUser", File(app.filesDir, "none").path))
        // Without an activity nothing is saved, and the call still answers.
        host.engine.activityControlSurface.detachFromActivity()
        assertEquals(false, value("CommonApi", "saveFileToUser", file.path))
    }
}
