// Stand-in for android.support.v7.app.AlertDialog (appcompat-v7, not served here): extends the framework
// android.app.AlertDialog (so Robolectric's ShadowAlertDialog sees it); the Builder only creates the dialog.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context mContext;
        private final int mThemeResId;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mThemeResId = themeResId;
        }

        public AlertDialog create() {
            return new AlertDialog(mContext, mThemeResId);
        }
    }
}
