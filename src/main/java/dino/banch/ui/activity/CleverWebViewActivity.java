/*
 * Shows a web page whose URL comes from the launching Intent, optionally with account parameters
 * appended, and links page actions to native features. onCreate reads the extras and builds the
 * title bar. It then either calls initViews at once or asks for READ_PHONE_STATE and calls
 * initViews from onRequestPermissionsResult, so the WebView is not set up until that answer
 * arrives. Links containing "zsbcaction" close the screen, post a sign-in event, or start a QR
 * scan; the scan text is opened in a new instance or handed to a JavaScript callback that the page
 * named. File uploads go through OpenFileWebChromeClient, which holds the page's pending callback
 * until the dialog, permission handler, onActivityResult or the image compression answers it.
 */
package dino.banch.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.base.KKApplication;
import dino.banch.bean.event.SingInTrainsignEvent;
import dino.banch.ui.view.SelectPhotoDialog;
import dino.banch.utils.FileUtils;
import dino.banch.utils.HttpToHttpsUtil;
import dino.banch.utils.MediaUtility;
import dino.banch.utils.PhoneParameterUtil;
import dino.banch.zcore.constant.ConstantUrl;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 通用 WebView 页面
 */
public class CleverWebViewActivity extends BaseNormalToolBarActivity {

    /**
     * Title taken from the Intent; when it is empty, initTitleView hides the whole custom title
     * bar, back button included.
     */
    private String bannerTitle;

    /**
     * Start URL from the Intent; it must be non-null whenever parameters are appended, because
     * initViews calls contains on it.
     */
    private String bannerUrl;

    /**
     * When true, initViews loads bannerUrl unchanged whatever needParam says; scan results
     * pointing at another host arrive with this set.
     */
    private boolean isNoAlter;

    /**
     * 为 "1" 或空时,在 url 后拼接用户参数
     */
    private String needParam;

    /**
     * Rebuilt on every popupDialog call; the cancel listener dismisses whichever instance is
     * current.
     */
    private SelectPhotoDialog selectPhotoDialog;

    /**
     * File name in the external storage root: openCamera asks the camera to write here and the
     * TAKE_PICTURE_CAMERA result reads the same path back.
     */
    private static final String PICTURE_FILE = "temp.jpg";

    /**
     * Request codes tell pending requests apart in onRequestPermissionsResult and
     * onActivityResult, so every code must differ from the others, REQUEST_CODE_CAPTURE included.
     */
    private static final int ALBUM_CODE = 0x152D;

    /**
     * Shared by openAlbum and by the openFileChooser overloads, so picks from either route land in
     * the same onActivityResult case.
     */
    public static final int REQUEST_FILE_PICKER = 1;

    private static final int CAMERA_REQUEST_CODE = 0x1479;

    /**
     * Permission request for the scan flow; its result opens the capture screen.
     */
    private static final int CAMERA_TWO_CODE = 0x147A;

    //扫一扫返回的回调
    private String richScanCallBack;


    /**
     * Set only when a camera result reaches the array callback; zipBitmapPhoto's success handler
     * deletes this file whenever it still exists, whichever image was compressed.
     */
    private File cameraReturnFile;

    /**
     * Stays null until initViews runs, which can wait on the phone-state permission answer; the
     * back handlers check for null for that reason.
     */
    private WebView view_webview;

    /**
     * Result code for the camera capture started by openCamera.
     */
    private static final int TAKE_PICTURE_CAMERA = 0x29B;

    /**
     * Permission request whose answer, granted or denied, is what finally triggers initViews.
     */
    private static final int REQUEST_PERMISSIONS_READ = 0x1559;

    /**
     * Placeholder title shown until the page's own title arrives through onReceivedTitle.
     */
    @Override
    protected String offerActivityTitle() {
        return "加载中...";
    }

    /**
     * Steps back through the WebView history while there is any; with none left, or before the
     * WebView exists, it closes the screen, which matches onKeyDown.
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
     * Set the first time an admin-page request is seen, so setLayerType runs at most once for this
     * activity.
     */
    private boolean isSetLayerType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntentData must run before initTitleView, because the title bar reads bannerTitle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clever_web_view);
        //finish 掉所有由 jpush 推送打开的 activity,并把当前 activity 记录下来
        List<Activity> jPushActivityList = ((KKApplication) getApplication()).jPushActivityList;
        // Finishes every activity already in the application-wide list and then adds this one, so
        // the next launch that runs this loop finishes this instance in turn.
        for (Activity activity : jPushActivityList) {
            activity.finish();
        }
        jPushActivityList.add(this);
        initIntentData();
        initTitleView();

        // A missing permission defers all WebView setup to onRequestPermissionsResult under
        // REQUEST_PERMISSIONS_READ; a granted one reads the value right away and loads at once.
        int checkSelfPermission = ContextCompat.checkSelfPermission(CleverWebViewActivity.this, Manifest.permission.READ_PHONE_STATE);
        Log.d("banc", "onCreate: CleverWebViewActivity checkSelfPermission " + checkSelfPermission);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予该权限，就去提示用户请求
            //应该先获取到READ_PHONE_STATE权限拿到IMSI
            ActivityCompat.
                    requestPermissions(CleverWebViewActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                            REQUEST_PERMISSIONS_READ);
        } else {
            initViews(PhoneParameterUtil.getIMSI(CleverWebViewActivity.this));
        }
    }

    private void initTitleView() {
        LinearLayout llTitle = (LinearLayout) findViewById(R.id.layout_title_no_status_bar_ll_con);

        // With an empty title, the bar and its back button are gone, and only the hardware back
        // key (onKeyDown) can step back through the history.
        if (TextUtils.isEmpty(bannerTitle)) {
            llTitle.setVisibility(View.GONE);
        } else {
            // The back icon is shown only when a title exists; it uses clickBack, so it follows
            // the same history rule as the back key.
            ImageView ivBack = (ImageView) findViewById(R.id.layout_title_no_status_bar_iv_back);
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(clickBack);
            TextView tvTitle = (TextView) findViewById(R.id.layout_title_no_status_bar_tv_name);
            tvTitle.setText(bannerTitle);
        }
    }


    /**
     * Leaves isNoAlter out, so initIntentData reads it as false; no task flag is added here.
     */
    public static void startCleverWebViewActivity(Context context, String bannerTitle, String bannerUrl, String param) {
        Intent intent = new Intent();
        intent.setClass(context, CleverWebViewActivity.class);
        intent.putExtra("bannerTitle", bannerTitle);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("needParam", param);
        context.startActivity(intent);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the caller may pass any Context; the scan-result path uses
     * this overload to pass its host check.
     */
    public static void startCleverWebViewActivity(Context context, String bannerTitle, String bannerUrl, boolean isNoAlter, String param) {
        Intent intent = new Intent();
        intent.setClass(context, CleverWebViewActivity.class);
        intent.putExtra("bannerTitle", bannerTitle);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("isNoAlter", isNoAlter);
        intent.putExtra("needParam", param);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        this.bannerTitle = intent.getStringExtra("bannerTitle");
        this.bannerUrl = intent.getStringExtra("bannerUrl");
        this.isNoAlter = intent.getBooleanExtra("isNoAlter", false);
        // Bundle.getString with a default returns "1" both when the key is absent and when null
        // was put, so either case behaves as a request for parameters.
        this.needParam = intent.getExtras().getString("needParam", "1");
        Log.d("banc", "------11---needParam---->" + needParam);
        Log.d("banc", "initIntentData: bannerUrl " + bannerUrl);
    }

    /**
     * 获取IMSI之前，需要先获取到READ_PHONE_STATE权限
     *
     * @param imsi
     */
    private void initViews(String imsi) {

        // Captured as final because the anonymous chrome client below updates it on every progress
        // change.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.clever_web_view_progress_bar);
        view_webview = (WebView) findViewById(R.id.clever_web_view_webview);

        view_webview.setClickable(true);
        // JavaScript and DOM storage are on, LOAD_NO_CACHE always fetches from the network, and
        // gb2312 is the text encoding used when a page declares none.
        WebSettings webSettings = view_webview.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("gb2312");
        webSettings.setSaveFormData(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDatabaseEnabled(true);

        // Page scripts reach JavaScriptObject under the name "zsbcAction"; only its
        // @JavascriptInterface methods can be called from them.
        view_webview.addJavascriptInterface(new JavaScriptObject(this), "zsbcAction");

        // The mode constant exists only from Lollipop on; it lets some http subresources load
        // inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        view_webview.setWebViewClient(new WebViewClient() {

            /**
             * 请求到后台管理页面时,WebView 改为软件绘制
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // WebResourceRequest.getUrl needs Lollipop, so older versions skip the check. The
                // method always returns the default response, so loading is never changed; its
                // only effect is switching the view to software rendering for admin-page URLs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String urls = request.getUrl().toString();
                    Log.d("banc", "shouldInterceptRequest: urls " + urls);
                    if (urls.contains("http://www.school-portal.example:3005/admin")) {
                        Log.d("banc", "shouldInterceptRequest: urls.contains  w.school-portal.example:3005/admin  urls " + urls);
                        if (!isSetLayerType) {
                            isSetLayerType = true;
                            view_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                    }
                }

                return super.shouldInterceptRequest(view, request);
            }

            /**
             * 处理 zsbcaction 协议的跳转,其余 url 转为 https 后在当前 WebView 中加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("banc", "shouldOverrideUrlLoading: url-- " + url);
                if (url.contains("zsbcaction")) {
                    String[] urls = url.split("://");
                    if (urls != null && urls.length >= 2) {
                        String urlId = urls[urls.length - 1];
                        // "close" ends only this screen; the WebView history does not matter here.
                        if ("close".equals(urlId)) {
                            CleverWebViewActivity.this.finish();
                            return true;
                        } else if ("trainsign".equals(urlId)) {
                            // 签到
                            EventBus.getDefault().post(new SingInTrainsignEvent());
                            // The sign-in event is posted before finish, so subscribers still
                            // receive it after this screen closes.
                            finish();
                            return true;
                        } else if (urlId.contains("richScan")) {
                            //urlId 包含 richScan 时,按 = 分开,拿到 js 的回调函数名
                            String[] splitUrl = urlId.split("=");
                            if (splitUrl != null && splitUrl.length >= 2) {
                                String richScanCallBack = splitUrl[1];
                                if (!TextUtils.isEmpty(richScanCallBack)) {
                                    CleverWebViewActivity.this.richScanCallBack = richScanCallBack;
                                    //就执行调用安卓的最原始扫一扫的操作
                                    jsRequestOpenTwoCode();
                                }
                                return true;
                            }
                        }
                    }
                }
                // Every other URL goes through HttpToHttpsUtil and loads in this same WebView;
                // returning true tells WebView the app took over the navigation.
                view.loadUrl(HttpToHttpsUtil.httpToHttps(url));
                return true;
            }
        });

        // Builds the client that handles both file choosing and progress, and stores it in
        // mOpenFileWebChromeClient, replacing the instance made when the field was initialized.
        // From then on, the callback handlers below use this instance.
        view_webview.setWebChromeClient(mOpenFileWebChromeClient = new OpenFileWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 hides the bar; any lower value shows it again if hidden and sets the
                // progress, so each new page load makes the bar visible again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        String tempParamBannerUrl;
        // Three cases: isNoAlter loads the URL as is; needParam "1" or "" appends account
        // parameters; any other needParam value also loads it unchanged.
        if (isNoAlter) {
            //当 isNoAlter 为 true 时. 不包含拼接任何参数.
            tempParamBannerUrl = bannerUrl;
        } else if (needParam.equals("1") || needParam.equals("")) {
            //当 needParam 字段为"" 或者"1"时.需要拼接参数
            String prefixBannerUrl;
            // Picks the separator so the parameters join correctly, e.g. "a/b?x=1" becomes
            // "a/b?x=1&" and "a/b" becomes "a/b?".
            if (bannerUrl.contains("?")) {
                prefixBannerUrl = bannerUrl + "&";
            } else {
                prefixBannerUrl = bannerUrl + "?";
            }
            // instanceLonginAccount comes from the base class; an empty userid triggers a reload
            // of the account data before any field is read.
            if (TextUtils.isEmpty(instanceLonginAccount.userid)) {
                anewInstanceLonginAccountData();
            }
            // An empty or missing phone value falls back to pkOrg-usercode, e.g. pkOrg "A1" and
            // usercode "u7" give "A1-u7".
            String openId = TextUtils.isEmpty(imsi) ? instanceLonginAccount.pkOrg.concat("-").concat(instanceLonginAccount.usercode) : imsi;

            // Each value is appended as is, and userid, usercode and pkOrg are each sent under two
            // keys. For example, u7, 42 and A1 give
            // "usercode=u7&userid=42&userId=42&code=u7&schoolId=A1&orgId=A1&openId=…".
            StringBuffer param = new StringBuffer();
            param.append("usercode=").append(instanceLonginAccount.usercode);
            param.append("&userid=").append(instanceLonginAccount.userid);
            param.append("&userId=").append(instanceLonginAccount.userid);
            param.append("&code=").append(instanceLonginAccount.usercode);
            param.append("&schoolId=").append(instanceLonginAccount.pkOrg);
            param.append("&orgId=").append(instanceLonginAccount.pkOrg);
            param.append("&openId=").append(openId);

            tempParamBannerUrl = prefixBannerUrl + param.toString();
        } else {
            //其余情况不拼接参数
            tempParamBannerUrl = bannerUrl;
        }
        Log.d("banc", "initViews: webView loadUrl " + tempParamBannerUrl);
        // The start URL gets the same http-to-https conversion as links followed later in
        // shouldOverrideUrlLoading.
        view_webview.loadUrl(HttpToHttpsUtil.httpToHttps(tempParamBannerUrl));

        view_webview.setWebChromeClient(mOpenFileWebChromeClient);

    }

    /**
     * js 调用拍照扫一扫
     */
    private void jsRequestOpenTwoCode() {
        //如果是6.0以上将需要申请运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result arrives under CAMERA_TWO_CODE, where only the first entry (camera) is
            // checked; below M the scanner opens at once.
            requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, CAMERA_TWO_CODE);
        } else {
            openTwoCode();
        }

    }

    /**
     * The capture screen's reply comes back under REQUEST_CODE_CAPTURE, where result_type and
     * result_string are read.
     */
    private void openTwoCode() {
        Intent intent = new Intent(CleverWebViewActivity.this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    private final int REQUEST_CODE_CAPTURE = 0x22A;

    /**
     * 监听webview的返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes one page back in the WebView while history exists; otherwise the default
        // handling runs and closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && view_webview != null && view_webview.canGoBack()) { //表示按返回键，处理返回键事件并且返回true
            // 时拦截事件
            view_webview.goBack(); //返回到网页上一页
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opened by onShowFileChooser. The dialog cannot be cancelled by touch or back, so it closes
     * only through the camera, album or cancel buttons.
     */
    public void popupDialog() {
        selectPhotoDialog = new SelectPhotoDialog() {
            // Left empty because goneLookButton hides that option.
            @Override
            protected void clickLook() {
            }

            @Override
            protected void clickAlbum() {

                // On M and later, the album waits for READ_EXTERNAL_STORAGE under ALBUM_CODE. The
                // dialog closes right away, and the page's callback stays pending until the
                // permission answer or the picker result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, ALBUM_CODE);
                } else {
                    openAlbum();
                }
                dialogDismiss();
            }

            @Override
            protected void clickCamera() {
                // The camera needs both CAMERA and WRITE_EXTERNAL_STORAGE, since it writes
                // PICTURE_FILE to external storage; both are checked under CAMERA_REQUEST_CODE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
                } else {
                    openCamera();
                }
                dialogDismiss();
            }

            @Override
            public View.OnClickListener clickCancel() {
                // Cancel answers the pending callback with null, so WebView can offer the file
                // input again; without an answer, it would not open a new chooser.
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

    /**
     * 打开相册
     */
    private void openAlbum() {
        // Accepts any MIME type; the pick returns under REQUEST_FILE_PICKER, where the array
        // callback path compresses it as an image.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
    }

    /**
     * 有的时候.弹出选择图片的 dialog 时.不想再进行拍照或者图库处理.
     * 取消 webView 的 FilePathCallback
     */
    private void cancelFilePathCallback() {
        // Answers only one callback per call, checking the single-Uri one first; if both were set,
        // the array callback would stay pending.
        if (mOpenFileWebChromeClient.mFilePathCallback != null) {
            mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
            mOpenFileWebChromeClient.mFilePathCallback = null;
        } else if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
            mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
        }
    }

    /**
     * 调用摄像头处理图片
     */
    private void openCamera() {
        // EXTRA_OUTPUT makes the camera write the full image to the shared file, which the
        // TAKE_PICTURE_CAMERA branch then reads from the same path.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File sdDir = Environment.getExternalStorageDirectory();
        File sdFile = new File(sdDir, PICTURE_FILE);
        Uri uri = FileUtils.getUriForFile(this, sdFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PICTURE_CAMERA);
    }

    /**
     * 6.0 权限申请的处理
     * 如权限申请成功，则进行拍照或打开相册操作
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array (an interrupted request) is ignored in every case; for
        // REQUEST_PERMISSIONS_READ this means initViews never runs.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case CAMERA_REQUEST_CODE: {
                // Both permissions must be granted, e.g. [GRANTED, DENIED] answers the page with
                // null instead of opening the camera.
                boolean result = grantResults != null && grantResults.length >= 2 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    //打开拍照
                    openCamera();
                } else {
                    cancelFilePathCallback();
                }
                break;
            }
            case ALBUM_CODE: {
                boolean result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    //打开相册
                    openAlbum();
                } else {
                    cancelFilePathCallback();
                }
                break;
            }
            case CAMERA_TWO_CODE: {
                // A denial here does nothing: no scan opens and nothing is sent back to the page's
                // scan callback.
                boolean result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    openTwoCode();
                }
                break;
            }
            case REQUEST_PERMISSIONS_READ: {
                // Even when this is denied, the page still loads: initViews gets an empty string
                // and openId falls back to pkOrg-usercode.
                String imsi = "";
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imsi = PhoneParameterUtil.getIMSI(CleverWebViewActivity.this);
                }
                initViews(imsi);
                break;
            }
        }
    }

    /**
     * 回调处理拍照或者相册回来的图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_FILE_PICKER:
                // Single-Uri callback: the content Uri becomes a file path through MediaUtility
                // and goes back as a file Uri; a cancel or missing data sends null.
                if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    if (result != null) {
                        String path = MediaUtility.getPath(getApplicationContext(), result);
                        Uri uri = Uri.fromFile(new File(path));
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
                    } else {
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                    }
                }
                // Array callback: a picked file is compressed and answered later by
                // zipBitmapPhoto; a cancel sends null at once and clears both fields.
                if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    if (result != null) {
                        String path = MediaUtility.getPath(getApplicationContext(), result);
                        File fileImage = new File(path);
                        zipBitmapPhoto(fileImage);
                    } else {
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                        mOpenFileWebChromeClient.mFilePathCallback = null;
                        mOpenFileWebChromeClient.mFilePathCallbacks = null;
                    }
                }
                break;
            case TAKE_PICTURE_CAMERA:
                // Single-Uri camera path: the thumbnail Bitmap in the "data" extra is saved to
                // MediaStore, and the Uri of that new entry is what the page receives.
                if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                    Uri uri = null;
                    if (data != null && resultCode == RESULT_OK) {
                        uri = data.getData();//返回的是图片的uri
                    }
                    if (uri != null) {
                        Bundle bundle = data.getExtras();
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                        Uri imageUri = Uri.parse(path);
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(imageUri);
                    } else {
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                    }
                }
                if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                    // Array camera path: success is judged by RESULT_OK and the presence of the
                    // file openCamera targeted, not by the Intent data.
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
            case REQUEST_CODE_CAPTURE:
                //扫一扫
                if (data == null) {
                    return;
                }
                //处理扫描结果
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    if (!TextUtils.isEmpty(result)) {
                        Log.d("banc", "shouldOverrideUrlLoading:  扫码成功 CleverWebViewActivity richScanCallBack " + richScanCallBack + "  result " + result);
                        if (result.contains("http")) {
                            //用户参数只拼接给本校服务器的链接
                            boolean isOutside = !Uri.parse(ConstantUrl.getInstance().baseOrg).getHost().equals(Uri.parse(result).getHost());
                            startCleverWebViewActivity(CleverWebViewActivity.this, "", result, isOutside, "1");
                        } else {
                            //把扫描结果反馈给 js 的回调函数
                            view_webview.loadUrl("javascript:" + richScanCallBack + "(" + JSONObject.quote(result) + ")");
                        }
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    Log.d("banc", "onActivityResult: 解析二维码失败-t01");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 图片压缩
     */
    private void zipBitmapPhoto(File file) {
        // Luban compresses in the background and answers through the listener; ignoreBy(100)
        // leaves files under 100 KB uncompressed. The array callback stays pending until onSuccess
        // or onError runs.
        Luban.with(this)
                .load(file)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The camera's temporary file is removed once a compressed copy exists;
                        // the page then receives that copy as a one-element Uri array, and both
                        // callback fields are cleared.
                        if (cameraReturnFile != null && cameraReturnFile.exists()) {
                            cameraReturnFile.delete();
                        }
                        // 压缩成功后调用，返回压缩后的图片文件
                        Uri uri = Uri.fromFile(file);
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
                        Log.d("banc", "onSuccess: uri " + uri);
                        mOpenFileWebChromeClient.mFilePathCallback = null;
                        mOpenFileWebChromeClient.mFilePathCallbacks = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the pending callback gets null through
                        // cancelFilePathCallback, so the page is not left waiting.
                        cancelFilePathCallback();
                    }
                }).launch();
    }

    /**
     * 选择图片的处理
     */
    public OpenFileWebChromeClient mOpenFileWebChromeClient = new OpenFileWebChromeClient(this);

    /**
     * Holds the page's pending upload callback: the single-Uri field is filled by the
     * openFileChooser overloads, and the Uri-array field by onShowFileChooser. The activity's
     * dialog, permission and result handlers answer whichever is set and then null it.
     */
    class OpenFileWebChromeClient extends WebChromeClient {
        Activity mContext;

        public OpenFileWebChromeClient(Activity context) {
            mContext = context;
        }

        public ValueCallback<Uri> mFilePathCallback;

        public ValueCallback<Uri[]> mFilePathCallbacks;

        /**
         * The three openFileChooser overloads are not overrides of the public API; each ignores
         * the accept type and capture hints, and opens a chooser for any file without showing the
         * photo dialog.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mFilePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mFilePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mFilePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams
                fileChooserParams) {
            // Keeps the array callback for later and shows the camera/album dialog; returning true
            // tells WebView the app will answer that callback itself.
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            mFilePathCallbacks = filePathCallback;
            popupDialog();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title replaces the "加载中..." placeholder in the toolbar on each title
            // change.
            super.onReceivedTitle(view, title);
            changeActivityTitle(title);
        }

    }

    /**
     * Exposed to page scripts as zsbcAction; it keeps the activity as a Context for showing
     * toasts.
     */
    class JavaScriptObject {

        Context mContxt;

        public JavaScriptObject(Context mContxt) {
            this.mContxt = mContxt;
        }

        @JavascriptInterface
        public void loadURL(String url) {
            Log.d("banc", "loadURL: CleverWebViewActivity -- " + url);
            showToastShort(mContxt, "55555555555" + url);
        }
    }
}
