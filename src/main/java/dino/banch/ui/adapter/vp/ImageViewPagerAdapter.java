/*
 * Pages a caller-built list of ImageViews for full-size viewing, one page per view. A tap on any
 * page goes to the OnViewPagerClickItemListener set through setOnViewPagerClickItemListener.
 */
package dino.banch.ui.adapter.vp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 大图浏览的adapter, 点击图片回调 clickItem
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private List<ImageView> imageViews;
    private OnViewPagerClickItemListener onViewPagerClickItemListener;

    public ImageViewPagerAdapter(Context context, List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The views come from the list and are reused, so the same ImageView is added back when
        // its page returns. destroyItem must remove it first, since a view can have only one
        // parent.
        ImageView imageView = imageViews.get(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets no position. It is read when the tap happens, so it may be set
                // after the adapter is attached.
                onViewPagerClickItemListener.clickItem();
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setOnViewPagerClickItemListener(OnViewPagerClickItemListener onViewPagerClickItemListener) {
        this.onViewPagerClickItemListener = onViewPagerClickItemListener;
    }

    public interface OnViewPagerClickItemListener {
        void clickItem();
    }
}
