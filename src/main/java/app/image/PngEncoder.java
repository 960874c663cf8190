/*
 * Encodes a bitmap as PNG at quality 100 into a byte array through one shared instance, recycling
 * the bitmap after encoding when asked, since its pixels are already in the stream by then.
 */
package app.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class PngEncoder {
    public static final PngEncoder instance = new PngEncoder();

    public final byte[] toPngBytes(Bitmap bmp, boolean recycleSource) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        if (recycleSource) {
            bmp.recycle();
        }
        byte[] result = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
