/*
 * Builds the profile tab. It shows the logged-in user's name and, when one was saved, a round
 * avatar. The settings entry opens SettingActivity, after first putting the main activity into the
 * application-wide activity list.
 */
package dino.banch.ui.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.base.KKApplication;
import dino.banch.ui.activity.SettingActivity;
import dino.banch.ui.fragment.base.BaseMainFragment;
import dino.banch.ui.view.PicassoCircleTransform;
import dino.banch.utils.SPUtils;

import java.util.List;

/**
 * ///////////////////////////////////////////////////////////////////////////
 * 我的  RadioButton: user name, icon and the settings entry
 * ///////////////////////////////////////////////////////////////////////////
 */
public class FragmentT5 extends BaseMainFragment implements View.OnClickListener {

    @Override
    protected String offerFragmentTitle() {
        return "我的";
    }

    @Override
    protected View onCompFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_t5, container, false);
        ImageView iv_icon = inflate.findViewById(R.id.fragment_t5_iv_icon);
        TextView tv_name = inflate.findViewById(R.id.fragment_t5_tv_name);
        TextView tv_setting = inflate.findViewById(R.id.fragment_t5_tv_setting);

        // An empty userid is taken to mean the account object is not filled, so
        // anewInstanceLonginAccountData runs before username is read.
        if (TextUtils.isEmpty(mMainActivity.instanceLonginAccount.userid)) {
            mMainActivity.anewInstanceLonginAccountData();
        }
        tv_name.setText(mMainActivity.instanceLonginAccount.username);

        // 头像: stored by LoginActivity as "USER_ICON"; without one the layout's icon stays
        String icon = (String) SPUtils.get(mMainActivity, "USER_ICON", "");
        if (!TextUtils.isEmpty(icon)) {
            // PicassoCircleTransform crops the image to a circle, and ic_launcher_round shows
            // while the image loads and when the load fails.
            Picasso.with(mMainActivity).load(icon).transform(new PicassoCircleTransform())
                    .placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).into(iv_icon);
        }
        tv_setting.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_t5_tv_setting:
                // Registered once, so that logging out in settings finishes the main screen too
                List<Activity> activityList = ((KKApplication) mMainActivity.getApplication()).activityList;
                // Example: opening settings three times still leaves a single entry for the main
                // activity.
                if (!activityList.contains(mMainActivity)) {
                    activityList.add(mMainActivity);
                }
                startActivity(new Intent(mMainActivity, SettingActivity.class));
                break;
        }
    }
}
