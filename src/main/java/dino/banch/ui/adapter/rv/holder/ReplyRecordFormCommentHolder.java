/*
 * Binds a reply in a comment thread: avatar, author, text, time, and a strip of thumbnails built
 * from the comma-separated imgpath. The avatar is loaded with Picasso and the thumbnails with
 * Glide. Tapping a thumbnail reports its index and all of the paths to the listener set through
 * setOnClickHolderImageListent.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.bean.ReplyRecordFormCommentBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.view.PicassoCircleTransform;
import dino.banch.utils.TimeUtils;

public class ReplyRecordFormCommentHolder extends BaseViewHolder<ReplyRecordFormCommentBean> {

    private final Context context;
    private OnClickHolderImageListent onClickHolderImageListent;

    public ReplyRecordFormCommentHolder(Context context, RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(context, parent, R.layout.recycler_view_item_form_comment_holder, myAdapterListener);
        this.context = context;
    }

    @Override
    public void bindData(ReplyRecordFormCommentBean data) {
        // Logs the whole bean through its toString on every bind.
        Log.d("banc", "bindData: replyRecordFormCommentBean "+data.toString());
        ImageView icon = (ImageView) itemView.findViewById(R.id.item_form_comment_iv_icon);
        TextView creatByText = (TextView) itemView.findViewById(R.id.item_form_comment_tv_creatBy);
        TextView creatOnText = (TextView) itemView.findViewById(R.id.item_form_comment_tv_creatOn);
        TextView contentText = (TextView) itemView.findViewById(R.id.item_form_comment_tv_content);
        LinearLayout imageLl = (LinearLayout) itemView.findViewById(R.id.item_form_comment_ll_iv_con);
        if (!TextUtils.isEmpty(data.icon)) {
            // The loaded avatar goes through PicassoCircleTransform, with ic_launcher_round shown
            // while loading and on failure. With no icon the request is cancelled so a pending
            // load for an earlier row cannot overwrite the default.
            Picasso.with(context).load(data.icon).transform(new PicassoCircleTransform()).placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).into(icon);
        } else {
            // Without an icon a recycled row shows the default avatar, not its earlier one.
            Picasso.with(context).cancelRequest(icon);
            icon.setImageResource(R.mipmap.ic_launcher_round);
        }
        creatByText.setText(data.userName);
        contentText.setText(data.content);
        creatOnText.setText(TimeUtils.timeStampUtils(new Long(data.createOn)));

        // A recycled row drops the thumbnails of its earlier comment.
        imageLl.removeAllViews();
        String imgpath = data.imgpath;
        // The literal text "null" is treated like an empty path, so it produces no thumbnails.
        if (TextUtils.isEmpty(imgpath) || "null".equals(imgpath)) {
            return;
        }
        // split drops trailing empty pieces but keeps inner ones: "a,b" gives two thumbnails,
        // while "a,,b" gives three, the middle one with an empty path.
        String[] imgpaths = imgpath.split(",");
        if (imgpaths == null || imgpaths.length == 0 || imgpaths[0] == null) {
            return;
        }
        for (int i = 0; i < imgpaths.length; i++) {
            // Thumbnails are inflated fresh and added in path order, so child index i of imageLl
            // matches imgpaths[i].
            View detailLl = LayoutInflater.from(context).inflate(R.layout.iv_inform_detail, null);
            ImageView detailIv = (ImageView) detailLl.findViewById(R.id.iv_inform_detail_iv);
            // The listener captures i and the whole array; for "a,b", tapping the second thumbnail
            // reports 1 and ["a","b"].
            detailIv.setOnClickListener(clickPhoto(i, imgpaths));
            Glide.with(context).load(imgpaths[i]).error(R.mipmap.ic_launcher).into(detailIv);
            imageLl.addView(detailLl);
        }
    }

    private View.OnClickListener clickPhoto(final int position, final String[] imgpaths) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickHolderImageListent.clickHolderImageListent(position, imgpaths);
            }
        };
    }

    /**
     * Must be set before thumbnails can be tapped, since the listener built in clickPhoto calls it
     * without a null check.
     */
    public void setOnClickHolderImageListent(OnClickHolderImageListent onClickHolderImageListent) {
        this.onClickHolderImageListent = onClickHolderImageListent;
    }

    public interface OnClickHolderImageListent {
        void clickHolderImageListent(int position, String[] imgpaths);
    }
}
