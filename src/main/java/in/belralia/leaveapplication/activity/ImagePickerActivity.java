package in.belralia.leaveapplication.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import in.belralia.leaveapplication.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera app (extra "image_picker_option" 0) or picks one from the gallery
 * (1), crops it around its centre to "aspect_ratio_x" : "aspect_ratio_Y" when "lock_aspect_ratio"
 * is set, scales it down to "max_width" x "max_height" when "set_bitmap_max_width_height" is set,
 * and saves it as a JPEG of at most 100 KB in its cache folder. Returns RESULT_OK with the file's
 * Uri in the extra "path", or RESULT_CANCELED. It has no layout of its own.
 */
public class ImagePickerActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_GALLERY_IMAGE = 2;
    private static final int MAX_FILE_SIZE = 100 * 1024;

    /**
     * Where the camera app writes the photo.
     */
    private File cameraFile;

    public interface PickerOptionListener {
        void onCameraSelected();

        void onGallerySelected();
    }

    /**
     * Asks whether the image comes from the camera or the gallery.
     */
    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        String[] options = {context.getString(R.string.label_image_picker_camera), context.getString(R.string.label_image_picker_gallery)};
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.title_image_picker_options))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            listener.onCameraSelected();
                        } else {
                            listener.onGallerySelected();
                        }
                    }
                })
                .show();
    }

    /**
     * Deletes the photos and images this activity saved.
     */
    public static void clearCache(Context context) {
        File[] files = getCacheFolder(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File getCacheFolder(Context context) {
        File folder = new File(context.getCacheDir(), "image_picker");
        folder.mkdirs();
        return folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getIntent().getIntExtra("image_picker_option", 0) == 0) {
                takeCameraImage();
            } else {
                chooseImageFromGallery();
            }
        } catch (ActivityNotFoundException e) {
            cancel();
        }
    }

    private void takeCameraImage() {
        cameraFile = new File(getCacheFolder(this), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    private void chooseImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri source = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE && cameraFile != null) {
                source = Uri.fromFile(cameraFile);
            } else if (requestCode == REQUEST_GALLERY_IMAGE && data != null) {
                source = data.getData();
            }
        }
        if (source == null) {
            cancel();
            return;
        }
        try {
            File file = saveImage(source);
            if (cameraFile != null) {
                cameraFile.delete();
            }
            Intent result = new Intent();
            result.putExtra("path", Uri.fromFile(file));
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            cancel();
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Crops, scales and compresses the image as the extras ask and writes it to a new file.
     */
    private File saveImage(Uri source) throws IOException {
        Intent intent = getIntent();
        boolean limitSize = intent.getBooleanExtra("set_bitmap_max_width_height", false);
        int maxWidth = intent.getIntExtra("max_width", 1000);
        int maxHeight = intent.getIntExtra("max_height", 1000);

        Bitmap bitmap = decode(source, limitSize ? maxWidth : 0, limitSize ? maxHeight : 0);
        if (intent.getBooleanExtra("lock_aspect_ratio", false)) {
            bitmap = cropToAspectRatio(bitmap, intent.getIntExtra("aspect_ratio_x", 1), intent.getIntExtra("aspect_ratio_Y", 1));
        }
        if (limitSize) {
            bitmap = scaleDown(bitmap, maxWidth, maxHeight);
        }

        File file = new File(getCacheFolder(this), System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(compress(bitmap));
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Decodes the image, halving it while it stays at least minWidth x minHeight (0: full size).
     */
    private Bitmap decode(Uri source, int minWidth, int minHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
        int sampleSize = 1;
        if (minWidth > 0 && minHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= minWidth && options.outHeight / (sampleSize * 2) >= minHeight) {
                sampleSize *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(source);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        return bitmap;
    }

    /**
     * The largest centred part of the bitmap with the ratio ratioX : ratioY.
     */
    private static Bitmap cropToAspectRatio(Bitmap bitmap, int ratioX, int ratioY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * ratioY > (long) height * ratioX) {
            cropWidth = Math.max(1, (int) ((long) height * ratioX / ratioY));
        } else {
            cropHeight = Math.max(1, (int) ((long) width * ratioY / ratioX));
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * Scales the bitmap down, keeping its ratio, to fit maxWidth x maxHeight.
     */
    private static Bitmap scaleDown(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * JPEG bytes of at most MAX_FILE_SIZE: the quality is lowered step by step, and when even the
     * lowest is too big the bitmap is halved and the steps start again.
     */
    private static byte[] compress(Bitmap bitmap) {
        int quality = 90;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= MAX_FILE_SIZE) {
                return out.toByteArray();
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
                quality = 90;
            }
        }
    }
}
