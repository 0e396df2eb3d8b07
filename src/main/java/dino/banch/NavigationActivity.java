/*
 * Runs a swipeable first-run guide: four full-screen images are built once, paged by a ViewPager
 * whose adapter attaches and detaches those same views, with a row of dots showing the current
 * page. The page-change listener is the only writer of currentPosition, and the next button reads
 * it to decide whether to leave. The dot row is hidden on the final page, and only a click there
 * opens LoginActivity and closes the guide.
 */
package dino.banch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dino.banch.base.BaseCustomStatusBarActivity;
import dino.banch.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends BaseCustomStatusBarActivity {

    /**
     * Holds one dot per page, added in page order, so child index i corresponds to page i.
     */
    private LinearLayout ll_vp_indicate;
    /**
     * Stays -1 until the pager reports a page selection, so a click before any swipe is ignored.
     */
    private int currentPosition = -1;
    private List<ImageView> images;


    /**
     * 跳转
     */
    View.OnClickListener clickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With four images only index 3 passes; finish keeps Back on the login screen from
            // returning to this guide.
            if (currentPosition == imageResId.length - 1) {
                Log.d("ssss", "NavigationActivity--onCreate: 02--导航");
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

        }
    };
    /**
     * The length of this array sets the page count, the dot count and the index treated as the
     * last page.
     */
    private int[] imageResId = {R.drawable.navigation_guide1, R.drawable.navigation_guide2, R.drawable.navigation_guide3, R.drawable.navigation_guide4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        initViews();
    }


    private void initViews() {

        // 初始化4张需要左右切换的图片ImageView对象
        images = new ArrayList<>();
        // Each ImageView is created once here and the adapter reuses the same instance every time
        // its page comes back into range.
        for (int i = 0; i < imageResId.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(imageResId[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            images.add(imageView);
        }
        TextView tv_login_bt_next = (TextView) findViewById(R.id.navigation_bt_next);
        tv_login_bt_next.setOnClickListener(clickNext);

        ViewPager vp_next_view_pager = (ViewPager) findViewById(R.id.navigation_view_pager);

        // 初始化指示圆点的容器
        ll_vp_indicate = (LinearLayout) findViewById(R.id.navigation_ll_vp_indicate);

        // 当ViewPager 有了数据之后，初始化适配器
        vp_next_view_pager.setAdapter(new NavigationPagerAdapter());

        // 监听ViewPager的页面切换
        vp_next_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {


                Log.d("ssss", "onPageSelected------>" + position);
                // Saved for the next-button handler, which runs outside this listener.
                currentPosition = position;
                // On the final page the dots are hidden; swiping back to an earlier page shows
                // them again.
                if (position == imageResId.length - 1) {

                    ll_vp_indicate.setVisibility(View.GONE);

                } else {
                    ll_vp_indicate.setVisibility(View.VISIBLE);
                }
                // 更新指示圆点的选中状态
                int childCount = ll_vp_indicate.getChildCount();
                // Exactly one dot ends up with the selected background, the one whose index equals
                // the new position.
                for (int i = 0; i < childCount; i++) {

                    ImageView img = (ImageView) ll_vp_indicate.getChildAt(i);
                    if (position == i) {

                        img.setBackgroundResource(R.mipmap.loginpage_indicator_select);

                    } else {

                        img.setBackgroundResource(R.mipmap.loginpage_indicator_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 初始化切换下面的圆点
        initSwitchIndicate();
    }

    // 动态添加指示小圆点
    private void initSwitchIndicate() {


        // The array has one entry per image, so every page has a dot.
        ImageView[] indicators = new ImageView[imageResId.length];
        for (int i = 0; i < indicators.length; i++) {

            ImageView img = new ImageView(this);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            indicators[i] = img;

            // The first dot starts selected to match the pager's initial page 0.
            if (i == 0) {

                indicators[i].setBackgroundResource(R.mipmap.loginpage_indicator_select);

            } else {

                indicators[i].setBackgroundResource(R.mipmap.loginpage_indicator_normal);
            }
            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(vlp);
            // These margins are raw pixel values, so the spacing between dots varies with screen
            // density.
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            ll_vp_indicate.addView(img, lp);
        }

    }

    @Override
    protected void operationStatusBar() {
        invadeStatusBar();
    }


    /**
     * Serves the prebuilt images list rather than inflating new views per position.
     */
    class NavigationPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Plain identity comparison works because instantiateItem returns the page view itself
            // as its key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The view must be removed here because an Android view that still has a parent cannot
            // be added to another container when its page is instantiated again.
            container.removeView(images.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Adds the cached view for this position and returns it as the page key.
            container.addView(images.get(position));

            return images.get(position);
        }

    }
}
