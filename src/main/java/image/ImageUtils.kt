package image

import android.graphics.BitmapFactory
import java.io.File

object ImageUtils {
    /** The image's width and height in pixels, read from its header (0 and 0 when it is no image). */
    @JvmStatic
    fun getImageSize(file: File): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        return maxOf(options.outWidth, 0) to maxOf(options.outHeight, 0)
    }
}
