/*
 * Launch screen that first checks a stored first-start flag: on the very first run it sets the
 * flag and hands off to the navigation guide, otherwise it shows a full-screen image with a
 * skippable countdown. The countdown's tick and a tap on the countdown text both call
 * nextActivity, which runs only once and picks MainActivity or LoginActivity from the saved login
 * JSON and the saved server-mode value. The timer is cancelled on leaving and again on destroy.
 */
package dino.banch;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dino.banch.base.BaseCustomStatusBarActivity;
import dino.banch.ui.MainActivity;
import dino.banch.ui.activity.LoginActivity;
import dino.banch.ui.parse.LoginJSONParse;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.constant.ConstantUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class SparkleActivity extends BaseCustomStatusBarActivity implements View.OnClickListener {
    private final int SPLASH_DISPLAY_LENGHT = 800;

    private TextView tv_count_down;
    private boolean hasStarted;
    private CountDownTimer countDownTimer;
    /**
     * With a 4300 ms total and a 980 ms step, whole seconds left go 4, 3, 2, 1 across the ticks,
     * so the label shows 3, 2, 1 and the fourth tick navigates.
     */
    private long countDoenInterval = 980;
    private long millisInFuture = 4300;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sparkle);
        ImageView iv_sparkle_bg= (ImageView)findViewById(R.id.sparkle_iv_sparkle_bg);
        tv_count_down= (TextView)findViewById(R.id.sparkle_tv_count_down);
        tv_count_down.setOnClickListener(this);
        // A missing key reads as false, which marks the first launch.
        boolean isFirstIn= (boolean) SPUtils.get(this,"FIRST_START",false);
        if(!isFirstIn){
            // The flag is written before leaving so the next launch takes the countdown branch.
            SPUtils.put(this,"FIRST_START",true);
            Intent intent = new Intent();
            intent.setClass(this, NavigationActivity.class);
            startActivity(intent);
            finish();

        }else{
            iv_sparkle_bg.setBackground(getResources().getDrawable(R.mipmap.sparkle_advertising_overall));

            tv_count_down.setVisibility(View.VISIBLE);
            tv_count_down.setText("3"+"  "+"跳过");
            countDownTimer=new CountDownTimer(millisInFuture, countDoenInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so about 1360 ms left gives 1, the tick that
                    // triggers navigation instead of showing 0.
                    int time= (int) (millisUntilFinished/1000);
                    if(time==1){
                        nextActivity();
                    }else{
                        tv_count_down.setText(String.valueOf(time-1)+"  "+"跳过");
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from calling nextActivity after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 跳转到首页 或者跳转到登录界面
     */
    private void nextActivity() {

        // The timer is cancelled before the guard, so a tap also stops any further ticks.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // A tap and a tick can both arrive, and this flag lets only the first one start a screen.
        if (hasStarted) {
            return;
        }
        hasStarted = true;
        Log.d("banc", "run: cmsContent/groupList.jhtml SparkleActivity ");
        // 判断是否为修改修改了服务器地址，如果修改回到登录界面重新登录
        int isTestUrl= ConstantUrl.getInstance().isTest;
        int isTest = (int) SPUtils.get(this, "IS_TEST_URL",0);
        String loginJson= (String)(SPUtils.get(this, "LoginJSONObject","")) ;
        Log.d("banc", "run:  SPUtils.get  LoginJSONObject stored " + !TextUtils.isEmpty(loginJson));
        if (TextUtils.isEmpty(loginJson)) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }else if(isTest != 0 && isTest != isTestUrl) {
            SPUtils.put(this, "LoginJSONObject", "");
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            try {
                JSONObject loginJsonObject = new JSONObject(loginJson);
                // Fills instanceLonginAccount from the saved JSON before MainActivity opens;
                // malformed JSON falls through to the login screen instead.
                new LoginJSONParse().parseJSONObjectToBean(loginJsonObject,instanceLonginAccount);
                Intent mainIntent = new Intent();
                mainIntent.setClass(this, MainActivity.class);
                startActivity(mainIntent);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("banc", "SparkleActivity--run: "+e.toString());
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }
        }
        // Stored on every branch, so the next launch compares against the current server mode.
        SPUtils.put(this,"IS_TEST_URL",isTestUrl);
        finish();
    }


    @Override
    protected void operationStatusBar() {
        removeStatusBar();
    }

    @Override
    public void onClick(View v) {
       if(v.getId()==R.id.sparkle_tv_count_down){
           nextActivity();
       }
    }
}
