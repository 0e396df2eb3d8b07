/*
 * Binds one news group to a card. The first entry of contentList fills the header image, its
 * caption and the card's click, and each later entry is inflated as its own row under it. Every
 * click opens SimpleWebViewActivity for its entry. After the rows, the group's createTime is shown
 * and the bean's contentListId is set to its id, so binding also changes the bean.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.bean.NewsBean;
import dino.banch.bean.NewsListBean;
import dino.banch.ui.activity.SimpleWebViewActivity;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.utils.TimeUtils;
import dino.banch.zcore.constant.ConstantUrl;

import java.util.ArrayList;
import java.util.List;

public class FragmentT1NewsHolder extends BaseViewHolder<NewsBean> {
    private final Context context;
    private List<Integer> poList;

    public FragmentT1NewsHolder(Context context, RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(context, parent, R.layout.recycler_view_item_fragment_t1_news, myAdapterListener);
        this.context = context;
    }

    @Override
    public void bindData(NewsBean data) {
        if (poList == null) poList = new ArrayList<>();
        RelativeLayout itemContainer = (RelativeLayout) itemView.findViewById(R.id.item_fragment_t1_news_rl_container);
        TextView time = (TextView) itemView.findViewById(R.id.item_fragment_t1_news_tv_time);
        ImageView mainIv = (ImageView) itemView.findViewById(R.id.item_fragment_t1_news_iv);
        TextView mainIvDes = (TextView) itemView.findViewById(R.id.item_fragment_t1_news_tv_iv_des);
        LinearLayout CcontainerLl = (LinearLayout) itemView.findViewById(R.id.item_fragment_t1_news_ll_content_container);
        List<NewsListBean> contentList = data.contentList;
        NewsListBean newsListBean;
        // A recycled holder drops the rows of its previous bean; this bean's rows are added below.
        CcontainerLl.removeAllViews();
        // With an empty contentList the loop body never runs, so the header keeps the image,
        // caption and click from the earlier bind.
        for (int i = 0; i < contentList.size(); i++) {
            newsListBean = contentList.get(i);
            String imgPath = newsListBean.imgPath;
            // Any value other than "0", null included, counts as thumbed: "1" gives true, "0"
            // gives false.
            boolean isThumb = !"0".equals(newsListBean.isThumbs);
            // Picasso's load refuses an empty path, so an empty path is swapped for a fixed
            // non-empty text; that load fails and banner_error is shown.
            if (TextUtils.isEmpty(imgPath)) {
                imgPath = "imgPath";
            }
            // Only the first entry becomes the header, and the whole card's click opens it.
            if (i == 0) {
                mainIvDes.setText(newsListBean.name);
                Picasso.with(context).load(imgPath).error(R.mipmap.banner_error).into(mainIv);
                itemContainer.setOnClickListener(clickNewsContent(newsListBean.content, newsListBean.id, newsListBean.name, newsListBean.commentCount, isThumb));
            } else {
                // 子项已经添加过时不再重复添加
                if (CcontainerLl.getChildCount() >= contentList.size() - 1) {
                    // The container is emptied above, so every bind adds its rows and reaches
                    // the time text and contentListId at the end.
                    return;
                } else {
                    // Each row is inflated fresh with a null parent, so layout attributes on the
                    // row's root are not applied and the container uses its defaults.
                    View newsItemLl = LayoutInflater.from(context).inflate(R.layout.item_ll_news_holder_news_item, null);
                    newsItemLl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.select_color_list_item));
                    TextView contentDes = (TextView) newsItemLl.findViewById(R.id.item_fragment_t1_news_tv_content_des);
                    ImageView contentIcon = (ImageView) newsItemLl.findViewById(R.id.item_fragment_t1_news_iv_content_icon);
                    TextView halvingTv = (TextView) newsItemLl.findViewById(R.id.item_fragment_t1_news_tv_halving_line);
                    // The divider is hidden on the last row only; because each row is newly
                    // inflated, the earlier rows keep theirs.
                    if (i == contentList.size() - 1) {
                        halvingTv.setVisibility(View.GONE);
                    }
                    contentDes.setText(newsListBean.name);
                    Picasso.with(context).load(imgPath).error(R.mipmap.banner_error).into(contentIcon);
                    newsItemLl.setOnClickListener(clickNewsContent(newsListBean.content, newsListBean.id, newsListBean.name, newsListBean.commentCount, isThumb));
                    CcontainerLl.addView(newsItemLl);
                }
            }
        }
        // createTime goes through two TimeUtils conversions, text to millis and then millis to the
        // shown text.
        time.setText(TimeUtils.switchMillisToDateMMddHHmm(TimeUtils.switchDateyyyyMMddHHmmssToMillis(data.createTime)));
        data.contentListId = data.id;
    }

    /**
     * The listener captures one entry's values at bind time, so each row opens its own entry,
     * passing the fixed title "新闻详情" and the ConstantUrl receiver value along with them.
     */
    private View.OnClickListener clickNewsContent(final String content, final String id, final String title, final String comments, final boolean isThumb) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleWebViewActivity.startSimpleWebViewActivity(context, "新闻详情", content, id, title, comments, isThumb, ConstantUrl.getInstance().eventReceiverFragmentT1);
            }
        };
    }
}
