/*
 * Image carousel view: a ViewPager filled by BannerCycleViewPagerAdapter sits above a row of dot
 * indicators, and a Handler advances the pager one page every 6 seconds. setImageResources builds
 * the dots and the adapter; startImageCycle and pushImageCycle start and stop the timer, and a
 * touch pauses it until the finger lifts. The dot count is the image count divided by a stored
 * repeat factor, so a list holding the same images several times still shows one dot per distinct
 * image. The selected page maps to a dot by modulo.
 */
package dino.banch.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.ui.adapter.vp.BannerCycleViewPagerAdapter;
import dino.banch.utils.SPUtils;

import java.util.List;

/**
 * 自定义的切换图片轮播
 */
public class BannerCycleView extends LinearLayout {
    /**
     * Posts the auto-advance task on the thread that created the view, normally the main thread.
     */
    private Handler mHandler = new Handler();
    private LinearLayout llContainer;
    private ViewPager view_pager;
    private Context context;
    private int indicateCount;

    public BannerCycleView(Context context) {
        super(context);
    }

    public BannerCycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates the layout and looks up the child views;
        // setImageResources and the page listener rely on context and those views.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.banner_cycle_view, this);
        initViews();
    }

    private void initViews() {
        view_pager = (ViewPager) findViewById(R.id.banner_cycle_view_view_pager);
        llContainer = (LinearLayout) findViewById(R.id.banner_cycle_view_ll);
        TextView textView = (TextView) findViewById(R.id.banner_cycle_view_tv);
    }

    public void setImageResources(List<String> imgThumbList, List<String> imgTitleList, ImageCycleViewListener imageCycleViewListener) {
        // The stored factor tells how many times the image list is repeated; a missing value (-1)
        // or zero falls back to 1. Example: 12 thumbnails with factor 3 give 4 dots.
        int bannerCycleToMultiple = (int) SPUtils.get(context, "BannerCycleToMultiple", -1);
        if (bannerCycleToMultiple <= 0) {
            bannerCycleToMultiple = 1;
        }
        indicateCount = imgThumbList.size() / bannerCycleToMultiple;
        initSwitchIndicate();
        BannerCycleViewPagerAdapter bannerCycleViewPagerAdapter =
                new BannerCycleViewPagerAdapter(context, imgThumbList, imgTitleList, imageCycleViewListener);
        view_pager.setAdapter(bannerCycleViewPagerAdapter);
        // Each call appends a new set of dots to the container and adds another page listener;
        // neither is removed first.
        view_pager.addOnPageChangeListener(view_pagerChangeListener);
    }

    ViewPager.OnPageChangeListener view_pagerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            int childCount = llContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageView imageView = (ImageView) llContainer.getChildAt(i);
                // The page index wraps onto the dots by modulo. For example, with 4 dots, page 9
                // highlights dot 1, and pages 0, 4 and 8 highlight dot 0.
                if (index % indicateCount == i) {
                    imageView.setBackgroundResource(R.drawable.loginpage_indicator_select);
                } else {
                    imageView.setBackgroundResource(R.drawable.loginpage_indicator_normal);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * 绘制切换指示器
     */
    private void initSwitchIndicate() {
        ImageView[] tips = new ImageView[indicateCount];
        // Dot 0 starts selected to match the pager's initial page 0, and each dot gets a 5 px
        // margin on both sides.
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.loginpage_indicator_select);
            } else {
                tips[i].setBackgroundResource(R.drawable.loginpage_indicator_normal);
            }
            LayoutParams layoutParams = new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            llContainer.addView(imageView, layoutParams);
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(int position);
    }

    /**
     * 开始滚动图片，开启延迟任务
     */
    public void startImageCycle() {
        startImageTimerTask();
    }

    /**
     * 暂停滚动图片，停止延迟任务
     */
    public void pushImageCycle() {
        stopImageTimerTask();
    }

    /**
     * 触摸时暂停轮播，手指抬起后重新开始
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any event other than ACTION_UP, including ACTION_DOWN and ACTION_MOVE, cancels the
        // pending advance, and lifting the finger schedules a fresh 6 second delay. The event is
        // still passed on so the pager can scroll.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startImageTimerTask();
        } else {
            stopImageTimerTask();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 延迟任务，6秒换图
     */
    private Runnable mImageTimerTask = new Runnable() {

        @Override
        public void run() {
            // Moves one page forward and reschedules itself, so the pager keeps advancing every 6
            // seconds until stopped; the ViewPager clamps the target to the adapter's last page.
            view_pager.setCurrentItem(view_pager.getCurrentItem() + 1);
            startImageTimerTask();
        }
    };

    /**
     * 开始倒计时
     */
    private void startImageTimerTask() {
        // Removing the task first keeps at most one pending, so repeated starts never stack into
        // faster scrolling.
        stopImageTimerTask();
        mHandler.postDelayed(mImageTimerTask, 6000);
    }

    /**
     * 停止倒计时
     */
    private void stopImageTimerTask() {
        mHandler.removeCallbacks(mImageTimerTask);
    }
}
