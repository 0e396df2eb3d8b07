/*
 * Writes a bitmap as a JPEG into the app's external Pictures folder and returns a Chinese message
 * for the user. On success the message is the saved path; otherwise it is a failure notice.
 */
package dino.banch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 把图片存为 JPEG 到应用的外部 Pictures 目录，返回给用户看的提示
     */
    public static String saveBitmapLocality(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, and that case is
        // reported the same way as a missing bitmap.
        if (bitmap == null || dir == null) {
            return "图片保存失败";
        }
        // The name is the current time in milliseconds, so two saves within one millisecond write
        // to the same file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.d("banc", "saveBitmapLocality: " + e.toString());
            return "图片保存失败";
        }
        return "图片已保存至 " + file.getAbsolutePath();
    }
}
