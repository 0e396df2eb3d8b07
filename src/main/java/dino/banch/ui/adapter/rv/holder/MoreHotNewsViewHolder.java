/*
 * Binds a hot news row with the entry's name, its updateOn value formatted by TimeUtils, and an
 * icon loaded by Picasso from imgPath.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.bean.MoreHotNewsBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.utils.TimeUtils;

public class MoreHotNewsViewHolder extends BaseViewHolder<MoreHotNewsBean.DataBean.ResultBean> {
    private final Context context;

    public MoreHotNewsViewHolder(Context context, RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(context, parent, R.layout.recycler_view_item_more_hot_news, myAdapterListener);
        this.context = context;
    }

    @Override
    public void bindData(MoreHotNewsBean.DataBean.ResultBean data) {
        TextView ContentDes = (TextView) itemView.findViewById(R.id.item_more_hot_news_tv_content_des);
        TextView contentTime = (TextView) itemView.findViewById(R.id.item_more_hot_news_tv_content_time);
        ImageView contentIcon = (ImageView) itemView.findViewById(R.id.item_more_hot_news_iv_content_icon);
        ContentDes.setText(data.name);
        contentTime.setText(TimeUtils.switchMillisToDateMMddHHmm(data.updateOn));
        String imgPath = data.imgPath;
        // With no path the icon shows the default image, not the previous row's.
        if (!TextUtils.isEmpty(imgPath)) {
            // If the load fails Picasso shows banner_error; if it succeeds it replaces whatever
            // the recycled view showed.
            Picasso.with(context).load(imgPath).error(R.mipmap.banner_error).into(contentIcon);
        } else {
            // Cancelling first stops a load still running for this view's earlier row from
            // replacing the default image when it finishes.
            Picasso.with(context).cancelRequest(contentIcon);
            contentIcon.setImageResource(R.mipmap.banner_error);
        }
    }

}
