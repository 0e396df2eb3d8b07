/*
 * Lets a signed-in user bind a new phone number: the user enters a number, requests an SMS code,
 * then submits the number with the code. A valid number enables a send-code request; a successful
 * response hides the send button and starts a once-a-second countdown. The static SmsCodeHandler
 * updates the countdown label through static view fields until the send button returns. A
 * successful bind stores the user id and number in SPUtils, posts a MobileBindEvent and closes the
 * screen. initViews reads mobile, so initIntentData must already have filled it when onCreate
 * runs.
 */
package dino.banch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.bean.SendSmsBean;
import dino.banch.bean.event.MobileBindEvent;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.utils.CheckUtils;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 更换手机号界面
 */
public class ChangePhoneActivity extends BaseNormalToolBarActivity implements View.OnClickListener {

    /**
     * Shared by every instance and reset to 90 when the countdown reaches 1 or the screen is
     * destroyed.
     */
    private static int countdownSeconds = 90;
    /**
     * Both extras come from startChangePhoneActivity under the keys "title" and "mobile".
     */
    private String activitytitle;
    private String mobile;
    private EditText et_phone_number;
    private EditText et_code;
    /**
     * These two views are static so the static SmsCodeHandler can reach them; each new screen
     * overwrites them with its own views.
     */
    private static TextView tv_send_code;
    private static TextView tv_code_byoyomi;
    /**
     * Set only by checkInputPhone after the number passes validation; netGetSmsCode and
     * netBindMobile send this value, not the live field text.
     */
    private String inputPhoneNumber;
    private String inputSmsCode;

    /**
     * Ticks once a second: each run posts one message, then reschedules itself until countdownSeconds is 1.
     * With countdownSeconds at 90 the label shows 89 down to 1, then the send button returns.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // onDestroy nulls the handler, so a tick that fires after the screen closes does
            // nothing.
            if (handler == null) return;
            Message message = new Message();
            // Message code 1 makes the handler restore the send button; code 2 makes it decrement
            // the counter and relabel.
            if (countdownSeconds == 1) {
                message.what = 1;
            } else {
                message.what = 2;
            }
            handler.sendMessage(message);
            // The check reads the counter before the queued message decrements it. When the
            // counter is 2, a code-2 message is sent and another tick is scheduled. The handler
            // lowers the counter to 1, so the next run sends code 1 and stops.
            if (countdownSeconds != 1) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Created on the thread that builds the activity, so messages and delayed runnables run on
     * that thread's looper.
     */
    private SmsCodeHandler handler = new SmsCodeHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initViews();
    }

    /**
     * The extra keys here must match the ones read in initIntentData.
     */
    public static void startChangePhoneActivity(Context context, String activitytitle, String mobile) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putExtra("title", activitytitle);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        activitytitle = intent.getStringExtra("title");
        mobile = intent.getStringExtra("mobile");
    }

    @Override
    protected String offerActivityTitle() {
        return activitytitle;
    }

    private void initViews() {
        // The old number is shown only when the caller passed a non-empty one.
        if (!TextUtils.isEmpty(mobile)) {
            TextView tv_old_phone = (TextView) findViewById(R.id.change_phone_tv_old_phone);
            tv_old_phone.setVisibility(View.VISIBLE);
            tv_old_phone.setText("原手机号：" + mobile);
        }
        //下一步
        TextView tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setText("确认");
        tv_next.setOnClickListener(this);
        //手机号
        et_phone_number = (EditText) findViewById(R.id.change_phone_et_phone_number);
        // Numeric input keeps non-digits out of the keyboard; CheckUtils still decides whether the
        // format is valid.
        et_phone_number.setInputType(InputType.TYPE_CLASS_NUMBER);
        //验证码
        et_code = (EditText) findViewById(R.id.change_phone_et_code);
        et_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        //发送验证码
        tv_send_code = (TextView) findViewById(R.id.change_phone_tv_send_code);
        tv_send_code.setOnClickListener(this);
        //倒计时
        tv_code_byoyomi = (TextView) findViewById(R.id.change_phone_tv_code_byoyomi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_phone_tv_send_code:
                // Validation also stores inputPhoneNumber, which the SMS request sends.
                if (checkInputPhone()) {
                    //发送验证码
                    netGetSmsCode();
                }
                break;
            case R.id.tv_next:
                // checkInput re-reads the phone field, so the number bound is whatever is typed
                // now, which may differ from the number the code was sent to.
                if (checkInput()) {
                    //绑定手机
                    netBindMobile();
                }
                break;
        }
    }

    /**
     * 绑定手机
     */
    private void netBindMobile() {
        // One progress dialog is created lazily and reused by both requests.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", instanceLonginAccount.token);
        params.put("userId", instanceLonginAccount.userid);
        params.put("mobile", inputPhoneNumber);
        params.put("smsCode", inputSmsCode);
        new PostOkHttpClient("users/mobileBind.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String json) {
                //解析json
                Gson gson = new Gson();
                SendSmsBean sendSmsBean = gson.fromJson(json, SendSmsBean.class);
                // Only status 0 counts as success; with any other status this method shows nothing
                // and the screen stays open.
                if (sendSmsBean.status == 0) {
                    if (!TextUtils.isEmpty(inputPhoneNumber)) {
                        // The stored value joins the user id and the number with an underscore,
                        // e.g. user "42" and number "13812345678" give "42_13812345678".
                        SPUtils.put(ChangePhoneActivity.this, "MOBILE_BIND", instanceLonginAccount.userid.concat("_").concat(inputPhoneNumber));
                        EventBus.getDefault().post(new MobileBindEvent(inputPhoneNumber));
                    }
                    showToastShort(ChangePhoneActivity.this, sendSmsBean.msg);
                    finish();
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void netGetSmsCode() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", instanceLonginAccount.token);
        params.put("mobile", inputPhoneNumber);
        new PostOkHttpClient("smsAction/sendSms.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String json) {
                //解析json
                Gson gson = new Gson();
                SendSmsBean sendSmsBean = gson.fromJson(json, SendSmsBean.class);
                // The toast and the countdown start whatever the response status is, as long as
                // this success callback runs.
                String msg = sendSmsBean.msg;
                showToastShort(ChangePhoneActivity.this, msg);
                tv_code_byoyomi.setVisibility(View.VISIBLE);
                tv_send_code.setVisibility(View.GONE);
                // After onDestroy the handler is null and nothing counts down.
                if (handler != null) {
                    handler.postDelayed(runnable, 1000);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field is what stops the runnable; already-posted messages and callbacks
        // stay in the handler's queue. The next screen counts down from 90 again.
        handler = null;
        countdownSeconds = 90;
    }

    /**
     * 验证码倒计时
     */
    private static class SmsCodeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Resetting to 90 here means the next successful send starts a full countdown.
                    countdownSeconds = 90;
                    tv_code_byoyomi.setVisibility(View.GONE);
                    tv_send_code.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    // The counter is decremented before the label is set, so the first tick after
                    // 90 shows 89.
                    --countdownSeconds;
                    tv_code_byoyomi.setText("倒计时" + countdownSeconds + "秒");
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * A dialog with only a message and no buttons; it is used for a badly formatted phone number.
     */
    private void showDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(message);
        dialog.show();
    }

    private boolean checkInputPhone() {
        String phoneNumber = et_phone_number.getText().toString().trim();
        // An empty number gets a toast and a bad format gets a dialog; in both cases
        // inputPhoneNumber keeps its previous value.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToastShort(this, "手机号不能为空");
            return false;
        } else {
            if (CheckUtils.checkPhoneNumber(phoneNumber)) {
                inputPhoneNumber = phoneNumber;
                return true;
            } else {
                showDialog("手机号码格式不正确");
                return false;
            }
        }
    }

    private boolean checkInput() {
        if (!checkInputPhone()) {
            return false;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToastShort(this, "验证码不能为空");
            return false;
        } else {
            // The code must be exactly 6 characters after trimming; only the numeric input type
            // limits it to digits.
            if (code.length() != 6) {
                showToastShort(this, "验证码格式不正确");
                return false;
            }
            inputSmsCode = code;
            return true;
        }
    }
}
