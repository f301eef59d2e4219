package com.braridex.member.utils;

import android.graphics.Bitmap;

/**
 * 图片保存/删除
 */
public class ImageTools {

    /**
     * 保存图片为 path/photoName.jpg
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        ImageUtil.savePhotoToSDCard(photoBitmap, path, photoName);
    }

    public static void deletePhotoAtPathAndName(String path, String fileName) {
        ImageUtil.deletePhotoAtPathAndName(path, fileName);
    }
}
