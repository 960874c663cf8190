/*
 * Turns a bitmap into encoded bytes that fit a size limit by repeatedly downscaling and
 * re-encoding it, recycling each bitmap it finishes with, and offers a recycle helper that skips
 * null and already recycled entries.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public abstract class BitmapUtils {

    // Shrinks the bitmap by 10% per step until the encoded size fits; recycles the source.
    public static byte[] compressToLimit(Bitmap sourceBitmap, int maxBytes, Bitmap.CompressFormat format) {
        Bitmap current = sourceBitmap;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Matrix scaleMatrix = new Matrix();
        sourceBitmap.compress(format, 100, outputStream);
        byte[] result = outputStream.toByteArray();
        // Each pass scales both sides by 0.9, so the area drops to 81%: a 1000x1000 bitmap becomes
        // 900x900, then 810x810, until the encoded length is at most maxBytes.
        while (result.length > maxBytes) {
            scaleMatrix.setScale(0.9f, 0.9f);
            Bitmap scaledBitmap = Bitmap.createBitmap(
                    current,
                    0,
                    0,
                    current.getWidth(),
                    current.getHeight(),
                    scaleMatrix,
                    true
            );
            // The bitmap just scaled from is recycled, which on the first pass is the caller's
            // source.
            recycleAll(current);
            current = scaledBitmap;
            outputStream.reset();
            scaledBitmap.compress(format, 100, outputStream);
            result = outputStream.toByteArray();
        }
        // With no scaling needed, this recycles the source itself, so only the byte array
        // survives.
        recycleAll(current);
        return result;
    }

    public static void recycleAll(Bitmap... bitmaps) {
        try {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
