package app.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import app.leave.ui.AddLeaveFragment;

import app.leave.util.AppUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downscales an image to at most 1280 px on a side, applies its EXIF rotation, writes it as JPEG
 * and hands the output path to the fragment.
 */
public class BitmapResizeTask extends AsyncTask<String, Void, String> {

    private final Fragment fragment;
    private Activity activity;

    public BitmapResizeTask(Fragment fragment) {
        this.fragment = fragment;
        // The activity is captured at construction for the progress dialog shown in onPreExecute.
        this.activity = fragment.getActivity();
    }

    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 source for a 1280x960 target gives ratios 3 and 3, so the sample
        // size is 3.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee	a final image
            // with both dimensions larger than or equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }


        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory allocated to our
        // app, so we check that it fits with a 2x buffer.
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down
        // further.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Raises the sample size until the decoded pixel count is at most twice the target; with
        // 4000x3000 and 1280x960 a size of 3 leaves about 1.33M, under the 2.46M cap.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    private String compressImage(String filePath, String imagePath) {

        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        // Only fills in the dimensions in options; the real decode happens later with a sample
        // size.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 1280x1280

        float maxHeight = 1280.0f;
        float maxWidth = 1280.0f;
        float imgRatio = (float) actualWidth / (float) actualHeight;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Scales the longer side down to 1280 and the other by the same factor, e.g. 3000x4000
            // becomes 960x1280.
            if (imgRatio < 1) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > 1) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

//      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        if (bmp == null || scaledBitmap == null) return "";

        // The ratios use the decoded, subsampled size, so the matrix stretches the sampled bitmap
        // up to the target size.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        if (bmp != null) {
            bmp.recycle();
        }

//      check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            // EXIF orientation 6, 3 and 8 turn into 90, 180 and 270 degree rotations; any other
            // value keeps the identity matrix.
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        String filename = imagePath;
        try {
            out = new FileOutputStream(filename);

//      write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        // Returns an empty string if no scaled bitmap exists or the file could not be written.
        return (scaledBitmap != null) ? filename : "";
    }

    @Override
    protected String doInBackground(String... params) {

        // Expects the source path then the output path; a missing source gives a null result.
        if (params.length == 0 || params[0] == null) {
            return null;
        }

        return compressImage(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        AppUtils.dismissProgressDialog();

        // Only AddLeaveFragment gets the result; for any other fragment the dialog is simply
        // dismissed.
        if (fragment != null) {
            if (fragment instanceof AddLeaveFragment) {
                ((AddLeaveFragment) fragment).uploadProof(result);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AppUtils.showProgressDialog(activity);
    }
}
