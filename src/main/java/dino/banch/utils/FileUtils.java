package dino.banch.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtils {

    /**
     * 拍照输出文件的 Uri（没有 FileProvider，用 file:// Uri）
     */
    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
