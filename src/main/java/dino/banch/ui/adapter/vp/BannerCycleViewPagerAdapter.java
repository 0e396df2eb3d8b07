/*
 * Pages banner images for a cycling carousel. getCount reports Integer.MAX_VALUE so the pager can
 * scroll practically without end, and each page maps back into the URL list by remainder. Each
 * page is a new ImageView loaded by Picasso. A tap reports the image index to the
 * ImageCycleViewListener, and destroyItem removes the view so pages do not pile up in the
 * container.
 */
package dino.banch.ui.adapter.vp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.ui.view.BannerCycleView;

import java.util.List;

/**
 * 轮播图的adapter: 页数不设上限, 第 position 页显示第 position % size 张图
 */
public class BannerCycleViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> imgThumbList;
    private BannerCycleView.ImageCycleViewListener imageCycleViewListener;

    /**
     * imgTitleList 不用于显示 (调用者传入的是标题列表)
     */
    public BannerCycleViewPagerAdapter(Context context, List<String> imgThumbList, List<String> imgTitleList,
                                       BannerCycleView.ImageCycleViewListener imageCycleViewListener) {
        this.context = context;
        this.imgThumbList = imgThumbList;
        this.imageCycleViewListener = imageCycleViewListener;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 images, page 7 shows index 7 % 3 = 1. An empty list makes this a
        // division by zero, so at least one URL is needed.
        final int index = position % imgThumbList.size();
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.with(context).load(imgThumbList.get(index)).error(R.mipmap.banner_error).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCycleViewListener.onImageClick(index);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
