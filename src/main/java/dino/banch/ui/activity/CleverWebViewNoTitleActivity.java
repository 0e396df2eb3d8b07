/*
 * Hosts a full-screen WebView that loads a URL taken from the launch intent, optionally adding the
 * logged-in user's codes, organisation id and a device identifier as query parameters. Page
 * navigation goes through shouldOverrideUrlLoading: links containing "zsbcaction" can act as
 * commands (close, trainsign, tel, richScan), and all other links are passed through
 * HttpToHttpsUtil and loaded in place. A file input in the page opens a photo dialog, and the
 * chosen or captured image is compressed with Luban before being handed back through the callback
 * held by mOpenFileWebChromeClient. Permission results and activity results continue work that was
 * started earlier, so each request stores its data in a field (callPhone, richScanCallBack,
 * cameraReturnFile) before it is made.
 */
package dino.banch.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import dino.banch.R;
import dino.banch.base.BaseCustomStatusBarActivity;
import dino.banch.base.KKApplication;
import dino.banch.bean.event.SingInTrainsignEvent;
import dino.banch.ui.view.SelectPhotoDialog;
import dino.banch.utils.FileUtils;
import dino.banch.utils.HttpToHttpsUtil;
import dino.banch.utils.MediaUtility;
import dino.banch.utils.PhoneParameterUtil;
import dino.banch.zcore.constant.ConstantUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 功能：无标题栏的浏览器
 */
public class CleverWebViewNoTitleActivity extends BaseCustomStatusBarActivity {

    /**
     * Request code for the camera and storage permissions asked before QR scanning; a granted
     * camera result opens CaptureActivity.
     */
    private static final int CAMERA_TWO_CODE = 5242;
    /**
     * Read from the intent; an empty or missing title hides the whole title bar in initTitleView.
     */
    private String bannerTitle;
    private String bannerUrl;
    private WebView view_webview;
    /**
     * "1" or empty means the user parameters are appended to bannerUrl; any other value loads the
     * URL unchanged.
     */
    private String needParam;
    /**
     * When true the URL is loaded exactly as given, and needParam is not consulted at all.
     */
    private boolean isNoAlter;
    /**
     * Name of the camera output file in the external storage root; openCamera and the
     * TAKE_PICTURE_CAMERA result rebuild the same path from it.
     */
    private static final String PICTURE_FILE = "temp.jpg";
    /**
     * Request code for READ_PHONE_STATE from onCreate; its result calls initViews, so WebView
     * setup waits until the user answers.
     */
    private static final int REQUEST_PERMISSIONS_READ = 5465;

    // 文件选择器标识
    public static final int REQUEST_FILE_PICKER = 1;

    /**
     * Request code for the permissions asked by the dialog's camera button; a grant opens the
     * camera, a denial answers the pending file chooser with null.
     */
    private static final int CAMERA_REQUEST_CODE = 5241;
    /**
     * Request code for the storage permission asked by the dialog's album button.
     */
    private static final int ALBUM_CODE = 5421;
    private SelectPhotoDialog selectPhotoDialog;
    /**
     * Number parsed from a tel command, kept so the permission result for request code 200 can
     * still dial it.
     */
    private String callPhone;
    /**
     * Name of the page function that receives a non-URL scan result; only names that pass
     * isCallbackName are stored here.
     */
    private String richScanCallBack;
    private static final int TAKE_PICTURE_CAMERA = 667;
    /**
     * Camera output file, set when a camera result arrives and deleted after a later compression
     * succeeds.
     */
    private File cameraReturnFile;

    /**
     * Title-bar back arrow: steps back in the WebView history and closes the page only when there
     * is no history left.
     */
    View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (view_webview != null && view_webview.canGoBack()) {
                view_webview.goBack();
            } else {
                finish();
            }
        }
    };


    /**
     * 打开一个无title栏的页面
     * - 用此方法可设置是否在后面拼接参数
     *
     * @param context    当前的Context
     * @param bannerUrl  需要加载的url数据
     * @param needParams 是否需要拼接参数，"1"或空时自动拼接，其他值使用原始链接
     */
    public static void startCleverWebViewNoTitleActivity(Context context, String bannerTitle, String bannerUrl, String needParams) {
        // Unlike the overload below, sets no isNoAlter extra (read as false) and adds no task
        // flag.
        Intent intent = new Intent();
        intent.setClass(context, CleverWebViewNoTitleActivity.class);
        intent.putExtra("bannerTitle", bannerTitle);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("needParam", needParams);
        context.startActivity(intent);
    }

    /**
     * 打开一个无title栏的页面
     *
     * @param context    当前的Context
     * @param bannerUrl  需要加载的url数据
     * @param isNoAlter  url是否不需要更改
     * @param needParams 是否需要拼接参数，"1"或空时自动拼接，其他值使用原始链接
     */
    public static void startCleverWebViewNoTitleActivity(Context context, String bannerTitle, String bannerUrl, boolean isNoAlter, String needParams) {
        Intent intent = new Intent();
        intent.setClass(context, CleverWebViewNoTitleActivity.class);
        intent.putExtra("bannerTitle", bannerTitle);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("isNoAlter", isNoAlter);
        intent.putExtra("needParam", needParams);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this page from a non-Activity context, such as
        // a service or receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clever_web_view_no_title);

        // Finishes every activity recorded in the application's jPushActivityList and then adds
        // this one, so earlier pages in that list close when this one opens.
        List<Activity> jPushActivityList = ((KKApplication) getApplication()).jPushActivityList;
        for (Activity activity : jPushActivityList) {
            activity.finish();
        }
        jPushActivityList.add(this);

        // Must run before initTitleView, which decides visibility from bannerTitle.
        initIntentData();
        initTitleView();
        // initViews runs here only when READ_PHONE_STATE is already granted; otherwise it runs
        // from onRequestPermissionsResult, and until then view_webview is null, which is why the
        // back handlers check it.
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        Log.d("banc", "onCreate: CleverWebViewNoTitleActivity checkSelfPermission " + checkSelfPermission);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_PERMISSIONS_READ);
        } else {
            initViews(PhoneParameterUtil.getIMSI(this));
        }
    }


    @Override
    protected void operationStatusBar() {
        invadeStatusBar();
    }


    private void initTitleView() {
        LinearLayout layout_title_ll = (LinearLayout) findViewById(R.id.layout_title_no_status_bar_ll_con);
        // No title means the bar is hidden so the page fills the screen; otherwise the back arrow
        // is shown and wired to clickBack.
        if (TextUtils.isEmpty(bannerTitle)) {
            layout_title_ll.setVisibility(View.GONE);
        } else {
            ImageView layout_title_iv_back = (ImageView) findViewById(R.id.layout_title_no_status_bar_iv_back);
            layout_title_iv_back.setVisibility(View.VISIBLE);
            layout_title_iv_back.setOnClickListener(clickBack);
            TextView layout_title_tv_name = (TextView) findViewById(R.id.layout_title_no_status_bar_tv_name);
            layout_title_tv_name.setText(bannerTitle);
        }
        setTitleHeight();
    }

    /**
     * 获取初步的数据
     */
    public void initIntentData() {
        Intent intent = getIntent();
        bannerTitle = intent.getStringExtra("bannerTitle");
        bannerUrl = intent.getStringExtra("bannerUrl");
        isNoAlter = intent.getBooleanExtra("isNoAlter", false);
        // Bundle.getString with a default returns "1" when the extra is absent or null, so callers
        // that pass no value get the user parameters appended.
        needParam = intent.getExtras().getString("needParam", "1");
        Log.d("banc", "---------needParam---->" + needParam);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(String imsi) {
        // Final so the anonymous chrome client below can update the bar.
        final ProgressBar progress_bar = (ProgressBar) findViewById(R.id.clever_web_view_no_title_progress_bar);
        view_webview = (WebView) findViewById(R.id.clever_web_view_no_title_webview);
        view_webview.setClickable(true);
        view_webview.getSettings().setUseWideViewPort(true);
        view_webview.getSettings().setSupportZoom(true);
        view_webview.getSettings().setBuiltInZoomControls(true);

        // JavaScript is required for the zsbcAction bridge and for the javascript: URL used to
        // return scan results.
        view_webview.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load come from the network rather than from stored copies.
        view_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        view_webview.getSettings().setDefaultTextEncodingName("gb2312");
        view_webview.getSettings().setSaveFormData(true);
        view_webview.getSettings().setDomStorageEnabled(true);
        view_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        view_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view_webview.getSettings().setAppCacheEnabled(true);
        view_webview.getSettings().setLoadWithOverviewMode(true);
        view_webview.getSettings().setDatabaseEnabled(true);
        // Exposes JavaScriptObject to pages as window.zsbcAction; only its @JavascriptInterface
        // method loadURL is callable from script.
        view_webview.addJavascriptInterface(new JavaScriptObject(this), "zsbcAction");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+, compatibility mode lets an HTTPS page load some HTTP sub-resources.
            view_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        view_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("banc", "shouldOverrideUrlLoading: url-- " + url);
                //拦截url
                if (url.contains("zsbcaction")) {
                    String[] split = url.split("://");
                    if (split != null && split.length >= 2) {
                        String action = split[split.length - 1];
                        if ("close".equals(action)) {
                            finish();
                            return true;
                        } else if ("trainsign".equals(action)) {
                            // Posts SingInTrainsignEvent so subscribers elsewhere learn that
                            // signing finished, then closes this page.
                            EventBus.getDefault().post(new SingInTrainsignEvent());
                            finish();
                            return true;
                        } else if (action.contains("tel")) {
                            split = action.split(":");
                            if (split != null && split.length >= 2) {
                                callPhone = split[split.length - 1];
                                // Above API 22 CALL_PHONE is a runtime permission, so dialing
                                // waits for request code 200 in onRequestPermissionsResult; older
                                // versions grant it at install and dial at once.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    CleverWebViewNoTitleActivity.this.requestPermissions(perms, 200);
                                } else {
                                    callPhone(callPhone);
                                }
                            }
                            return true;
                        } else if (action.contains("richScan")) {
                            split = action.split("=");
                            if (split != null && split.length >= 2) {
                                String callback = split[1];
                                if (!TextUtils.isEmpty(callback) && isCallbackName(callback)) {
                                    richScanCallBack = callback;
                                    jsRequestOpenTwoCode();
                                }
                                return true;
                            }
                        }
                    }
                }
                // Every URL not consumed above, including zsbcaction links that match no command,
                // is rewritten and loaded in this WebView. Returning true stops the WebView from
                // also loading the original URL.
                url = HttpToHttpsUtil.httpToHttps(url);
                view.loadUrl(url);
                return true;
            }
        });

        // Replaces the field's default client with one that also drives the progress bar. The
        // file-chooser code reads mOpenFileWebChromeClient, so it must refer to the client
        // actually installed.
        view_webview.setWebChromeClient(mOpenFileWebChromeClient = new OpenFileWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides; any lower value shows it again, so a new navigation brings
                // it back.
                if (progress == 100) {
                    progress_bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progress_bar.getVisibility()) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                    progress_bar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });

        String loadUrl = null;
        // 是否不做任何改变直接加载
        if (isNoAlter) {
            loadUrl = bannerUrl;
        } else if (needParam.equals("1") || needParam.equals("")) {
            // 是否需要拼接数据
            // 判断loadUrl 如果访问的时候带了？就用&如果没带就用？
            if (bannerUrl.contains("?")) {
                loadUrl = bannerUrl.concat("&");
            } else {
                loadUrl = bannerUrl.concat("?");
            }
            // usercode=(用户id)&schoolId=（组织ID）
            if (TextUtils.isEmpty(instanceLonginAccount.userid)) {
                anewInstanceLonginAccountData();
            }
            // A refused or unavailable IMSI arrives empty, so openId falls back to pkOrg and
            // usercode joined by "-", e.g. "org1" and "u9" give "org1-u9".
            if (TextUtils.isEmpty(imsi)) {
                imsi = instanceLonginAccount.pkOrg.concat("-").concat(instanceLonginAccount.usercode);
            }
            // Each value is sent under two names (usercode/code, userid/userId, schoolId/orgId),
            // and openId always comes last.
            String userParams = new StringBuffer().append("usercode=").append(instanceLonginAccount.usercode).append("&userid=").append(instanceLonginAccount.userid).append("&userId=").
                    append(instanceLonginAccount.userid).append("&code=").append(instanceLonginAccount.usercode).append("&schoolId=").append(instanceLonginAccount.pkOrg).append("&orgId=").
                    append(instanceLonginAccount.pkOrg).append("&openId=").append(imsi).toString();
            // 对参数进行拼接
            loadUrl = loadUrl.concat(userParams);
        } else {
            // 既不改变又不拼接
            loadUrl = bannerUrl;
        }
        Log.d("banc", "initViews: webView  loadUrl " + loadUrl);
        // The start URL goes through the same HTTP-to-HTTPS rewrite as in-page navigation.
        loadUrl = HttpToHttpsUtil.httpToHttps(loadUrl);
        view_webview.loadUrl(loadUrl);
        view_webview.setWebChromeClient(mOpenFileWebChromeClient);
    }

    /**
     * Accepts a dotted chain of JavaScript identifiers such as "onScan", "$cb" or "app.onScan",
     * and rejects "1a", "a..b" and anything with spaces, quotes or parentheses, so the name can be
     * placed directly before "(" in a javascript: URL.
     */
    private static boolean isCallbackName(String name) {
        return name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    private void jsRequestOpenTwoCode() {
        // On API 23+ the scanner waits for the CAMERA_TWO_CODE result and opens only if the camera
        // permission, the first entry, is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_TWO_CODE);
        } else {
            openTwoCode();
        }
    }

    private void openTwoCode() {
        Intent intent = new Intent(CleverWebViewNoTitleActivity.this, CaptureActivity.class);
        // The scanner's result comes back to onActivityResult under REQUEST_CODE_CAPTURE.
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    /**
     * Requested with code 200 by the tel command on API 23+.
     */
    private String[] perms = new String[]{Manifest.permission.CALL_PHONE};

    private void callPhone(String callPhone) {
        // ACTION_DIAL only opens the dialer with the number filled in. Nothing happens if
        // CALL_PHONE is not granted.
        if (TextUtils.isEmpty(callPhone)) {
            showToastShort(this, "电话号码为空");
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + callPhone);
            intent.setData(data);
            startActivity(intent);
        }
    }


    /**
     * 当按下手机返回按钮的时候网页返回上一页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key moves back through page history first; with no history, the
        // default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && view_webview != null && view_webview.canGoBack()) {
            view_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Object bound as "zsbcAction" in initViews; mContxt is used only to show toasts.
     */
    class JavaScriptObject {
        Context mContxt;

        public JavaScriptObject(Context context) {
            this.mContxt = context;
        }

        @JavascriptInterface
        public void loadURL(String url) {
            Log.d("banc", "loadURL: CleverWebViewNoTitleActivity -- " + url);
            // Only logs and shows the received URL; nothing is loaded.
            showToastShort(mContxt, "55555555555" + url);
        }
    }

    /**
     * Builds a new dialog each time the page opens a file chooser. Because it is not cancelable,
     * the back key cannot dismiss it, and the pending chooser callback is answered through one of
     * its buttons or the permission and activity results that follow.
     */
    public void popupDialog() {
        selectPhotoDialog = new SelectPhotoDialog() {
            @Override
            protected void clickAlbum() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CleverWebViewNoTitleActivity.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            ALBUM_CODE);
                } else {
                    openAlbum();
                }
                dialogDismiss();
            }

            @Override
            protected void clickLook() {

            }

            @Override
            protected void clickCamera() {
                // 版本判断，Android6.0对动态权限有新的要求
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CleverWebViewNoTitleActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            CAMERA_REQUEST_CODE);
                } else {
                    openCamera();
                }
                dialogDismiss();
            }

            @Override
            public View.OnClickListener clickCancel() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Answers the page's pending chooser with null before closing, so a later
                        // file input can open the chooser again.
                        cancelFilePathCallback();
                        selectPhotoDialog.dialogDismiss();
                    }
                };
            }
        };
        selectPhotoDialog.instanceDialog(this);
        selectPhotoDialog.goneLookButton();
        selectPhotoDialog.alertDialog.setCancelable(false);
    }

    private void openAlbum() {
        // The selector's result arrives under REQUEST_FILE_PICKER, and onActivityResult reads it
        // as the ImageSelectorUtils.SELECT_RESULT path list.
        ImageSelectorUtils.openPhoto(this, REQUEST_FILE_PICKER, true, 0);
    }

    /**
     * WebView expects each chooser callback to be answered once; this sends null to whichever one
     * is pending, legacy first, and clears it so it is not answered twice.
     */
    private void cancelFilePathCallback() {
        if (mOpenFileWebChromeClient.mFilePathCallback != null) {
            mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
            mOpenFileWebChromeClient.mFilePathCallback = null;
        } else if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
            mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
        // thumbnail; the Uri for the file comes from FileUtils.getUriForFile.
        File tempFile = new File(Environment.getExternalStorageDirectory(), PICTURE_FILE);
        Uri uri = FileUtils.getUriForFile(this, tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PICTURE_CAMERA);
    }

    /**
     * Default client, replaced in initViews by the one that is actually installed on the WebView.
     */
    public OpenFileWebChromeClient mOpenFileWebChromeClient = new OpenFileWebChromeClient(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which the platform delivers when a request is interrupted, skips
        // every branch, including the initViews call for READ_PHONE_STATE.
        if (grantResults != null && grantResults.length != 0) {
            boolean granted = false;
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    // The camera opens only when both camera and storage are granted; otherwise
                    // the pending chooser gets null.
                    granted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        openCamera();
                    } else {
                        cancelFilePathCallback();
                    }
                    break;
                case ALBUM_CODE:
                    granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        openAlbum();
                    } else {
                        cancelFilePathCallback();
                    }
                    break;
                case REQUEST_PERMISSIONS_READ:
                    // A refusal still sets up the WebView, with an empty IMSI that initViews
                    // replaces by the org-code fallback.
                    String imsi = "";
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        imsi = PhoneParameterUtil.getIMSI(this);
                    }
                    initViews(imsi);
                    break;
                // Result of the CALL_PHONE request made by the tel command.
                case 200:
                    granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        callPhone(callPhone);
                    } else {
                        showToastShort(CleverWebViewNoTitleActivity.this, "没有权限操作这个请求");
                    }
                    break;
                // A denied camera permission leaves the scan unstarted and tells the page nothing.
                case CAMERA_TWO_CODE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openTwoCode();
                    }
                    break;
            }
        }
    }


    private final int REQUEST_CODE_CAPTURE = 554;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // REQUEST_FILE_PICKER serves two paths: the legacy chooser, whose single Uri comes
            // from data.getData(), and the image selector used on 5.0+, whose result is a path
            // list.
            case REQUEST_FILE_PICKER:
                if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                    // A cancelled pick or missing data gives the legacy callback null; otherwise
                    // the content Uri is turned into a file path by MediaUtility and sent as a
                    // file Uri.
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                            : data.getData();
                    if (result != null) {
                        String path = MediaUtility.getPath(getApplicationContext(), result);
                        Uri uri = Uri.fromFile(new File(path));
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
                    } else {
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                    }
                }
                if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                    // No data means nothing was picked; both callbacks are answered or cleared so
                    // a later file input can open the chooser again.
                    if (data == null) {
                        Log.d("banc", "onActivityResult: 未选择图片 ");
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                        mOpenFileWebChromeClient.mFilePathCallback = null;
                        mOpenFileWebChromeClient.mFilePathCallbacks = null;
                        return;
                    }
                    ArrayList<String> returnData = data.getStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT);
                    // Only the first selected path is used, and it is compressed before delivery;
                    // zipBitmapPhoto answers and clears the callbacks.
                    if (returnData != null && returnData.size() > 0) {
                        String photoName = returnData.get(0);
                        File originalFile = new File(photoName);
                        zipBitmapPhoto(originalFile);
                    } else {
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                        mOpenFileWebChromeClient.mFilePathCallback = null;
                        mOpenFileWebChromeClient.mFilePathCallbacks = null;
                    }
                }
                break;
            case REQUEST_CODE_CAPTURE:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // result_type 1 means the scanner decoded a value; 2 means decoding failed,
                    // which is only logged.
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        if (!TextUtils.isEmpty(result)) {
                            Log.d("banc", "shouldOverrideUrlLoading: 扫码成功 CleverWebViewNoTitleActivity richScanCallBack " + richScanCallBack + "  result " + result);
                            // Text containing "http" opens in CleverWebViewActivity, and isOutside
                            // is true when its host differs from baseOrg's host.
                            if (result.contains("http")) {
                                // 用户参数只拼接给本校服务器的链接
                                boolean isOutside = !Uri.parse(ConstantUrl.getInstance().baseOrg).getHost().equals(Uri.parse(result).getHost());
                                CleverWebViewActivity.startCleverWebViewActivity(this, "", result, isOutside, "1");
                            } else {
                                // 扫码内容作为 JS 字符串字面量传入，避免被当作脚本执行
                                view_webview.loadUrl("javascript:" + richScanCallBack + "(" + JSONObject.quote(result) + ")");
                            }
                        }
                    } else if (bundle.getInt("result_type") == 2) {
                        Log.d("banc", "onActivityResult: 解析二维码失败-t02");
                    }
                }
                break;
            case TAKE_PICTURE_CAMERA:
                if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                    // Same path openCamera gave the camera; a cancelled shot or a missing file
                    // answers the chooser with null.
                    cameraReturnFile = new File(Environment.getExternalStorageDirectory() + "/" + PICTURE_FILE);
                    if (resultCode == RESULT_OK && cameraReturnFile.exists()) {
                        zipBitmapPhoto(cameraReturnFile);
                    } else {
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                        mOpenFileWebChromeClient.mFilePathCallback = null;
                        mOpenFileWebChromeClient.mFilePathCallbacks = null;
                    }
                }
                break;
        }
    }

    /**
     * 压缩图片
     */
    private void zipBitmapPhoto(File originalFile) {
        // Luban compresses on its own thread and reports through this listener; ignoreBy(100)
        // leaves images under 100 KB uncompressed. The result goes to mFilePathCallbacks, the 5.0+
        // callback, which both callers check first.
        Luban.with(this).load(originalFile).ignoreBy(100).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // Deletes the camera's temp capture once a compressed copy exists, because only
                // the copy is sent to the page.
                if (cameraReturnFile != null && cameraReturnFile.exists()) {
                    cameraReturnFile.delete();
                }
                Uri uri = Uri.fromFile(file);
                mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
                Log.d("banc", "onSuccess: uri " + uri);
                mOpenFileWebChromeClient.mFilePathCallback = null;
                mOpenFileWebChromeClient.mFilePathCallbacks = null;
            }

            @Override
            public void onError(Throwable e) {
                // A failed compression answers the pending chooser with null so the page is not
                // left waiting.
                cancelFilePathCallback();
            }
        }).launch();
    }

    /**
     * Holds whichever file-chooser callback the WebView last supplied; the activity answers and
     * clears it from the cancel, permission, activity-result and compression paths.
     */
    class OpenFileWebChromeClient extends WebChromeClient {
        Activity mContext;
        public ValueCallback<Uri[]> mFilePathCallbacks;// 5.0+
        public ValueCallback<Uri> mFilePathCallback;// 5.0以下

        public OpenFileWebChromeClient(Activity context) {
            mContext = context;
        }

        // 低版本系统通过隐藏的 openFileChooser 回调选择文件
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            mFilePathCallback = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        /**
         * Same as the one-argument form; acceptType is not used.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            mFilePathCallback = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        /**
         * Same as the one-argument form; acceptType and capture are not used.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            mFilePathCallback = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }


        // For Android 5.0
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The return value of super is ignored. Returning true tells the WebView that this
            // code will answer filePathCallback, which the photo dialog and its follow-up results
            // then do.
            super.onShowFileChooser(webView, filePathCallback,
                    fileChooserParams);
            mFilePathCallbacks = filePathCallback;
            popupDialog();
            return true;
        }

    }
}
