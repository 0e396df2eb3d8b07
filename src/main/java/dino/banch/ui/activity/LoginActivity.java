/*
 * Runs the login screen. On creation it restores the protocol-agreement flag and the saved account
 * name from SPUtils, then fetches the school list and applies the first school; that school's
 * domain becomes the base URL in the ConstantUrl singleton and in prefs. A school picked in
 * SchoolListActivity returns through onActivityResult and replaces it. Tapping login needs the
 * protocol image's Boolean tag to be true, then requests READ_PHONE_STATE and, granted or not,
 * validates the input and posts the credentials. A reply holding "data" fills
 * instanceLonginAccount, saves the account details and opens MainActivity.
 */
package dino.banch.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.account.LonginAccountData;
import dino.banch.base.BaseCustomStatusBarActivity;
import dino.banch.bean.LoginListBean;
import dino.banch.bean.SchoolBean;
import dino.banch.ui.MainActivity;
import dino.banch.ui.parse.LoginJSONParse;
import dino.banch.ui.parse.SelectSchoolJSONParse;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.ui.view.PicassoCircleTransform;
import dino.banch.utils.PhoneParameterUtil;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;
import dino.banch.zcore.PostOkHttpNoBaseClient;
import dino.banch.zcore.constant.ConstantUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseCustomStatusBarActivity implements View.OnClickListener {
	private EditText et_user;
	private MaterialEditText et_psd;
	private String inputUserCode;
	private String inputUserPwd;
	private ImageView iv_switch_pwd;
	/**
	 * True means the password is masked; the switch-icon click flips this together with the input
	 * type and the icon.
	 */
	private boolean pwdSwitch = true;
	private ImageView iv_icon;
	private TextView title_tv_name;
	private TextView tv_function;
	private JSONArray data;
	/**
	 * Holds the raw school-list response once a fetch has yielded at least one school; it is
	 * handed to SchoolListActivity and, while non-empty, stops later fetch failures from showing
	 * the error dialog.
	 */
	private String schoolData;
	/**
	 * onActivityResult applies a returned school only when both the request code and the result
	 * code equal these values.
	 */
	private static final int REQUEST_CODE_SCHOOL_LIST = 869;
	private static final int RESULE_CODE_SCHOOL_LIST = 868;
	private CustomProgressDialog customProgressDialog;
	private ImageView iv_protocol;
	private ImageView iv_greet_new;
	/**
	 * Set from the current school in showTextViewFunction; the greeting image opens it only when
	 * it is non-empty.
	 */
	private String greetingUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@Override
	protected void operationStatusBar() {
		invadeStatusBar();
	}

	private void initViews() {
		setTitleHeight();

		iv_protocol = (ImageView) findViewById(R.id.login_iv_protocol);
		// The stored flag sets both the starting image and the Boolean tag; the tag is what the
		// login and toggle clicks read, so it must be set here before any click can happen.
		Boolean agreeProtocol = (Boolean) SPUtils.get(this, "CHECK_PROTOCOL", false);
		if (agreeProtocol) {
			iv_protocol.setImageDrawable(getResources().getDrawable(R.mipmap.icon_checked_side_xiaofeng));
			iv_protocol.setTag(true);
		} else {
			iv_protocol.setTag(false);
			iv_protocol.setImageDrawable(getResources().getDrawable(R.mipmap.icon_check_side_xiaofeng));
		}

		LinearLayout login_ll_protocol_con = (LinearLayout) findViewById(R.id.login_ll_protocol_con);
		TextView login_tv_protocol = (TextView) findViewById(R.id.login_tv_protocol);
		login_ll_protocol_con.setOnClickListener(this);
		login_tv_protocol.setOnClickListener(this);


		iv_icon = (ImageView) findViewById(R.id.login_iv_icon);
		iv_greet_new = (ImageView) findViewById(R.id.login_iv_greet_new);
		iv_greet_new.setOnClickListener(this);
		title_tv_name = (TextView) findViewById(R.id.fragment_title_tv_name);
		tv_function = (TextView) findViewById(R.id.fragment_title_tv_function);

		title_tv_name.setText("登录");
		et_user = (EditText) findViewById(R.id.login_et_user);
		et_psd = (MaterialEditText) findViewById(R.id.login_et_psd);
		iv_switch_pwd = (ImageView) findViewById(R.id.login_iv_switch_pwd);
		TextView tv_login = (TextView) findViewById(R.id.login_tv_next_login);
		et_psd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		iv_switch_pwd.setOnClickListener(this);

		tv_login.setText("登 录");
		tv_login.setOnClickListener(this);
		String defaultUser = "";
		String defaultPwd = "";
		// Both fields are prefilled, but a successful login stores LOGIN_PWD as empty, so after
		// that only the account name comes back.
		String loginName = (String) SPUtils.get(this, "LOGIN_NAME", defaultUser);
		String loginPwd = (String) SPUtils.get(this, "LOGIN_PWD", defaultPwd);
		et_user.setText(loginName);
		et_psd.setText(loginPwd);

		// Runs on every creation; its success fills in the title, icon, greeting image and base
		// URL.
		selectSchool();

	}

	/**
	 * The first call shows the switch text and registers its listener, and the GONE check keeps
	 * that to one time. A non-empty domain d gives baseOrg d and baseUrl d followed by
	 * "school-interf/", and both are persisted. An empty domain keeps the previous base URL while
	 * the name, icon and greeting still change.
	 */
	private void showTextViewFunction(SchoolBean schoolBean) {

		if (tv_function.getVisibility() == View.GONE) {
			tv_function.setText("切换");
			tv_function.setVisibility(View.VISIBLE);
			tv_function.setTextColor(getResources().getColor(R.color.banchuan_blue));
			tv_function.setOnClickListener(this);
		}

		if (!TextUtils.isEmpty(schoolBean.domain)) {
			ConstantUrl.getInstance().baseOrg = schoolBean.domain;
			ConstantUrl.getInstance().baseUrl = schoolBean.domain.concat("school-interf/");
			SPUtils.put(this, "SP_BASE_URL", ConstantUrl.getInstance().baseUrl);
			SPUtils.put(this, "SP_BASE_ORG", ConstantUrl.getInstance().baseOrg);
			Log.d("banc", "initViews: ConstantUrl.getInstance().baseUrl put put put " + ConstantUrl.getInstance().baseUrl);
			Log.d("banc", "initViews: ConstantUrl.getInstance().baseOrg put put put " + ConstantUrl.getInstance().baseOrg);
		}

		title_tv_name.setText(schoolBean.name);
		String icon = schoolBean.icon;
		// An empty icon is swapped for a non-empty string so the load still runs and, on failure,
		// shows the error drawable.
		if (TextUtils.isEmpty(icon)) {
			icon = "icon";
		}
		Picasso.with(LoginActivity.this).load(icon).
				transform(new PicassoCircleTransform()).
				placeholder(R.mipmap.icon_logo_sun_shool).
				error(R.mipmap.icon_logo_sun_shool).
				into(iv_icon);

		Log.d("banc", "showTextViewFunction: " + schoolBean.toString());

		String greeting = schoolBean.greeting;
		this.greetingUrl = schoolBean.greetingUrl;
		// The greeting image appears only when greeting is non-empty and not "0".
		if (TextUtils.isEmpty(greeting) ||"0".equals(greeting)) {
			iv_greet_new.setVisibility(View.GONE);
		} else {
			iv_greet_new.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Posts empty params to the full baseSchoolUrl and applies only the first school in the parsed
	 * list. The progress dialog is created once and reused by the login request.
	 */
	private void selectSchool() {
		String url = ConstantUrl.getInstance().baseSchoolUrl;

		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(LoginActivity.this, false, null);
		}

		Map<String, Object> params = new HashMap<String, Object>();
		// Nothing is called on the client after construction; results arrive only through the
		// callback methods.
		PostOkHttpNoBaseClient client = new PostOkHttpNoBaseClient(url, params,
				new GetOkHttpCallback(LoginActivity.this, customProgressDialog) {
					@Override
					protected void onGetResponseSuccess(String response) {
						Log.d("banc", "========学校列表=========" + response);
						List<SchoolBean> schoolBeen = new SelectSchoolJSONParse().parseJSONObjectToBean(response);
						if (schoolBeen != null && schoolBeen.size() > 0) {
							SchoolBean schoolBean = schoolBeen.get(0);
							showTextViewFunction(schoolBean);
							// Stored only after parsing yields a school, so a response with an
							// empty list still counts as no data when a later failure happens.
							schoolData = response;
						}
					}

					@Override
					protected void onGetResponseFailure() {
						// The dialog appears only if no school list has ever loaded; a failure
						// after an earlier success stays silent.
						if (TextUtils.isEmpty(schoolData)) {
							showNetworkErrorDialog();
						}
					}
				}
		);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fragment_title_tv_function:
				SchoolListActivity.startSchoolListActivity(this, schoolData);
				break;
			case R.id.login_iv_switch_pwd:
				// Masked state switches to plain TYPE_CLASS_TEXT with the blue icon; plain
				// switches back to the password variation with the gray icon.
				if (!pwdSwitch)
				{
					iv_switch_pwd.setImageResource(R.drawable.icon_switch_gray);
					et_psd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pwdSwitch = true;
				}
				else
				{
					iv_switch_pwd.setImageResource(R.drawable.icon_switch_blue);
					et_psd.setInputType(InputType.TYPE_CLASS_TEXT);
					pwdSwitch = false;
				}
				break;
			case R.id.login_tv_next_login:
				// The tag always holds a Boolean set in initViews or by the toggle, so this cast
				// is valid; an unticked box stops before any permission request.
				boolean protocolCheck = (boolean) iv_protocol.getTag();
				if (!protocolCheck) {
					showToastShort(this, "需阅读并同意用户协议");
					return;
				}
				// Persisting true makes the next launch start with the box ticked.
				SPUtils.put(this, "CHECK_PROTOCOL", protocolCheck);
				check_read_phone_stateToImsi();

				break;
			case R.id.login_ll_protocol_con:
				// Flips the image and the tag together; the new state is saved only when login is
				// tapped, so unticking alone is not persisted.
				if ((Boolean) iv_protocol.getTag()) {
					iv_protocol.setImageDrawable(getResources().getDrawable(R.mipmap.icon_check_side_xiaofeng));
					iv_protocol.setTag(false);
				} else {
					iv_protocol.setImageDrawable(getResources().getDrawable(R.mipmap.icon_checked_side_xiaofeng));
					iv_protocol.setTag(true);
				}

				break;
			case R.id.login_tv_protocol:
				// The protocol page is a fixed host plus the html5_protocol path taken from
				// ConstantUrl.
				String url = "https://www.app-service.example/".concat(ConstantUrl.getInstance().html5_protocol);

				CleverWebViewActivity.startCleverWebViewActivity(this, "tit", url, true,"1");
				break;
			case R.id.login_iv_greet_new:
				if (!TextUtils.isEmpty(greetingUrl)) {
					CleverWebViewActivity.startCleverWebViewActivity(this, "", greetingUrl, true, "1");
				}
				break;
		}
	}

	/**
	 * The shared loginIoError flag prevents stacked dialogs. It is set before the dialog shows and
	 * cleared on dismiss. The dialog cannot be cancelled, so tapping retry is the only exit, and
	 * retry starts selectSchool again.
	 */
	private void showNetworkErrorDialog() {
		if (instanceLonginAccount.loginIoError) {
			return;
		}
		instanceLonginAccount.loginIoError = true;
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("网络错误");
		dialog.setCancelable(false);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "重试",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which){
						selectSchool();
					}
				});
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				instanceLonginAccount.loginIoError = false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The domain is written here without an emptiness check, then written again inside
		// showTextViewFunction when it is non-empty.
		if (requestCode == REQUEST_CODE_SCHOOL_LIST && resultCode == RESULE_CODE_SCHOOL_LIST) {
			SchoolBean schoolBean = data.getParcelableExtra("schoolBean");

			ConstantUrl.getInstance().baseOrg = schoolBean.domain;
			ConstantUrl.getInstance().baseUrl = schoolBean.domain.concat("school-interf/");
			SPUtils.put(this, "SP_BASE_URL", ConstantUrl.getInstance().baseUrl);
			SPUtils.put(this, "SP_BASE_ORG", ConstantUrl.getInstance().baseOrg);

			Log.d("banc", "initViews: ConstantUrl.getInstance().baseUrl put put put onActivityResult " + ConstantUrl.getInstance().baseUrl);
			Log.d("banc", "initViews: ConstantUrl.getInstance().baseOrg put put put onActivityResult " + ConstantUrl.getInstance().baseOrg);

			showTextViewFunction(schoolBean);
			Log.d("banc", "onActivityResult: schoolBean " + schoolBean.toString());
		}
	}

	private static final int REQUEST_PERMISSIONS_READ = 5465;

	/**
	 * Without the permission, the flow continues in onRequestPermissionsResult; with it, login
	 * proceeds at once.
	 */
	private void check_read_phone_stateToImsi() {
		//动态申请读取手机状态权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS_READ);
		} else {
			//已有权限
			loginNext();

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// An empty result array ends the flow, and the user must tap login again.
		if (grantResults == null || grantResults.length == 0) return;
		switch (requestCode) {
			case REQUEST_PERMISSIONS_READ:
				// imsi 为可选参数，未授权也继续登录
				loginNext();
				break;
		}
	}

	/**
	 * Returns before showing anything when the input is invalid. progressDlg is local to this call
	 * and dismissed in the success, exception and failure callbacks; customProgressDialog is also
	 * passed to the callback.
	 */
	private void loginNext() {
		if (!checkInput()) return;

		final ProgressDialog progressDlg = new ProgressDialog(LoginActivity.this);
		progressDlg.setMessage("加载中");
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setCancelable(false);
		progressDlg.show();

		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(LoginActivity.this, false, null);
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userCode", inputUserCode);
		params.put("userPwd", inputUserPwd);

		params.put("appType", "Android");
		params.put("equip", "equip");

		// The IMSI is cached and sent only when it is non-empty, but the account's imei field
		// receives it even when it is empty.
		String imsi = PhoneParameterUtil.getIMSI(this);
		if (!TextUtils.isEmpty(imsi)) {
			SPUtils.put(this, "ANDROID_DEVICES_IMSI", imsi);
			params.put("imsi", imsi);
		}
		LonginAccountData.getInstance().imei = imsi;
		params.put("appVersion", "appVersion");
		// The path here is relative, unlike the school-list request, which used a full URL from
		// ConstantUrl.
		PostOkHttpClient client = new PostOkHttpClient("appAction/login.jhtml", params,
				new GetOkHttpCallback(LoginActivity.this, customProgressDialog) {
					@Override
					protected void onGetResponseSuccess(String response) {
						progressDlg.dismiss();
						LoginJSONParse loginjp = new LoginJSONParse();
						try {
							JSONObject object = new JSONObject(response);
							// A reply without "data" only dismisses the dialog, leaving the user
							// on this screen with no message.
							if (object.has("data")) {
								JSONObject data = object.getJSONObject("data");
								// The parser fills instanceLonginAccount, so userid is ready for
								// the binding key below.
								LoginListBean loginListBean = loginjp.parseJSONObjectToBean(data, instanceLonginAccount);

								SPUtils.put(LoginActivity.this, "LoginJSONObject", data);

								// The binding is stored as userid, an underscore, then the mobile
								// number; userid "u7" and mobile "555" give "u7_555".
								if (1 == loginListBean.mobileBind) {
									String mobile = loginListBean.mobile;
									if (!TextUtils.isEmpty(mobile)) {
										SPUtils.put(LoginActivity.this, "MOBILE_BIND", instanceLonginAccount.userid.concat("_").concat(mobile));
									}
								}

								SPUtils.put(LoginActivity.this, "LOGIN_NAME", inputUserCode);
								// The password is cleared so the next prefill has an empty
								// password field.
								SPUtils.put(LoginActivity.this, "LOGIN_PWD", "");

								String icon = loginListBean.icon;
								if (!TextUtils.isEmpty(icon)) {
									SPUtils.put(LoginActivity.this, "USER_ICON", icon);
								}
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this, MainActivity.class);
								startActivity(intent);
								// finish removes the login screen, so back from MainActivity does
								// not return here.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
						}
					}

					@Override
					public void onGetResponseException() {
						super.onGetResponseException();
						Log.d("banc", "onGetResponseException: LoginActivity progressDlg.dismiss ");
						progressDlg.dismiss();
					}

					@Override
					protected void onGetResponseFailure() {
						super.onGetResponseFailure();
						progressDlg.dismiss();
					}
				}
		);
	}

	/**
	 * Both fields are trimmed, so whitespace-only input counts as empty. The account is checked
	 * first, so when both fields are empty only the account message shows. The fields are assigned
	 * only for values that pass.
	 */
	private boolean checkInput() {
		String userCode = et_user.getText().toString().trim();
		if (TextUtils.isEmpty(userCode)) {
			showToastShort(this, "账号不能为空");
			return false;
		} else {
			inputUserCode = userCode;
		}
		String userPwd = et_psd.getText().toString().trim();
		if (TextUtils.isEmpty(userPwd)) {
			showToastShort(this, "密码不能为空");
			return false;
		} else {
			inputUserPwd = userPwd;
		}

		return true;
	}
}
