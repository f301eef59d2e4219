/*
 * Lets an Activity take a photo or pick one from the album, optionally crop it, and then shrink,
 * compress, save or delete image files. showPicturePicker starts the camera or the album with a
 * request code. The Activity's result handler then calls getUri, which takes the album's Uri from
 * the result Intent or falls back to the fixed camera file in the cache directory. With cropping,
 * the handler passes the same result to crop, which starts the system crop and returns the Uri it
 * writes to. The picker and getUri both find the camera file through getCachePath, so both must
 * resolve the same cache directory.
 */
package com.braridex.member.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * 图片工具: picture picker (camera / album), crop, scaling, compression and saving.
 * Request codes: without crop the camera answers 4097 and the album 4098; with crop both answer
 * 4099, and {@link #crop} starts the crop that answers 4100.
 */
public class ImageUtil {

    /**
     * These four codes are the only ones the picker and crop pass to startActivityForResult, so
     * the Activity's onActivityResult tells the steps apart by them.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 4097;
    public static final int REQUEST_CODE_PICK_PICTURE = 4098;
    public static final int REQUEST_CODE_PICTURE_FOR_CROP = 4099;
    public static final int REQUEST_CODE_CROP = 4100;

    /**
     * One fixed name means each shot overwrites the last, and getUri finds it without any state
     * kept between starting the camera and reading its result.
     */
    private static final String CAMERA_FILE = "camera_temp.jpg";

    /**
     * 选择图片时的额外操作 (the third picker entry)
     */
    public interface DialogDoThing {
        void doThing();
    }

    /**
     * Same as the four-argument form with no action for a third entry.
     */
    public static void showPicturePicker(final Activity activity, final boolean isCrop, String[] items) {
        showPicturePicker(activity, isCrop, items, null);
    }

    /**
     * 选择图片来源: item 0 takes a photo, item 1 picks from the album, item 2 runs doThing.
     */
    public static void showPicturePicker(final Activity activity, final boolean isCrop, String[] items,
                                         final DialogDoThing doThing) {
        new AlertDialog.Builder(activity).setTitle("图片来源").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry in items, and every index past 1 runs
                // doThing, so a list with more than three entries runs it for each extra entry
                // too.
                switch (which) {
                    case 0: {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Given EXTRA_OUTPUT, the camera writes the full-size picture to the cache
                        // file rather than returning a small bitmap in the result, which is why
                        // getUri reads that file.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile(activity)));
                        activity.startActivityForResult(intent,
                                isCrop ? REQUEST_CODE_PICTURE_FOR_CROP : REQUEST_CODE_TAKE_PICTURE);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        activity.startActivityForResult(intent,
                                isCrop ? REQUEST_CODE_PICTURE_FOR_CROP : REQUEST_CODE_PICK_PICTURE);
                        break;
                    }
                    default:
                        if (doThing != null) {
                            doThing.doThing();
                        }
                        break;
                }
            }
        }).show();
    }

    /**
     * The path is resolved anew on each call, so the picker and getUri agree as long as the
     * external storage state is the same at both moments.
     */
    private static File cameraFile(Context context) {
        return new File(getCachePath(context), CAMERA_FILE);
    }

    /**
     * 取得选取的图片: the album's picture as a file Uri, or the camera's file when there is none.
     */
    public static Uri getUri(Intent data, Object unused, Context context) {
        // An album result carries its Uri in data, while a camera result written to EXTRA_OUTPUT
        // carries none and falls through to the file; if that file was never written the result is
        // null.
        if (data != null && data.getData() != null) {
            return imageuri(data.getData(), context);
        }
        File file = cameraFile(context);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public static Uri imageuri(Uri uri, Context context) {
        return CommonMethod.imageuri(uri, context);
    }

    /**
     * @param isVideo content Uris of videos are looked up among the videos
     */
    public static Uri imageuri(Uri uri, Context context, boolean isVideo) {
        // Only content Uris with isVideo set are looked up here; null, file Uris and non-video
        // calls go through the picture conversion.
        if (!isVideo || uri == null || !"content".equals(uri.getScheme())) {
            return imageuri(uri, context);
        }
        android.database.Cursor cursor = null;
        try {
            // DATA holds the file path; an empty cursor, a null path or a thrown query all end at
            // the last line, which returns the content Uri unchanged.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) {
                    return Uri.fromFile(new File(path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally also covers the early return of the file Uri.
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * 裁剪图片: starts the system crop on the picked picture, writing to outPath; the crop answers
     * {@link #REQUEST_CODE_CROP}.
     *
     * @return the Uri of outPath
     */
    public static Uri crop(Activity activity, Intent data, Map<String, Object> extras, String outPath) {
        Uri source = getUri(data, null, activity);
        Uri out = Uri.fromFile(new File(outPath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Only Integer, Boolean, String and other Serializable values are copied; an entry of any
        // other type is dropped without notice, e.g. a Bitmap value.
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer) {
                intent.putExtra(e.getKey(), (Integer) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(e.getKey(), (Boolean) v);
            } else if (v instanceof String) {
                intent.putExtra(e.getKey(), (String) v);
            } else if (v instanceof Serializable) {
                intent.putExtra(e.getKey(), (Serializable) v);
            }
        }
        // These extras are put after the loop, so they override any entries of the same names in
        // extras. With return-data false and EXTRA_OUTPUT set, the crop writes to outPath instead
        // of returning a bitmap, and the caller reads the returned Uri once REQUEST_CODE_CROP
        // comes back.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
        return out;
    }

    /**
     * 图片缓存目录
     */
    public static String getCachePath(Context context) {
        File dir = null;
        // The external cache is used only when storage is mounted; if it is not, or
        // getExternalCacheDir gives null, the internal cache is used instead.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The default display's width in pixels, returned as a float for use as a scaling limit such
     * as ww in getimage.
     */
    public static float getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 保存图片为 path/name.jpg
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        if (photoBitmap == null) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is given without extension, since ".jpg" is added here, and an existing file of
        // that name is overwritten.
        File photoFile = new File(path, photoName + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photoFile);
            // On a failed compress the stream is closed and set to null before the partial file is
            // deleted, so finally does not close it a second time.
            if (!photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.close();
                out = null;
                photoFile.delete();
            }
        } catch (IOException e) {
            photoFile.delete();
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
    }

    /**
     * Unlike savePhotoToSDCard, fileName here includes its extension, and a directory of that name
     * is left alone.
     */
    public static void deletePhotoAtPathAndName(String path, String fileName) {
        File file = new File(path, fileName);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 缩略图 of the given width and height
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decode only fills outWidth and outHeight, allocating
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // The smaller of the two ratios is used, so the decoded bitmap stays at least as large as
        // the thumbnail in both directions. For example, 4000x3000 for 200x200 gives min(20, 15) =
        // 15, and the decoder may round this down to a power of two, which only makes the decode
        // larger. Math.max(.., 1) avoids dividing by zero, and a ratio under 1 becomes 1.
        int be = Math.max(1, Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1)));
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        // An unreadable file gives a null bitmap, which is returned as null.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        // extractThumbnail centre-crops to exactly width x height, and OPTIONS_RECYCLE_INPUT
        // recycles the larger intermediate bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 按比例缩小图片 so that it fits ww x hh
     */
    public static Bitmap getimage(String srcPath, float ww, float hh) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int be = 1;
        // Only the longer side is checked against its own limit. A landscape picture is sampled by
        // width against ww, and a portrait or square one by height against hh; e.g. 3000x2000 with
        // ww 480 gives be = (int) 6.25 = 6.
        if (w > h && w > ww) {
            be = (int) (w / ww);
        } else if (w <= h && h > hh) {
            be = (int) (h / hh);
        }
        // Keeps the sample size at least 1 whatever limits are passed in.
        if (be <= 0) {
            be = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * 质量压缩: lowers the JPEG quality until the picture is at most 100 KB (maxKb when positive).
     */
    public static Bitmap compressImage(Bitmap image, int maxKb) {
        if (image == null) {
            return null;
        }
        // A maxKb of zero or less selects the 100 KB default.
        int limit = maxKb > 0 ? maxKb : 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality falls by 10 from 100 and stops at 10 even if the picture is still too big. For
        // example, with sizes of 350, 180 and 95 KB at qualities 100, 90 and 80, the loop ends at
        // 80. Sizes are whole KB by integer division, so a limit of 100 accepts up to 103423
        // bytes.
        while (baos.toByteArray().length / 1024 > limit && options > 10) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The result is decoded from the compressed bytes, so it carries the JPEG loss; the input
        // is not recycled, and it is returned unchanged when decoding fails.
        Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
        return result == null ? image : result;
    }
}
