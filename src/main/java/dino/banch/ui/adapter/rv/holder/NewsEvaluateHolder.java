/*
 * Binds a news comment row: an avatar loaded by Picasso, the author's name, the comment text, and
 * its creatOn time formatted by TimeUtils.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.bean.NewsEvaluateBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.view.PicassoCircleTransform;
import dino.banch.utils.TimeUtils;

public class NewsEvaluateHolder extends BaseViewHolder<NewsEvaluateBean> {

    private final Context context ;

    public NewsEvaluateHolder(Context context, RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(context, parent, R.layout.recycler_view_item_news_evaluate, myAdapterListener);
        this.context = context;
    }

    @Override
    public void bindData(NewsEvaluateBean data) {
        ImageView icon = (ImageView) itemView.findViewById(R.id.item_news_evaluate_iv_icon);
        TextView creatByText = (TextView) itemView.findViewById(R.id.item_news_evaluate_tv_creatBy);
        TextView creatOnText = (TextView) itemView.findViewById(R.id.item_news_evaluate_tv_creatOn);
        TextView contentText = (TextView) itemView.findViewById(R.id.item_news_evaluate_tv_content);
        if (!TextUtils.isEmpty(data.icon)) {
            // The loaded avatar goes through PicassoCircleTransform, and ic_launcher_round shows
            // while loading and on failure. In the else branch the request is cancelled so a
            // still-running load for the earlier row cannot land over the default avatar.
            Picasso.with(context).load(data.icon).transform(new PicassoCircleTransform()).placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).into(icon);
        } else {
            // Without an icon a recycled row shows the default avatar, not its earlier one.
            Picasso.with(context).cancelRequest(icon);
            icon.setImageResource(R.mipmap.ic_launcher_round);
        }
        creatByText.setText(data.userName);
        contentText.setText(data.content);
        // creatOn passes through the Long constructor before TimeUtils.timeStampUtils formats it.
        creatOnText.setText(TimeUtils.timeStampUtils(new Long(data.creatOn)));
    }
}
