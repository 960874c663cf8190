package qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeGenerator {
    /** A width by height QR code of content in the given colours (black on white when null), or null when it cannot be made. */
    fun generate(content: String, width: Int, height: Int, foreground: Int?, background: Int?): Bitmap? = runCatching {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, mapOf(EncodeHintType.MARGIN to 1))
        val on = foreground ?: Color.BLACK
        val off = background ?: Color.WHITE
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) on else off }
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }.getOrNull()
}
