/*
 * Shows images from a list of URLs in a full-screen ViewPager, with a caption and a row of dot
 * indicators that follow the current page, and closes when an image is tapped. initIntentData
 * reads the URL list, a parallel list of names used as page titles, and the starting page.
 * initViews then loads each URL into an ImageView with Glide, builds the pager adapter and the
 * dots, and selects the start page. onPageSelected is the one place that updates the title and the
 * dots, both for swipes and for the first page.
 */
package dino.banch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dino.banch.R;
import dino.banch.base.BaseCustomStatusBarActivity;
import dino.banch.ui.adapter.vp.ImageViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图界面
 */
public class BigPhotoActivity extends BaseCustomStatusBarActivity {
    /**
     * Page titles. onPageSelected indexes this list by page, so it needs at least as many entries
     * as urlList.
     */
    private ArrayList<String> nameList;
    private LinearLayout ll_vp_indicate;
    private List<ImageView> imageViews;
    private TextView tv_title;

    //viewpager显示的网址图片
    private List<String> urlList;
    /**
     * Page shown first; it defaults to 0 when the extra is absent.
     */
    private int currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo);

        initIntentData();
        initViews();
    }

    @Override
    protected void operationStatusBar() {
        invadeStatusBar();
    }

    /**
     * Both lists are sent as string array list extras under the keys read back in initIntentData.
     */
    public static void statyBigPhotoActivity(Context context, ArrayList<String> intent_urls, ArrayList<String> intent_names, int intent_currentItem) {
        Intent intent = new Intent(context, BigPhotoActivity.class);
        intent.putStringArrayListExtra("urlList", intent_urls);
        intent.putStringArrayListExtra("nameList", intent_names);
        intent.putExtra("currentItem", intent_currentItem);
        context.startActivity(intent);
    }

    public void initIntentData() {
        Intent intent = getIntent();
        nameList = intent.getStringArrayListExtra("nameList");
        urlList = intent.getStringArrayListExtra("urlList");
        currentItem = intent.getIntExtra("currentItem", 0);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The caption is taken from nameList at the same index as the page.
            tv_title.setText(nameList.get(position));

            int childCount = ll_vp_indicate.getChildCount();
            // Only the dot whose index equals the page gets the selected drawable; every other dot
            // is reset to the normal drawable.
            for (int i = 0; i < childCount; i++) {
                ImageView imageView = (ImageView) ll_vp_indicate.getChildAt(i);
                if (position == i) {
                    imageView.setBackgroundResource(R.drawable.loginpage_indicator_select);
                } else {
                    imageView.setBackgroundResource(R.drawable.loginpage_indicator_normal);
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void initViews() {
        ViewPager big_photo_view_pager = (ViewPager) findViewById(R.id.big_photo_view_pager);
        tv_title = (TextView) findViewById(R.id.big_photo_tv_title);

        //根据网络链接设置viewpager
        imageViews = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            Log.d("banc", "initViews: urlList i " + urlList.get(i));
            ImageView imageView = new ImageView(this);
            // Glide loads each image asynchronously into its view, and icon_login_bg is shown if a
            // load fails.
            Glide.with(this).load(urlList.get(i))
                    .error(R.drawable.icon_login_bg)
                    .into(imageView);
            imageViews.add(imageView);
        }

        ImageViewPagerAdapter imageViewPagerAdapter = new ImageViewPagerAdapter(this, imageViews);
        big_photo_view_pager.setAdapter(imageViewPagerAdapter);

        //根据图片数量，创建对应的指示器标志判断是否显示
        ll_vp_indicate = (LinearLayout) findViewById(R.id.big_photo_ll_vp_indicate);
        //判断是否需要隐藏
        if (urlList == null || urlList.size() != 1) {
            initSwitchIndicate();
        } else {
            ll_vp_indicate.setVisibility(View.GONE);
        }

        //viewpager中图片点击事件
        imageViewPagerAdapter.setOnViewPagerClickItemListener(new ImageViewPagerAdapter.OnViewPagerClickItemListener() {
            @Override
            public void clickItem() {
                // Tapping any image closes the viewer.
                finish();
            }
        });

        //viewpager滑动事件
        big_photo_view_pager.addOnPageChangeListener(onPageChangeListener);
        // The change listener is attached first so the title and indicator follow later pages. A new
        // ViewPager does not report a selection of page 0, so the start page is applied once here.
        big_photo_view_pager.setCurrentItem(currentItem);
        // Reading getCurrentItem uses the page the pager actually settled on, not the raw intent
        // value.
        onPageChangeListener.onPageSelected(big_photo_view_pager.getCurrentItem());
    }

    /**
     * Creates one dot per image and marks the first as selected. initViews then calls
     * onPageSelected, which moves the mark: with three images and currentItem 2, the dot at index
     * 2 ends up selected.
     */
    private void initSwitchIndicate() {
        // 创建一个imageView组，包含一底图
        ImageView[] imageViews_view_pager_indicate = new ImageView[imageViews.size()];
        for (int i = 0; i < imageViews_view_pager_indicate.length; i++) {
            ImageView imageView = new ImageView(this);
            //设置imageView的拉伸方式
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews_view_pager_indicate[i] = imageView;
            //添加到界面上,设置默认图片
            if (i == 0) {
                imageViews_view_pager_indicate[i].setBackgroundResource(R.drawable.loginpage_indicator_select);
            } else {
                imageViews_view_pager_indicate[i].setBackgroundResource(R.drawable.loginpage_indicator_normal);
            }
            //为了控制每幅图片的默认边距
            LinearLayout.LayoutParams layoutParams_LL = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // These margins are raw pixels, not dp, so the dot spacing changes with screen
            // density.
            layoutParams_LL.leftMargin = 8;
            layoutParams_LL.rightMargin = 8;

            ll_vp_indicate.addView(imageView, layoutParams_LL);
        }
    }

}
