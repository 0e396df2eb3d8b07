/*
 * Sign-in reward popup: instanceDialog shows a borderless AlertDialog with the dialog_sign_in
 * layout, and the close image dismisses it through clickCancel. The public alertDialog field lets
 * callers dismiss or inspect the dialog.
 */
package dino.banch.ui.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import dino.banch.R;

/**
 * 签到弹窗
 */
public class SignInDialog {
    private TextView tv_look;
    /**
     * Null until instanceDialog runs; disDialod checks for null, so dismissing before that does
     * nothing.
     */
    public AlertDialog alertDialog;

    public void instanceDialog(Context context) {
        alertDialog = new AlertDialog.Builder(context, R.style.no_border_dialog).create();
        // Shown before setContentView so that the custom layout replaces the content the
        // AlertDialog installs on first show.
        alertDialog.show();
        alertDialog.setCancelable(true);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_sign_in);

        TextView tvGoldNum = (TextView) window.findViewById(R.id.dialog_sign_in_tv_gold_num);

        ImageView ivCancel = (ImageView) window.findViewById(R.id.dialog_sign_in_iv_clear);
        ivCancel.setOnClickListener(clickCancel());
    }

    public View.OnClickListener clickCancel() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disDialod();
            }
        };
    }

    private void disDialod() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

}
