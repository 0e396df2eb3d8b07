/*
 * Progress dialog wrapper. The message constructors build a second CustomProgressDialog with the
 * Custom_Progress theme and store it in dialog; showDialog and dismissDialog act on that inner
 * instance, not on the outer object. The inner dialog shows layout_progress_dialog centered with a
 * light dim, and it hides the message view when the text is empty. Showing and hiding are skipped
 * when the context is a finishing Activity. Any exception there, such as a context that is not an
 * Activity, is logged and swallowed.
 */
package dino.banch.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import dino.banch.R;

public class CustomProgressDialog extends Dialog {
    private Context context;
    /**
     * This inner dialog is the one actually displayed. It stays null for instances made with the
     * theme constructor, so show and dismiss do nothing on them.
     */
    private CustomProgressDialog dialog;

    public CustomProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Delegates with an empty message, so the message view ends up hidden.
        this(context, "", cancelable, cancelListener);
    }

    public CustomProgressDialog(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context);
        this.context = context;
        instanceDialog(message, cancelable, cancelListener);
    }

    public CustomProgressDialog(Context context, int theme) {
        // Used to create the inner themed dialog; it sets no context field and builds no inner
        // dialog of its own.
        super(context, theme);
    }

    /**
     * 初始化dialog
     */
    private void instanceDialog(CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (dialog == null) {
            dialog = new CustomProgressDialog(context, R.style.Custom_Progress);
        }
        dialog.setTitle("");
        dialog.setContentView(R.layout.layout_progress_dialog);
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.tv_message).setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) dialog.findViewById(R.id.tv_message);
            textView.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        //dialog背景
        lp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 显示弹窗
     */
    public void showDialog() {
        // Showing only when not already visible avoids a second show call; a non-Activity context
        // makes the cast throw and lands in the catch.
        if (dialog != null && !dialog.isShowing()) {
            if (context == null) {
                return;
            }
            try {
                boolean finishing = ((Activity) context).isFinishing();
                if (!finishing) {
                    dialog.show();
                }
            } catch (Exception e) {
                Log.d("mylog", "CustomProgressDialog--showDialog: " + e.toString());
            }
        }
    }

    /**
     * 销毁弹窗
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            if (context == null) {
                return;
            }
            try {
                boolean finishing = ((Activity) context).isFinishing();
                if (!finishing) {
                    dialog.dismiss();
                    dialog.hide();
                }
            } catch (Exception e) {
                Log.d("mylog", "CustomProgressDialog--dismissDialog: " + e.toString());
            }
        }
    }
}
