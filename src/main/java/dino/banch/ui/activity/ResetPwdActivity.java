/*
 * Resets the account password using an SMS code sent to the phone number passed in the "phone"
 * extra. The send-code click checks that number and posts to sendSms. On success it hides the send
 * button and posts the runnable once a second; each tick messages the static SmsCodeHandler, which
 * counts down the static seconds and finally restores the button. The submit click runs
 * checkInput, which stores the trimmed code and new password that netUpdatePwd posts along with
 * the account token and userId. On status 0 it clears the saved login data, opens the login page
 * and finishes every activity the application has recorded.
 */
package dino.banch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.base.KKApplication;
import dino.banch.bean.SendSmsBean;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.utils.CheckUtils;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 重置密码
 *
 */
public class ResetPwdActivity extends BaseNormalToolBarActivity implements View.OnClickListener {

    /**
     * Set only by checkInput after every check passes; netUpdatePwd reads them, so checkInput must
     * succeed before each update request.
     */
    private String inputPwd;
    private String inputSmsCode;
    private EditText et_code, et_psd2, et_psd3;
    private ImageView iv_switch_pwd2, iv_switch_pwd3;
    /**
     * True means the field is masked, which matches the password input type initViews gives both
     * password fields at start.
     */
    private boolean pwdSwitch_t1 = true;
    private boolean pwdSwitch_t2 = true;
    private boolean pwdSwitch_t3 = true;
    /**
     * Countdown seconds, shared by every instance because it is static; reset to 90 when the
     * countdown reaches its last tick or the page is destroyed.
     */
    private static int countdownSeconds = 90;
    /**
     * Static so the static SmsCodeHandler can reach them; initViews overwrites them, so they point
     * at the views of the most recently created page.
     */
    private static TextView tv_send_code;
    private static TextView tv_code_byoyomi;
    /**
     * 从上个界面传递过来的手机号
     */
    private String intentPhone;
    /**
     * Receives one message per countdown tick; onDestroy sets it to null, which stops the runnable
     * from posting further ticks.
     */
    private SmsCodeHandler handler = new SmsCodeHandler();

    /**
     * 验证码倒计时，每秒通知一次handler
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (handler == null) return;
            Message message = new Message();
            // With countdownSeconds at 1 the handler restores the send button instead of decrementing, so 90
            // yields 89 visible steps before reset.
            if (countdownSeconds == 1) {
                message.what = 1;
            } else {
                message.what = 2;
            }
            handler.sendMessage(message);
            // No reschedule on the last tick, so the chain of delayed posts ends with the reset
            // message.
            if (countdownSeconds != 1) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A delayed run still pending after destroy finds the handler null and returns, so no tick
        // touches the views afterwards.
        if (handler != null) {
            handler = null;
        }
        // Reset because the counter is static and would otherwise carry a half-finished countdown
        // into the next opened page.
        countdownSeconds = 90;
    }

    @Override
    protected String offerActivityTitle() {
        return "重置密码";
    }

    /**
     * Puts the phone under the same "phone" key that initIntentData reads back.
     */
    public static void startResetPwdActivity(Context context, String phone) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        intentPhone = getIntent().getStringExtra("phone");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        initViews();
    }

    private void initViews() {
        TextView tv_phone = (TextView) findViewById(R.id.reset_pwd_tv_phone);
        et_code = (EditText) findViewById(R.id.reset_pwd_et_code);
        et_psd2 = (EditText) findViewById(R.id.reset_pwd_et_psd2);
        et_psd3 = (EditText) findViewById(R.id.reset_pwd_et_psd3);
        tv_send_code = (TextView) findViewById(R.id.reset_pwd_tv_send_code);
        tv_code_byoyomi = (TextView) findViewById(R.id.reset_pwd_tv_code_byoyomi);
        tv_send_code.setOnClickListener(this);

        iv_switch_pwd2 = (ImageView) findViewById(R.id.reset_pwd_iv_switch_pwd2);
        iv_switch_pwd3 = (ImageView) findViewById(R.id.reset_pwd_iv_switch_pwd3);
        iv_switch_pwd2.setOnClickListener(this);
        iv_switch_pwd3.setOnClickListener(this);

        //设置输入框中的类型为密码类型
        et_psd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_psd3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        TextView tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        tv_next.setText("提交");

        tv_phone.setText("已绑定手机号：".concat(intentPhone));
    }

    @Override
    public void onClick(View v) {
        // Routes the two eye icons, send-code and submit clicks; any other view id falls through
        // without action.
        switch (v.getId()) {
            case R.id.reset_pwd_iv_switch_pwd2:
                //点击输入框右边的眼睛图标，是否显示输入框中的内容
                if (!pwdSwitch_t2) {
                    iv_switch_pwd2.setImageResource(R.drawable.icon_switch_gray);
                    //设置输入框中的类型为密码类型
                    et_psd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdSwitch_t2 = true;
                } else {
                    iv_switch_pwd2.setImageResource(R.drawable.icon_switch_blue);
                    //设置输入框中的类型为纯文本
                    et_psd2.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwdSwitch_t2 = false;
                }
                break;
            case R.id.reset_pwd_iv_switch_pwd3:
                // Same toggle as the second password field, kept with its own flag so each field
                // can be shown or hidden separately.
                if (!pwdSwitch_t3) {
                    iv_switch_pwd3.setImageResource(R.drawable.icon_switch_gray);
                    et_psd3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdSwitch_t3 = true;
                } else {
                    iv_switch_pwd3.setImageResource(R.drawable.icon_switch_blue);
                    et_psd3.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwdSwitch_t3 = false;
                }
                break;
            case R.id.reset_pwd_tv_send_code:
                // The phone is validated before any request; on failure a dialog offers to bind a
                // phone instead.
                if (checkInputPhone()) {
                    netGetSmsCode();
                }
                break;
            case R.id.tv_next:
                if (checkInput()) {
                    netUpdatePwd();
                }
                break;
        }
    }

    /**
     * 网络请求更新密码
     */
    private void netUpdatePwd() {
        // Created lazily once and shared with the SMS request, so both requests show the same
        // progress dialog.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> params = new HashMap<>();
        // Token and userId come from the logged-in account held by the base class; mobile is the
        // number from the intent, not user input.
        params.put("token", instanceLonginAccount.token);
        params.put("userId", instanceLonginAccount.userid);
        params.put("mobile", intentPhone);
        params.put("smsCode", inputSmsCode);
        params.put("newPwd", inputPwd);

        new PostOkHttpClient("users/updatePwd.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String response) {
                SendSmsBean bean = new Gson().fromJson(response, SendSmsBean.class);
                // Status 0 is taken as success; for any other status this method leaves the page
                // unchanged.
                if (bean.status == 0) {
                    // Stored login JSON and password are emptied so the old credentials are not
                    // reused for an automatic login.
                    SPUtils.put(ResetPwdActivity.this, "LoginJSONObject", "");
                    SPUtils.put(ResetPwdActivity.this, "LOGIN_PWD", "");

                    Intent intent = new Intent();
                    intent.setClass(ResetPwdActivity.this, LoginActivity.class);
                    ResetPwdActivity.this.startActivity(intent);

                    //关闭修改密码前打开的所有activity
                    List<Activity> acts = ((KKApplication) ResetPwdActivity.this.getApplication()).allActivityList;
                    for (int i = 0; i < acts.size(); i++) {
                        Activity activity = acts.get(i);
                        activity.finish();
                    }
                }
            }
        });


    }

    /**
     * 检查输入是否正确
     *
     * @return true：输入正确，false：输入有问题
     */
    private boolean checkInput() {
        //手机号
        if (!this.checkInputPhone()) return false;

        //短信验证码
        String smsCode = this.et_code.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            this.showToastShort(this, "验证码不能为空");
            return false;
        } else if (smsCode.length() != 6) {
            this.showToastShort(this, "验证码格式不正确");
            return false;
        }

        // The code is stored before the password checks run, so this field can be updated even
        // when checkInput later returns false.
        this.inputSmsCode = smsCode;

        String pwd2 = this.et_psd2.getText().toString().trim();
        String pwd3 = this.et_psd3.getText().toString().trim();

        if (TextUtils.isEmpty(pwd2) || TextUtils.isEmpty(pwd3)) {
            this.showToastShort(this, "密码不能为空");
            return false;
        } else if (pwd2.length() < 6) {
            this.showToastShort(this, "密码长度最低6位");
            return false;
        } else if (!pwd2.equals(pwd3)) {
            this.showDialog(this, "两次密码不一致");
            return false;
        }

        this.inputPwd = pwd3;
        return true;
    }

    /**
     * 网络请求获取短信验证码
     */
    private void netGetSmsCode() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", instanceLonginAccount.token);
        params.put("mobile", intentPhone);
        new PostOkHttpClient("smsAction/sendSms.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String response) {
                SendSmsBean data = new Gson().fromJson(response, SendSmsBean.class);
                // The server message is shown, and the countdown starts after any successful
                // response, whatever data.status holds.
                ResetPwdActivity.this.showToastShort(ResetPwdActivity.this, data.msg);
                tv_code_byoyomi.setVisibility(View.VISIBLE);
                tv_send_code.setVisibility(View.GONE);
                // Clicking send again during a countdown is not possible because the send button
                // is hidden until reset. After onDestroy the handler is null and nothing counts down.
                if (handler != null) {
                    handler.postDelayed(runnable, 1000);
                }
            }
        });
    }

    /**
     * An empty number and a badly formatted number each get a dialog whose button opens
     * ChangePhoneActivity and finishes this page. The empty case passes an empty number; the
     * invalid case passes the current number to the next page.
     */
    private boolean checkInputPhone() {
        if (TextUtils.isEmpty(intentPhone)) {
            this.showDialog(this, "手机号不能为空")
                    .setButton(DialogInterface.BUTTON_POSITIVE, "去绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChangePhoneActivity.startChangePhoneActivity(ResetPwdActivity.this, "绑定手机", "");
                    ResetPwdActivity.this.finish();
                }
            });
            return false;
        } else if (!CheckUtils.checkPhoneNumber(intentPhone)) {
            this.showDialog(this, "手机号码格式不正确")
                    .setButton(DialogInterface.BUTTON_POSITIVE, "去绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChangePhoneActivity.startChangePhoneActivity(ResetPwdActivity.this, "绑定手机", intentPhone);
                    ResetPwdActivity.this.finish();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 处理验证码倒计时的静态内部类handler
     */
    private static class SmsCodeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdownSeconds = 90;
                    tv_code_byoyomi.setVisibility(View.GONE);
                    tv_send_code.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    countdownSeconds--;
                    tv_code_byoyomi.setText("倒计时" + countdownSeconds + "秒");
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
