/*
 * Runs the settings screen, where the user binds or changes a phone number, resets the trading
 * password, toggles a push icon, clears the cache, opens the about and download pages, and logs
 * out. initViews reads the logged-in account and the stored "MOBILE_BIND" value to decide which
 * rows and labels to show. onClick sends each row to another screen, a dialog or a local action.
 * An EventBus subscription, registered in onCreate and removed in onDestroy, updates the phone
 * label when a MobileBindEvent arrives. Logout clears JPush alias and tags and stored login data
 * before it returns to LoginActivity.
 */
package dino.banch.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.base.KKApplication;
import dino.banch.bean.event.MobileBindEvent;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.utils.DataCleanManagerUtils;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.constant.ConstantKey;
import dino.banch.zcore.constant.ConstantUrl;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseNormalToolBarActivity implements View.OnClickListener {

    /**
     * Starts true on every creation; the push row's click handler flips it and swaps the switch
     * icon to match.
     */
    private boolean pushSwitch = true;
    private ImageView iv_switch_push;
    private TextView tv_clear_cache_size;
    /**
     * Shared by the help and about-us cases, which each overwrite it just before they call
     * startActivity.
     */
    private Intent intent;
    /**
     * Kept as a field so the MobileBindEvent subscriber can rewrite the bound number shown under
     * the change-phone row.
     */
    private TextView tv_change_phone_des;

    @Override
    protected String offerActivityTitle() {
        return "设置中心";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registration comes before initViews and stays until onDestroy, so an event posted while
        // the screen is alive reaches the phone label.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        TextView tv_change_phone = (TextView) findViewById(R.id.setting_tv_change_phone);
        tv_change_phone_des = (TextView) findViewById(R.id.setting_tv_change_phone_des);
        TextView tv_reset_pwd_help = (TextView) findViewById(R.id.setting_tv_reset_pwd_help);
        TextView tv_reset_pwd = (TextView) findViewById(R.id.setting_tv_reset_pwd);
        TextView tv_push = (TextView) findViewById(R.id.setting_tv_push);
        iv_switch_push = (ImageView) findViewById(R.id.setting_iv_switch_push);
        TextView tv_clear = (TextView) findViewById(R.id.setting_tv_clear);
        tv_clear_cache_size = (TextView) findViewById(R.id.setting_tv_clear_cache_size);
        TextView tv_about_us = (TextView) findViewById(R.id.setting_tv_about_us);
        TextView tv_rq_code = (TextView) findViewById(R.id.setting_tv_rq_code);
        TextView tv_exit = (TextView) findViewById(R.id.setting_tv_exit);

        // Only pwdRank 0 changes the layout: the reset-password row is shown and the help row is
        // hidden. Any other value, including 1, keeps the visibility set in the layout XML.
        int pwdRank = instanceLonginAccount.pwdRank;
        if (1 != pwdRank) {
            if (0 == pwdRank) {
                tv_reset_pwd.setVisibility(View.VISIBLE);
                tv_reset_pwd_help.setVisibility(View.GONE);
            }
        }


        tv_reset_pwd_help.setOnClickListener(this);
        tv_reset_pwd.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        tv_about_us.setOnClickListener(this);
        tv_rq_code.setOnClickListener(this);
        tv_push.setOnClickListener(this);
        tv_exit.setOnClickListener(this);

        // If the size lookup throws, the trace is printed and the label keeps whatever text the
        // layout gave it.
        try {
            String totalCacheSize = DataCleanManagerUtils.getTotalCacheSize(this);
            tv_clear_cache_size.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mobileSp = "";
        // "MOBILE_BIND" holds "userid_mobile". For example, "42_5550100" splits into id "42" and
        // mobile "5550100", which is used only when "42" equals the current account's userid, so a
        // binding saved by another account is ignored.
        String mobileBind = (String) SPUtils.get(this, "MOBILE_BIND", "");
        if (!TextUtils.isEmpty(mobileBind)) {
            String[] s = mobileBind.split("_");
            if (s.length >= 2) {
                String id = s[0];
                String mobile = s[1];
                String userid = instanceLonginAccount.userid;
                if (userid.equals(id)) {
                    mobileSp = mobile;
                }
            }
        }
        // An empty result shows "未绑定" as the description. Otherwise the row title changes and the
        // description shows the stored number.
        if (TextUtils.isEmpty(mobileSp)) {
            mobileSp = "未绑定";
        } else {//绑定过 显示 更换手机号
            tv_change_phone.setText("更换手机号");
        }

        tv_change_phone_des.setText(mobileSp);
        tv_change_phone.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each case matches one clickable id registered in initViews. Ids with no case do nothing.
        switch (view.getId()) {
            case R.id.setting_tv_change_phone://更换手机号
                // Repeats the MOBILE_BIND parse from initViews at click time, so a binding saved
                // since the screen opened is picked up.
                String mobileSp = "";
                String mobileBind = (String) SPUtils.get(this, "MOBILE_BIND", "");
                if (!TextUtils.isEmpty(mobileBind)) {
                    String[] s = mobileBind.split("_");
                    if (s.length >= 2) {
                        String id = s[0];
                        String mobile = s[1];
                        String userid = instanceLonginAccount.userid;
                        if (userid.equals(id)) {
                            mobileSp = mobile;
                        }
                    }
                }
                // With no usable binding, ChangePhoneActivity gets the bind title and an empty
                // number. Otherwise it gets the change title and the current number.
                String changePhoneToolBarTitle, mobile = "";
                if (TextUtils.isEmpty(mobileSp)) {//绑定手机
                    changePhoneToolBarTitle = "绑定手机";
                } else {//更换手机号
                    changePhoneToolBarTitle = "修改手机号";
                    mobile = mobileSp;
                }
                ChangePhoneActivity.startChangePhoneActivity(SettingActivity.this, changePhoneToolBarTitle, mobile);
                break;
            case R.id.setting_tv_reset_pwd_help://重设交易密码 (帮助)
                intent = new Intent(SettingActivity.this, ResetPwdHintActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_tv_reset_pwd://重设交易密码 (设置)
                //绑定过手机号后 修改手机的同时可重置交易密码
                String mobileSp2 = "";
                // Reset needs a bound number for the current user. Each failed check below shows
                // the same "bind first" dialog and returns, so ResetPwdActivity is never started
                // without one.
                String mobileBind2 = (String) SPUtils.get(this, "MOBILE_BIND", "");
                Log.d("banc", "onClick: mobileSp " + mobileBind2);
                if (!TextUtils.isEmpty(mobileBind2)) {
                    // String.split drops trailing empty strings, so "42_" gives a single element
                    // and lands in the length-check else branch, not the empty-mobile branch.
                    String[] s = mobileBind2.split("_");
                    if (s.length >= 2) {
                        String id = s[0];
                        String mobile2 = s[1];
                        String userid = instanceLonginAccount.userid;
                        Log.d("banc", "onClick: mobileSp userid " + userid);
                        // Unlike the change-phone case, this check tests userid and id for empty
                        // before comparing them.
                        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(id) && userid.equals(id)) {
                            // This branch is reached by values such as "42__x", which splits into
                            // "42", "" and "x", leaving an empty second element.
                            if (!TextUtils.isEmpty(mobile2)) {
                                mobileSp2 = mobile2;
                            } else {
                                //提示 请绑定手机号
                                AlertDialog bindDialog = new AlertDialog.Builder(this).create();
                                bindDialog.setMessage("请先绑定手机号");
                                bindDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
                                bindDialog.setButton(AlertDialog.BUTTON_POSITIVE, "好的", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ChangePhoneActivity.startChangePhoneActivity(SettingActivity.this, "绑定手机", "");
                                    }
                                });
                                bindDialog.show();
                                return;
                            }
                        } else {
                            //提示 请绑定手机号
                            AlertDialog bindDialog = new AlertDialog.Builder(this).create();
                            bindDialog.setMessage("请先绑定手机号");
                            bindDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
                            bindDialog.setButton(AlertDialog.BUTTON_POSITIVE, "好的", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ChangePhoneActivity.startChangePhoneActivity(SettingActivity.this, "绑定手机", "");
                                }
                            });
                            bindDialog.show();
                            return;
                        }
                    } else {
                        //提示 请绑定手机号
                        AlertDialog bindDialog = new AlertDialog.Builder(this).create();
                        bindDialog.setMessage("请先绑定手机号");
                        bindDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
                        bindDialog.setButton(AlertDialog.BUTTON_POSITIVE, "好的", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ChangePhoneActivity.startChangePhoneActivity(SettingActivity.this, "绑定手机", "");
                            }
                        });
                        bindDialog.show();
                        return;
                    }
                } else {
                    //提示 请绑定手机号
                    AlertDialog bindDialog = new AlertDialog.Builder(this).create();
                    bindDialog.setMessage("请先绑定手机号");
                    bindDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
                    bindDialog.setButton(AlertDialog.BUTTON_POSITIVE, "好的", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ChangePhoneActivity.startChangePhoneActivity(SettingActivity.this, "绑定手机", "");
                        }
                    });
                    bindDialog.show();
                    return;
                }
                //跳转至修改交易密码
                ResetPwdActivity.startResetPwdActivity(SettingActivity.this, mobileSp2);
                break;
            case R.id.setting_tv_push://是否开启推送
                // pushSwitch only tracks the icon state. Nothing in this class passes it to the
                // push service or saves it, so it resets to true each time the activity is
                // created.
                if (!pushSwitch) {
                    iv_switch_push.setImageResource(R.drawable.icon_switch_gray);
                    pushSwitch = true;
                } else {
                    iv_switch_push.setImageResource(R.drawable.icon_switch_blue);
                    pushSwitch = false;
                }
                break;
            case R.id.setting_tv_clear://清除缓存
                // The delay below gives the clearing time to finish before the size is read again.
                // 600 ms is a fixed wait and does not check that clearing is complete.
                DataCleanManagerUtils.clearAllCache(SettingActivity.this);
                // The progress dialog field is created on the first clear and reused after that.
                if (null == customProgressDialog) {
                    customProgressDialog = new CustomProgressDialog(SettingActivity.this, false, null);
                }
                customProgressDialog.showDialog();
                // Posting through a view runs the Runnable on the main thread, so the TextView can
                // be updated directly.
                iv_switch_push.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String totalCacheSize = DataCleanManagerUtils.getTotalCacheSize(SettingActivity.this);
                            tv_clear_cache_size.setText(totalCacheSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog is dismissed and the toast shown even if reading the new size
                        // threw.
                        customProgressDialog.dismissDialog();
                        showToastShort(SettingActivity.this, "清除成功");
                    }
                }, 600);
                break;
            case R.id.setting_tv_about_us://关于板川
                intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_tv_rq_code://下载板川 二维码
                // Opens the download QR code page at the URL held in ConstantUrl, using an empty
                // title.
                CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(SettingActivity.this, "", ConstantUrl.getInstance().download_bc_code, true, "1");
                break;
            case R.id.setting_tv_exit://退出登录
                AlertDialog exitDialog = new AlertDialog.Builder(this).create();
                exitDialog.setTitle("退出");
                exitDialog.setMessage("确定要退出当前账号吗?");
                exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
                // The negative button gets a null listener, so it only closes the dialog.
                exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // JPush alias and tags are cleared first, while this activity is still a
                        // valid Context.
                        jPushDeleteAliasTag();
                        SPUtils.put(SettingActivity.this, "LoginJSONObject", "");
                        // Finishes every activity tracked by the application, which closes the
                        // app's back stack before LoginActivity opens.
                        List<Activity> activities = ((KKApplication) getApplication()).activityList;
                        for (int i = 0; i < activities.size(); i++) {
                            activities.get(i).finish();
                        }
                        Intent intent = new Intent();
                        intent.setClass(SettingActivity.this, LoginActivity.class);
                        // The stored login password is blanked along with the login JSON above, so
                        // LoginActivity starts without saved credentials.
                        SPUtils.put(SettingActivity.this, "LOGIN_PWD", "");
                        startActivity(intent);
                        finish();
                    }
                });
                exitDialog.show();
                // getButton returns a button only after show() has built the dialog, so this
                // recolouring has to follow show().
                exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.banchuan_blue));
                break;
        }
    }

    /**
     * 清除极光推送的别名和标签
     */
    private void jPushDeleteAliasTag() {
        // The stored sequence is set to -1 before the check, so it is reset even when no JPush
        // call is made.
        int sequence = ConstantKey.JPUSH_SEQUENCE_NUM;
        SPUtils.put(this, SPUtils.JPUSH_SEQUENCE, -1);
        // Only a positive sequence triggers the calls. Both the alias and the tag requests reuse
        // that same sequence number.
        if (sequence > 0) {
            try {
                JPushInterface.deleteAlias(this, sequence);
                JPushInterface.cleanTags(this, sequence);
                Log.d("banc", LOGTAG + " jPushDeleteAliasTag: 清除极光推送 别名 标签");
            } catch (NullPointerException e) {
                Log.d("banc", " jPushDeleteAliasTag: 清除极光推送 别名 标签 :  失败 。。。 " + e.toString());
            }
        }
    }

    /**
     * MAIN thread delivery is needed because the handler writes to a TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MobileBindEvent event) {
        //更改手机号成功后
        String mobile = event.mobile;
        // Only the label is updated. The MOBILE_BIND value that the click handlers read is not
        // written here.
        tv_change_phone_des.setText(mobile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered guard keeps unregister from being called on an instance that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
