package com.melvarel.talktostar.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes a smaller JPEG copy of a photo for upload. The original file is left as it is.
 */
public class CompressImageFile {
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * Scales the image so its longer side is at most MAX_SIDE pixels, turns it upright as its EXIF
     * orientation says, and writes it as a JPEG to the app's external pictures directory, next to
     * the camera photos. Returns the new file's path, or "" when the image cannot be read or the
     * copy cannot be written, and for a null path.
     */
    public String compressImage(Context context, String imagePath) {
        // FileDatas.getPath gives null for a pick it cannot read.
        if (imagePath == null) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }

        // Decode at the largest power-of-two reduction that keeps the longer side at or above
        // MAX_SIDE, then scale the rest of the way.
        int longerSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longerSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return "";
        }

        Matrix matrix = new Matrix();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postRotate(getRotation(imagePath));
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        File file;
        try {
            // Named like the camera photos, e.g. "COMPRESSED_20240101_093000_123.jpg".
            file = File.createTempFile("COMPRESSED_" + timeStamp + "_", ".jpg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            try (OutputStream out = new FileOutputStream(file)) {
                result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (result != bitmap) {
                result.recycle();
            }
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }

    /**
     * Degrees to turn the decoded pixels clockwise; 0 when the file has no orientation tag.
     */
    private static int getRotation(String imagePath) {
        try {
            int orientation = new ExifInterface(imagePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
