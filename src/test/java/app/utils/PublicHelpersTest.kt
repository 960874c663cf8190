/*
 * Exercises helpers that a host app calls one at a time, on Robolectric with the activity and
 * application that ApiTest provides. Most checks build a real view, list or bitmap, let it
 * measure, lay out or encode, and read back the result. They therefore depend on Robolectric's
 * layout passes, and for bitmaps on its native graphics mode. ToastHelper keeps a static
 * timestamp, which its test resets before counting toasts.
 */
package app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Process
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bridge.ApiTest
import app.decor.GridSpacingDecoration
import app.decor.GridSpacingEdgeDecoration
import app.image.BitmapUtils
import app.image.PngEncoder
import app.media.EdgeToEdgeUtils
import app.media.MediaStorage
import app.packages.InstantAppDetector
import app.packages.PackageQueryProvider
import com.dorrerix.base.utils.widget.CircleImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Random

/** The public helpers that a host app calls, each through its own call. */
@RunWith(RobolectricTestRunner::class)
class PublicHelpersTest : ApiTest() {
    @Test
    fun valuesParseLeniently() {
        // Decimal text truncates toward zero after trimming: "3.9" gives 3 and " -2.5 " gives -2.
        // Text with nothing before the point, such as ".5", falls back to the default, as do "abc"
        // and null.
        assertEquals(listOf(3, -2, -1, 7, 7), listOf(ValueParser.toIntOr("3.9", -1), ValueParser.toIntOr(" -2.5 ", -1),
            ValueParser.toIntOr(".5", -1), ValueParser.toIntOr("abc", 7), ValueParser.toIntOr(null, 7)))
        assertEquals(12L, ValueParser.toLong("12.0"))
        assertEquals(1.5, ValueParser.toDouble(" 1.5 "), 0.0)
        // Unparseable text yields the Int default widened to a Double.
        assertEquals(4.0, ValueParser.toDoubleOr("x", 4), 0.0)
        // null becomes empty text rather than "null".
        assertEquals("", ValueParser.toText(null))
    }

    @Test
    fun aToastRepeatedWithinASecondIsDropped() {
        // Resetting the timestamp lets the first toast show whatever earlier tests did.
        ToastHelper.lastToastTime = 0
        ToastHelper.showToast(app, "saved")
        ToastHelper.showToast(app, "saved")
        ToastHelper.showToast(app, "sent")
        // Of three immediate toasts, only the repeated "saved" is dropped while "sent" still
        // shows, so the throttle depends on the text as well as the time.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("sent", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun packagesAreQueriedForThisApp() {
        val query = PackageQueryProvider.from(host.activity)
        assertEquals(app.packageName, query.getApplicationInfo(app.packageName, 0).packageName)
        assertEquals(app.packageName, query.getPackageInfo(app.packageName, 0).packageName)
        // Ownership is checked against the uid: the app's own uid owns its package, and the next
        // uid does not.
        assertTrue(query.isPackageOwnedByUid(Process.myUid(), app.packageName))
        assertFalse(query.isPackageOwnedByUid(Process.myUid() + 1, app.packageName))
        assertFalse(InstantAppDetector.isInstantApp(app))
    }

    /**
     * Lays out six 50×50 items in a three-column grid 600 px wide, then asks the decoration for
     * each child's offsets as left, right and top.
     */
    private fun offsets(decoration: RecyclerView.ItemDecoration): List<List<Int>> {
        val list = RecyclerView(host.activity)
        list.layoutManager = GridLayoutManager(host.activity, 3)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(50, 50) }) {}
            override fun getItemCount() = 6
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 600)
        return (0 until list.childCount).map { i ->
            Rect().also { decoration.getItemOffsets(it, list.getChildAt(i), list, RecyclerView.State()) }.let { listOf(it.left, it.right, it.top) }
        }
    }

    @Test
    fun gridSpacingSplitsTheGapBetweenColumns() {
        // With spacing 30 and edges, column c gets left 30 - c*10 and right (c+1)*10, so each item
        // gives up 40 px: four gaps of 30 shared by three items. Only the first row gets a top of
        // 30.
        assertEquals(listOf(listOf(30, 10, 30), listOf(20, 20, 30), listOf(10, 30, 30), listOf(30, 10, 0), listOf(20, 20, 0), listOf(10, 30, 0)),
            offsets(GridSpacingEdgeDecoration(3, 30, true)))
        // Without edges, column c gets left c*10 and right 20 - c*10, so each item gives up 20 px:
        // two gaps of 30 shared by three items.
        assertEquals(listOf(listOf(0, 20, 30), listOf(10, 10, 30), listOf(20, 0, 30), listOf(0, 20, 0), listOf(10, 10, 0), listOf(20, 0, 0)),
            offsets(GridSpacingDecoration(3, 30)))
    }

    @Test
    fun theBottomInsetAddsToTheViewsOwnPadding() {
        val view = View(host.activity).apply { setPadding(0, 0, 0, 10) }
        EdgeToEdgeUtils.applyBottomInset(view)
        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 48)).build().toWindowInsets()
        // Dispatching twice still gives 10 + 48 = 58, so the inset is added to the padding the
        // view had when applyBottomInset was called, not to its current padding.
        repeat(2) { view.dispatchApplyWindowInsets(insets) }
        assertEquals(58, view.paddingBottom)
        // The picture selector activity is excluded at API level 35 but not at 34.
        assertTrue(EdgeToEdgeUtils.isExcludedActivity("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", 35))
        assertFalse(EdgeToEdgeUtils.isExcludedActivity("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", 34))
    }

    @Test
    fun mediaFoldersAreHiddenFromTheScanner() {
        val pictures = MediaStorage(app).picturesDir
        // Reading picturesDir is enough to leave a .nomedia marker in that directory.
        assertTrue(File(pictures, ".nomedia").exists())
    }

    @Test
    fun onADarkSurfaceElevationLightensOnlyTheSurfaceColor() {
        // The overlay needs a Material Components theme to resolve its surface color and enabled
        // state.
        val overlay = ui.elevation.ElevationOverlay(android.view.ContextThemeWrapper(host.activity, com.google.android.material.R.style.Theme_MaterialComponents))
        val surface = overlay.surfaceColor
        val raised = overlay.withElevation(surface, 8 * app.resources.displayMetrics.density)
        // At 8 dp, the surface color's red channel rises while its alpha stays the same.
        assertTrue(overlay.isEnabled && Color.red(raised) > Color.red(surface) && Color.alpha(raised) == Color.alpha(surface))
        assertEquals(surface, overlay.withElevation(surface, 0f))
        // Zero elevation, or a color other than the surface color (here blue), comes back
        // unchanged.
        assertEquals(Color.BLUE, overlay.withElevation(Color.BLUE, 8f))
    }

    @Test
    fun aCircleImageIsRoundedByHalfItsWidth() {
        val image = CircleImageView(host.activity)
        image.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        // Measured at exactly 120 px, the top-left corner resolves to 60, half the width.
        assertEquals(60f, image.shapeAppearanceModel.topLeftCornerSize.getCornerSize(android.graphics.RectF(0f, 0f, 120f, 120f)), 0f)
        // Wrapping its picture, the view takes its radius from its own width, not the parent's offer.
        image.setImageBitmap(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888))
        // With AT_MOST 1000 and an 80 px bitmap the view measures 80, and the radius of 40 follows
        // from that width.
        image.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        assertEquals(40f, image.shapeAppearanceModel.topLeftCornerSize.getCornerSize(android.graphics.RectF(0f, 0f, 80f, 80f)), 0f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapsShrinkUntilTheyFitAndEncodeAsPng() {
        // Seeded random noise keeps the PNG large and the same on every run, so the limit can only
        // be met by shrinking the dimensions.
        val random = Random(1)
        val noise = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) noise.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)))
        val small = BitmapUtils.compressToLimit(noise, 60_000, Bitmap.CompressFormat.PNG)
        // The result fits in 60000 bytes and the source bitmap has been recycled, so callers must
        // not use it afterwards.
        assertTrue(small.size <= 60_000 && noise.isRecycled)
        // A width below 300 shows that the fit came from scaling down, since PNG encoding on
        // Android ignores the quality setting.
        assertTrue(BitmapFactory.decodeByteArray(small, 0, small.size).width < 300)

        val dot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val png = PngEncoder.instance.toPngBytes(dot, true)
        // The first four bytes begin the PNG signature: 0x89 followed by "PNG".
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), png.take(4).map { it.toInt() and 0xFF })
        // Passing true recycles the input bitmap after encoding.
        assertTrue(dot.isRecycled)
    }
}
