/*
 * Loads images as bitmaps scaled down toward a requested size, and masks bitmaps to rounded
 * corners. Every decoder follows the same pattern: read only the image bounds, let
 * calculateInSampleSize pick a subsampling factor, then decode the pixels with that factor. The
 * two path-based decoders also read the EXIF orientation and rotate the result upright. Any
 * Exception or OutOfMemoryError during decoding is swallowed and null is returned.
 */
package com.beldara.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class BitmapUtils {
    /**
     * Returns a new ARGB_8888 bitmap of the same size whose pixels are copied only inside a
     * rounded rectangle with radius corner pixels; outside it the result is transparent. The input
     * is not recycled.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, int corner) {
        if (bitmap == null)
            return null;

        final int color = 0xff424242;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectf = new RectF(rect);

        // Clears the canvas to fully transparent so that only the rounded mask is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        // The mask must be drawn with the normal mode; SRC_IN is switched on only for the source
        // bitmap, which then keeps its pixels only where the mask is opaque.
        paint.setXfermode(null);

        canvas.drawRoundRect(rectf, corner, corner, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Resolves the URI to a file path through getRealPathFromURI; a null URI or a null or empty
     * path gives null.
     */
    public static Bitmap decodeFile(Context context, Uri uri, int destWidth, int destHeight) {
        // Decode image size

        Bitmap bitmap = null;
        try {
            String imagePath = null;

            if (uri != null) {
                imagePath =getRealPathFromURI(context,uri);
            }
            if (imagePath != null && imagePath.length() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                // The bounds pass filled outWidth and outHeight, which the sample-size calculation
                // reads.
                options.inSampleSize = calculateInSampleSize(options, null, destWidth, destHeight);
                options.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFile(imagePath, options);
                if (b != null) {
                    ExifInterface exif = new ExifInterface(imagePath);
                    //test the orientation of image according to the exif
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    int rotate = 0;
                    // Only the three rotation tags are handled; normal, mirrored and missing
                    // orientation (the -1 default) leave the bitmap unrotated.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                    Bitmap rotatedBitmap = null;
                    if (rotate != 0) {

                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotate);
                        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    }
                    // The rotated copy replaces the decoded bitmap, and the decoded one is
                    // recycled to release its memory at once.
                    if (rotatedBitmap != null) {
                        b.recycle();
                        b = rotatedBitmap;
                    }
                    bitmap = b;
                }
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Re-samples a bitmap that is already in memory by encoding it to PNG and decoding those bytes
     * with a sample size based on its own width and height. The result is a new bitmap and the
     * input is left untouched; a null input is returned as is.
     */
    public static Bitmap decodeFile(Bitmap mBitmap, int destWidth, int destHeight) {
        if (mBitmap == null)
            return mBitmap;

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize(null, mBitmap, destWidth, destHeight);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bitmapdata = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length, options);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    public static Bitmap decodeFile(File file, int destWidth, int destHeight) {
        // Decode image size
        Bitmap bitmap = null;
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // Decoding reads and consumes the stream, so the bounds pass and the pixel pass each
            // open their own stream, and each is closed in its own finally.
            FileInputStream boundsIn = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(boundsIn, null, o);
            } finally {
                boundsIn.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize(o, null, destWidth, destHeight);
            FileInputStream pixelsIn = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(pixelsIn, null, options);
            } finally {
                pixelsIn.close();
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

        return bitmap;
    }

    public static Bitmap decodeFile(Resources resources, int resId, int destWidth, int destHeight) {
        // Decode image size
        try {
            // The same Options object serves both passes: after the bounds pass it carries the
            // sample size, and inJustDecodeBounds is reset so the second pass returns pixels.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, o);
            o.inSampleSize = calculateInSampleSize(o, null, destWidth, destHeight);
            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(resources, resId, o);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return null;
    }

    /**
     * Reads the size from options when given, otherwise from bitmap, so one of them must be
     * non-null. When either side exceeds the request, the ratio is taken on the shorter side and
     * rounded: 4000x3000 with a 1000x1000 request gives round(3000/1000) = 3, and 1000x2000 with
     * 500x500 gives round(1000/500) = 2. An image within both limits gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, Bitmap bitmap, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height;
        int width;
        if (options != null) {
            height = options.outHeight;
            width = options.outWidth;
        } else {
            height = bitmap.getHeight();
            width = bitmap.getWidth();
        }

        // Zero dimensions mean the bounds pass could not read the image; the 0 returned makes
        // BitmapFactory decode at full size.
        if (height == 0 || width == 0)
            return 0;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Asks the content resolver for the image's DATA column in the first row; if the query returns
     * no cursor, the URI's own path is used instead. Any exception is printed and null is
     * returned.
     */
    public static String getRealPathFromURI(Context context ,Uri contentUri) {
        String result = null;
        try {
            Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) { // No content provider result, fall back to the URI path
                result = contentUri.getPath();
            } else {
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    result = cursor.getString(idx);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as the Uri decoder above, except that the URI's path is used directly as the file path,
     * so this expects a URI whose path is a file-system path, such as a file URI.
     */
    public static Bitmap decodeFileFromCamera(Context context,Uri uri, int destWidth, int destHeight) {
        // Decode image size

        Bitmap bitmap = null;
        try {
            String imagePath = null;

            if (uri != null) {

                imagePath = uri.getPath();
            }
            if (imagePath != null && imagePath.length() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                options.inSampleSize = calculateInSampleSize(options, null, destWidth, destHeight);
                options.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFile(imagePath, options);
                if (b != null) {
                    ExifInterface exif = new ExifInterface(imagePath);
                    //test the orientation of image according to the exif
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    int rotate = 0;
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                    Bitmap rotatedBitmap = null;
                    if (rotate != 0) {

                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotate);
                        // The true filter flag smooths the pixels while the bitmap is transformed
                        // by the rotation matrix.
                        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    }
                    if (rotatedBitmap != null) {
                        b.recycle();
                        b = rotatedBitmap;
                    }
                    bitmap = b;
                }
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

}
