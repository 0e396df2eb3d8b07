// Stand-in for top.zibin.luban.Luban (image compression library, not served here).
// launch() runs SYNCHRONOUSLY on the calling thread: onStart, then a file no larger than ignoreBy KB is
// handed back as is; otherwise it is decoded (sampled down to at most 1280 px on its longer side) and
// written as a JPEG (quality 60) in the context's cache dir, and that file goes to onSuccess.
// Failures go to onError.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context mContext;
        private File mFile;
        private int mIgnoreKb = 100;
        private OnCompressListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder load(File file) {
            mFile = file;
            return this;
        }

        public Builder ignoreBy(int kb) {
            mIgnoreKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        public void launch() {
            mListener.onStart();
            File result;
            try {
                result = compress();
            } catch (Throwable e) {
                Log.d("banc", "Luban compress failed " + e);
                mListener.onError(e);
                return;
            }
            mListener.onSuccess(result);
        }

        private File compress() throws IOException {
            if (mFile == null || !mFile.exists()) {
                throw new IOException("no such image file: " + mFile);
            }
            if (mFile.length() <= mIgnoreKb * 1024L) {
                return mFile;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode image " + mFile);
            }
            File out = new File(mContext.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
