/*
 * Shows a borderless photo menu and leaves what each option does to a subclass. instanceDialog
 * builds and shows the AlertDialog, puts the custom layout into its window, and routes the view,
 * album and camera taps to the abstract methods. Cancel uses the listener from clickCancel, which
 * by default dismisses the dialog. alertDialog and tv_look are set only by instanceDialog, so
 * dialogDismiss and goneLookButton must come after it.
 */
package dino.banch.ui.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import dino.banch.R;

/**
 * 选择图片弹窗: 查看 / 从相册选择 / 拍照 / 取消
 */
public abstract class SelectPhotoDialog {
    private TextView tv_look;
    public AlertDialog alertDialog;

    /**
     * 创建并显示弹窗
     */
    public void instanceDialog(Context context) {
        alertDialog = new AlertDialog.Builder(context, R.style.no_border_dialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The layout is set after show(), once the dialog's window exists, and it replaces the
        // alert's own content.
        window.setContentView(R.layout.dialog_select_photo);

        tv_look = (TextView) window.findViewById(R.id.select_photo_tv_look);
        tv_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLook();
            }
        });
        window.findViewById(R.id.select_photo_tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAlbum();
            }
        });
        window.findViewById(R.id.select_photo_tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCamera();
            }
        });
        window.findViewById(R.id.select_photo_tv_cancel).setOnClickListener(clickCancel());
    }

    protected abstract void clickLook();

    protected abstract void clickAlbum();

    protected abstract void clickCamera();

    /**
     * Can be overridden so a subclass gives cancel its own action. The option taps do not dismiss
     * the dialog, so subclasses call dialogDismiss when they are done.
     */
    public View.OnClickListener clickCancel() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        };
    }

    public void dialogDismiss() {
        alertDialog.dismiss();
    }

    /**
     * 隐藏"查看"按钮, 在 instanceDialog 之后调用
     */
    public void goneLookButton() {
        tv_look.setVisibility(View.GONE);
    }
}
