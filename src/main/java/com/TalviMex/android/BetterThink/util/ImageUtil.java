/*
 * Shrinks a photo file for storage. compressImage reads the file's bounds, picks a target size and
 * a decode sample factor through calculateInSampleSize, and decodes the image. It then scales the
 * result onto a new bitmap, rotates it by its EXIF orientation and writes it as a JPEG to a new
 * path from createImageFile. The source file is left in place and the new path is returned. A
 * lazily created shared instance is also offered, though the other methods are static.
 */
package com.TalviMex.android.BetterThink.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private static ImageUtil instance;

    /**
     * Starts from the smaller of the two rounded side ratios, then raises the factor until the
     * decoded pixel count is at most twice the requested area. Example: a 4000 x 3000 image with
     * reqWidth 800 and reqHeight 1000 gives ratios 5 and 3, so 3; 12,000,000 / 9 is about
     * 1,333,333, under the 1,600,000 cap, so 3 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;


        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);


            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Creates the MyFolder/Images folder under external storage when missing, and returns a path
     * inside it named with the current time in milliseconds plus ".jpg". The file itself is not
     * created here.
     */
    public static String createImageFile() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    public static String compressImage(String imageUri) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        Bitmap scaledBitmap = null;

        Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // Images under 1000 high or under 800 wide keep their size. Every other image is targeted
        // at exactly 1000 high by 800 wide, whatever its aspect ratio.
        if (actualHeight < 1000 || actualWidth < 800) {
            actualHeight = options.outHeight;
            actualWidth = options.outWidth;
        } else {
            actualHeight = 1000;
            actualWidth = 800;
        }
        float maxHeight = 1600.00f;
        float maxWidth = 2100.00f;
        float imgRatio = actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // Only sizes kept from the original can exceed 1600 high or 2100 wide. These are pinned to
        // that limit on one side, the other side is scaled by the same factor, and comparing
        // aspect ratios picks which side is pinned.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // Second pass decodes real pixels, reduced by the sample factor computed for the target
        // size.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(imageUri, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Scales the decoded bitmap about the target's center so it fills the target size. Drawing
        // at the middle minus half the bitmap size centers it before the matrix applies.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);


        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            // EXIF orientations 6, 3 and 8 become rotations of 90, 180 and 270 degrees; any other
            // value leaves the identity matrix. An IOException reading the tags skips rotation and
            // keeps the unrotated bitmap.
            exif = new ExifInterface(imageUri);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);

            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String image = createImageFile();
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(image);
            // Written as JPEG at quality 80. If the path cannot be opened, the error is only
            // printed and the path is still returned.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both bitmaps are recycled after writing, so neither may be used again.
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }

        if (bmp != null) {
            bmp.recycle();
        }
        return image;
    }

    /**
     * Created on the first call and kept for later calls.
     */
    public static ImageUtil getInstance() {
        if (instance == null) {
            instance = new ImageUtil();
        }

        return instance;
    }

}
