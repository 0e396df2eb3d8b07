/*
 * Wraps each subclass layout in a shared toolbar frame. The overridden setContentView inflates the
 * subclass layout into the content area, then calls initIntentData and offerActivityTitle in that
 * order, so a title can depend on intent data. The back arrow finishes the activity.
 */
package dino.banch.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dino.banch.R;

/**
 * 带返回键和标题栏的activity: 子类的布局放在标题栏下面
 */
public abstract class BaseNormalToolBarActivity extends FatherActivity {

    private TextView tv_title;

    /**
     * 子类布局装进 activity_base_normal_tool_bar 的内容区; 先取intent数据, 再取标题
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base_normal_tool_bar);
        FrameLayout fl_content = (FrameLayout) findViewById(R.id.base_tool_bar_fl_content);
        // attachToRoot true adds the inflated view to fl_content directly.
        LayoutInflater.from(this).inflate(layoutResID, fl_content, true);

        initIntentData();
        tv_title = (TextView) findViewById(R.id.base_tool_bar_tv_title);
        tv_title.setText(offerActivityTitle());
        findViewById(R.id.base_tool_bar_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 读取intent中的数据, 需要的子类覆盖
     */
    public void initIntentData() {
    }

    /**
     * 标题栏的标题
     */
    protected abstract String offerActivityTitle();

    protected void changeActivityTitle(String title) {
        // Works only after setContentView has run, because that is where tv_title is set.
        tv_title.setText(title);
    }
}
