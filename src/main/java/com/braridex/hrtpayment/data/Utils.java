/*
 * Static helpers for an Android app: reading the default display's pixel size, naming a photo file
 * from the current time, and telling an image file's format from its first four bytes. The methods
 * share no state and can be called in any order.
 */
package com.braridex.hrtpayment.data;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    /**
     * Returns a two-element array read from the default display's metrics: index 0 is the width
     * and index 1 is the height, both in pixels.
     */
    public static int[] getScreenSize(Activity context){
        DisplayMetrics dm = new DisplayMetrics();
        int screenwidth,screenheight;
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenwidth=dm.widthPixels;
        screenheight=dm.heightPixels;
        return new int[]{screenwidth,screenheight};
    }


    public static String getPhotoFileName() {
        // The pattern yields fourteen digits with no separators, so two calls within the same
        // second return the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        str = str + ".jpg";
        return str;
    }

    /**
     * Returns "bmp", "gif", "jpg" or "png" when the leading bytes match that type's fixed
     * signature. Otherwise it returns an empty string, including when the file cannot be opened or
     * read.
     */
    public static String getPicType(String imagePath)
    {
        FileInputStream is = null;
        String type = "";
        try {
            is = new FileInputStream(imagePath);
            byte[] b = new byte[4];
            is.read(b);
            // Masking with 0xFF turns the signed byte into 0–255, so the hex string has no
            // sign-extended prefix: byte -1 gives "ff", not "ffffffff".
            String t1 = Integer.toHexString(b[0] & 0xFF);
            String t2 = Integer.toHexString(b[1] & 0xFF);
            String t3 = Integer.toHexString(b[2] & 0xFF);
            String t4 = Integer.toHexString(b[3] & 0xFF);

            if (t1.equals("42") && t2.equals("4d")) {
                type = "bmp";
            } else if (t1.equals("47") && t2.equals("49") && t3.equals("46") && t4.equals("38")) {
                type = "gif";
            } else if (t1.equals("ff") && t2.equals("d8") && t3.equals("ff")) {
                type = "jpg";
            } else if (t1.equals("89") && t2.equals("50") && t3.equals("4e") && t4.equals("47")) {
                type = "png";
            }
        } catch (Exception e) {
            e.printStackTrace();
            type = "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return type;
    }
}
