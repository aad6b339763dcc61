package com.jalvadex.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvadex.common.facemanage.photo.PhotoCropActivity;

import java.io.InputStream;

/**
 * The camera / gallery / crop steps of the avatar and face flows. Each step is started for a
 * result; the calling activity handles the request codes it passes.
 */
public class PhotoUtils {

    /** Opens the camera app, which writes the photo to imageUri. */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The grant flags give the camera app read and write access to imageUri, so it can store
        // the photo there.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the gallery to pick one picture; the result data holds its Uri. */
    public static void openPic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the app's crop screen (PhotoCropActivity) on orgUri. Mode 1 (profile avatar) crops a
     * square into crop_photo.jpg, other modes (face pictures) a 216:288 frame into crop_famlit.jpg,
     * the desUri files of those callers.
     */
    public static void cropPhotoeUri(Activity activity, Uri orgUri, Uri desUri, int requestCode, int mode) {
        Intent intent = new Intent(activity, PhotoCropActivity.class);
        // The crop screen gets only a 0/1 flag: mode 1 means the square avatar crop, and every
        // other mode value becomes 0.
        intent.putExtra("avatar", mode == 1 ? 1 : 0);
        // Both Uris are passed as strings and read back by the crop screen.
        intent.putExtra("getImageURL", orgUri.toString());
        intent.putExtra("desUri", desUri.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /** File path of a picked picture: the path of a file Uri, or the media DATA column of a content Uri. */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already holds the path, so only other schemes go through the media query.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // An empty cursor skips this block and ends at the fallback below.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // getColumnIndexOrThrow throws when the provider has no DATA column; the error is
            // logged and the Uri's own path is returned.
            LogUtil.e("PhotoUtils", "no path for " + uri + ": " + e.getMessage());
        } finally {
            // Runs on every path, including the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        // For a content Uri this is the Uri's path, which may not name a file on disk.
        return uri.getPath();
    }

    /** Decodes the picture at uri; null when it cannot be read. */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream gives null for data that is not a picture, so callers see null both for
            // unreadable and for undecodable input.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtil.e("PhotoUtils", "cannot read " + uri + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
