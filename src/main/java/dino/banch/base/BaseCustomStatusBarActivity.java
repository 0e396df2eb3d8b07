/*
 * Lets a subclass choose its status bar style. onCreate calls operationStatusBar right after the
 * parent setup, and the subclass calls invadeStatusBar or removeStatusBar from there. After
 * invadeStatusBar the content starts under the bar, so setTitleHeight sizes a spacer view to the
 * bar height once the layout is in place.
 */
package dino.banch.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import dino.banch.R;
import dino.banch.utils.SizeUtils;

/**
 * 自己处理状态栏的activity: 子类在 operationStatusBar 中选择沉浸或全屏
 */
public abstract class BaseCustomStatusBarActivity extends FatherActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operationStatusBar();
    }

    /**
     * 处理状态栏, 在 onCreate 中 setContentView 之前调用
     */
    protected abstract void operationStatusBar();

    /**
     * 沉浸式: 透明状态栏, 内容延伸到状态栏下面
     */
    protected void invadeStatusBar() {
        Window window = getWindow();
        // The translucent flag must be off and DRAWS_SYSTEM_BAR_BACKGROUNDS must be on, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LAYOUT_STABLE keeps
        // the insets steady when the bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 全屏, 不显示状态栏
     */
    protected void removeStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 把布局顶部的占位 layout_state_tv_tv_title 设为状态栏的高度
     */
    protected void setTitleHeight() {
        // Needs setContentView first and a layout that contains this id; otherwise findViewById
        // returns null and the next line throws.
        View stateView = findViewById(R.id.layout_state_tv_tv_title);
        ViewGroup.LayoutParams layoutParams = stateView.getLayoutParams();
        layoutParams.height = SizeUtils.getStatusBarHeight(this);
        stateView.setLayoutParams(layoutParams);
    }
}
