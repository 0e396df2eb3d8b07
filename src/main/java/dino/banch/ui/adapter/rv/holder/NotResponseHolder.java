/*
 * Binds one person row of the not-responded list, showing the user's name followed by the user
 * code in brackets. For example, userName "A" with userCode "12" shows "A(12)". The text is set in
 * both branches, so a recycled row never keeps another person's text.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.bean.NotResponseDataBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;

public class NotResponseHolder extends BaseViewHolder<NotResponseDataBean> {

    private final Context context ;

    public NotResponseHolder(Context context, RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(context, parent, R.layout.recycler_view_item_not_response, myAdapterListener);
        this.context = context;
    }

    @Override
    public void bindData(NotResponseDataBean data) {
        ImageView icon = (ImageView) itemView.findViewById(R.id.item_not_response_iv_icon);
        TextView des = (TextView) itemView.findViewById(R.id.item_not_response_tv_des);

        String userCode = data.userCode;
        String userName = data.userName;
        // Shows "name(code)"; a null code shows as "null". With no name the text is cleared.
        if (!TextUtils.isEmpty(userName)) {
            des.setText(userName.concat("(").concat(String.valueOf(userCode)).concat(")"));
        } else {
            des.setText("");
        }
    }

}
