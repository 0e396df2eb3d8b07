/*
 * Help page titled 重置密码帮助 that shows the reset_pwd_hint string resource in one text view.
 */
package dino.banch.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;

/**
 * 重置密码帮助页面
 *
 */
public class ResetPwdHintActivity extends BaseNormalToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_hint);
        initView();
    }

    private void initView() {
        TextView tv = (TextView) findViewById(R.id.reset_pwd_hint_tv);
        tv.setText(getResources().getString(R.string.reset_pwd_hint));
    }

    @Override
    protected String offerActivityTitle() {
        return "重置密码帮助";
    }
}
