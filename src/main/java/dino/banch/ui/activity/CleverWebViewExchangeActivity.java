/*
 * Shows a web page in a full-screen WebView and appends the signed-in user's identity fields to
 * the launch URL as query parameters. A custom WebViewClient turns close links into finishing the
 * screen and tel links into dialing, and loads every other link inside the same view. When the
 * page asks for a file, OpenFileWebChromeClient stores the WebView's callback and opens a source
 * dialog. Album and camera choices pass through runtime permission requests, then
 * onActivityResult, then Luban compression, and the compressed file's Uri goes back to the stored
 * callback. Cancel, denied permissions, an empty selection and a failed compression each hand null
 * to the callback and clear it.
 */
package dino.banch.ui.activity;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;

import dino.banch.R;
import dino.banch.base.BaseCustomStatusBarActivity;
import dino.banch.ui.view.SelectPhotoDialog;
import dino.banch.utils.FileUtils;
import dino.banch.utils.MediaUtility;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CleverWebViewExchangeActivity extends BaseCustomStatusBarActivity{
    /**
     * Request code for the CALL_PHONE request; onRequestPermissionsResult routes on it to dial the
     * stored callPhone number.
     */
    private final int PERMS_REQUEST_CODE = 200;
    /**
     * Permission array passed to requestPermissions when a tel link is tapped on API 23 and above.
     */
    private String[] perms = {Manifest.permission.CALL_PHONE};
    private WebView view_webview;
    private String bannerUrl;
    /**
     * Phone number parsed from the last tel link, kept so the permission result handler can dial
     * it after the user answers.
     */
    private String callPhone;
    /**
     * Camera output file in the external storage root; openCamera writes to this name and
     * onActivityResult reads it back by the same name.
     */
    private final static String PICTURE_FILE = "temp.jpg";
    /**
     * Permission request code for camera plus storage write, kept apart from TAKE_PICTURE_CAMERA,
     * which is the activity result code for the capture itself.
     */
    private final static int CAMERA_REQUEST_CODE = 5241;
    private final static int TAKE_PICTURE_CAMERA = 0x29b;
    /**
     * Permission request code for reading storage before the album opens.
     */
    private final static int ALBUM_CODE = 5421;
    private SelectPhotoDialog selectPhotoDialog;
    /**
     * Starts as a plain instance; initViews replaces it with the progress-tracking subclass, and
     * the result handlers read the file callbacks stored on it.
     */
    public OpenFileWebChromeClient mOpenFileWebChromeClient = new OpenFileWebChromeClient(this);
    /**
     * Set only when a camera result arrives, so zipBitmapPhoto can delete the temporary capture
     * after compression.
     */
    private File cameraReturnFile;
    /**
     * Shared by the system chooser from openFileChooser and the image selector from openAlbum;
     * onActivityResult tells them apart by which callback field is set.
     */
    public static final int REQUEST_FILE_PICKER = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clever_web_view_no_title);
        // Must run before initViews, which builds the page URL from bannerUrl.
        initIntentData();
        initTitleView();
        initViews();
    }

    @Override
    protected void operationStatusBar() {
            //设置沉浸式状态栏
            invadeStatusBar();

    }
    /**
     * Hides the layout's built-in title bar so the page fills the screen under the immersive
     * status bar.
     */
    private void initTitleView() {
        ((LinearLayout) findViewById(R.id.layout_title_no_status_bar_ll_con)).setVisibility(View.GONE);
    }
    /**
     * Entry point for callers; the URL travels as the bannerUrl extra that initIntentData reads
     * back.
     */
    public static void startCleverWebViewExchangeActivity(Context context,String bannerUrl){
        Intent intent = new Intent();
        intent.setClass(context,CleverWebViewExchangeActivity.class);
        intent.putExtra("bannerUrl",bannerUrl);
        context.startActivity(intent);
    }
    public void initIntentData(){
        bannerUrl = getIntent().getStringExtra("bannerUrl");

    }
    private void initViews() {
        setTitleHeight();

        final ProgressBar progress_bar = (ProgressBar) findViewById(R.id.clever_web_view_no_title_progress_bar);
        view_webview = (WebView) findViewById(R.id.clever_web_view_no_title_webview);
        view_webview.setClickable(true);
        view_webview.getSettings().setUseWideViewPort(true);        //将图片调整到适合webview的大小
        view_webview.getSettings().setSupportZoom(true);            //设置可以支持缩放
        view_webview.getSettings().setBuiltInZoomControls(true);    //设置出现缩放工具
        view_webview.getSettings().setJavaScriptEnabled(true);      //支持js

        view_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        view_webview.getSettings().setDefaultTextEncodingName("gb2312");// 字符编码
        view_webview.getSettings().setSaveFormData(true);//设置保存表单数据
        view_webview.getSettings().setDomStorageEnabled(true);//启用DOM存储
        view_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//重新布局
        view_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        view_webview.getSettings().setAppCacheEnabled(true);//使用缓存
        view_webview.getSettings().setLoadWithOverviewMode(true);
        view_webview.getSettings().setDatabaseEnabled(true);
        // Exposes JavaScriptObject to page scripts under the name zsbcAction, so the page can call
        // zsbcAction.loadURL(text); this depends on JavaScript being enabled above.
        view_webview.addJavascriptInterface(new JavaScriptObject(this), "zsbcAction");
        view_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("banc", "shouldOverrideUrlLoading: url-- " + url);
                if (url.contains("close")) {
                    String[] split = url.split("://");
                    if ("close".equals(split[split.length - 1])) {
                        finish();
                        return true;
                    }
            } else if (url.startsWith("tel:") || url.contains("://tel:")) {
                String[] split = url.split(":");
                if (split != null && split.length >= 1) {
                    callPhone = split[split.length - 1];
                    // From API 23 the number is stored and dialing waits for
                    // onRequestPermissionsResult; older versions dial at once.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        requestPermissions(perms, PERMS_REQUEST_CODE);
                    } else {
                        callPhone(callPhone);
                    }
                }
                return true;
            }

                view.loadUrl(url);
                return true;
            }
        });
        // The anonymous subclass adds progress handling, and assigning it to
        // mOpenFileWebChromeClient keeps the file-callback fields on the same object the result
        // handlers read.
        view_webview.setWebChromeClient(mOpenFileWebChromeClient = new OpenFileWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again if it was hidden, so a
                // later navigation brings the bar back.
                if (newProgress == 100) {
                    progress_bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progress_bar.getVisibility()) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                    progress_bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        String url = bannerUrl;
        if (url.contains("?")) {
            url = url.concat("&");
        } else {
            url = url.concat("?");
        }
        // Refills the inherited account data when userid is empty, before its fields are read into
        // the query.
        if (TextUtils.isEmpty(instanceLonginAccount.userid)) {
            anewInstanceLonginAccountData();
        }
        url = url.concat(new StringBuffer().append("userId=").append(instanceLonginAccount.userid)
                .append("&userCode=").append(instanceLonginAccount.usercode)
                .append("&userName=").append(instanceLonginAccount.username)
                .append("&userType=").append(instanceLonginAccount.usertype)
                .append("&schoolId=").append(instanceLonginAccount.pkOrg)
                .append("&xibie=").append(instanceLonginAccount.xibie)
                .append("&bjmc=").append(instanceLonginAccount.bumen).toString());
        //userId(用户id),userCode(用户员工号),userName(用户姓名),userType(用户类型)
        //schoolId(学校或公司id),xibie(代表系部),bjmc(代表班级)
        Log.d("banc", "initViews: webView  loadUrl " + url);
        view_webview.loadUrl(url);
        // Registers the same instance assigned above again, so the chrome client in use stays the
        // progress-tracking one.
        view_webview.setWebChromeClient(mOpenFileWebChromeClient);
    }


    /**
     * An empty number shows a toast. With CALL_PHONE granted it opens the dialer prefilled with
     * the number; without the permission nothing happens.
     */
    private void callPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showToastShort(CleverWebViewExchangeActivity.this, "电话号码为空");
            return;
        }
        if (ActivityCompat.checkSelfPermission(CleverWebViewExchangeActivity.this,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the page history first and closes the activity only when no history
        // is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && view_webview.canGoBack()) {
            view_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bridge object for page scripts; only methods marked JavascriptInterface can be reached from
     * the page.
     */
    class JavaScriptObject {
        Context mContxt;

        public JavaScriptObject(Context mContxt) {
            this.mContxt = mContxt;
        }

        @JavascriptInterface
        public void loadURL(String content) {
            // Logs the text the page passes and shows it in a short toast after a fixed prefix.
            Log.d("banc", "loadURL: CleverWebViewExchangeActivity -- " + content);
            showToastShort(mContxt, "55555555555"+content);

        }

    }
    /**
     * Builds the source-choice dialog that onShowFileChooser shows. The look button is hidden and
     * the dialog cannot be cancelled by back or an outside tap, so the user leaves it through
     * album, camera or cancel, each of which settles or forwards the pending file request.
     */
    public void popupDialog(){
        selectPhotoDialog = new SelectPhotoDialog() {

            @Override
            protected void clickLook() {

            }

            @Override
            protected void clickAlbum() {
                // On API 23 and above the album opens only from onRequestPermissionsResult under
                // ALBUM_CODE, where a denial hands null to the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    requestPermissions(new String[]{Manifest.
                            permission.READ_EXTERNAL_STORAGE}, ALBUM_CODE);
                }else {
                    openAlbum();
                }
                dialogDismiss();
            }

            @Override
            protected void clickCamera() {
                // 如果API大于6.0 动态请求权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // Both camera and storage write must be granted; onRequestPermissionsResult
                    // checks the two results in this order.
                    requestPermissions(new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},CAMERA_REQUEST_CODE);
                }else{
                    openCamera();
                }
                dialogDismiss();
            }

            @Override
            public View.OnClickListener clickCancel() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resolves the pending request with null before closing, so the page's
                        // file input finishes with no file.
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

    private void openAlbum(){
        // Opens the image selector under REQUEST_FILE_PICKER; the chosen paths come back in the
        // SELECT_RESULT extra that onActivityResult reads.
        ImageSelectorUtils.openPhoto(this, REQUEST_FILE_PICKER, true,0);
    }

    private void cancelFilePathCallback(){
        // The single-Uri callback is checked first, and only one of the two is resolved per call;
        // the resolved field is cleared so a later result cannot deliver to it again.
        if (mOpenFileWebChromeClient.mFilePathCallback != null) {
            mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
            mOpenFileWebChromeClient.mFilePathCallback=null;
        }else if(mOpenFileWebChromeClient.mFilePathCallbacks!=null){
            mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
            mOpenFileWebChromeClient.mFilePathCallbacks=null;
        }
    }

    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The fixed name means each capture overwrites the last. The Uri from
        // FileUtils.getUriForFile goes in EXTRA_OUTPUT, so the camera writes the full image there
        // instead of returning a thumbnail.
        File file = new File(Environment.getExternalStorageDirectory(), PICTURE_FILE);
        Uri uri = FileUtils.getUriForFile(this,file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PICTURE_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is ignored, and any stored file callback stays pending.
        if (grantResults != null && grantResults.length != 0) {
            switch (requestCode) {
                case PERMS_REQUEST_CODE:
                        // 判断是否有拨号权限
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            callPhone(callPhone);
                        } else {
                            showToastShort(CleverWebViewExchangeActivity.this, "没有权限操作这个请求");
                        }
                    break;
                case CAMERA_REQUEST_CODE:
                    // Both entries must be granted, matching the two permissions requested in
                    // clickCamera; if either is denied the page gets null.
                    if (grantResults!=null&&grantResults.length>=2&&grantResults[0] == PackageManager.PERMISSION_GRANTED
                            &&grantResults[1] == PackageManager.PERMISSION_GRANTED){
                        openCamera();
                    } else {
                        cancelFilePathCallback();
                    }
                    break;
                case ALBUM_CODE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        openAlbum();
                    } else {
                        cancelFilePathCallback();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_PICKER){
            // For the single-Uri callback, the picked content Uri is turned into a file path
            // through MediaUtility and then into a file Uri; a cancelled pick or missing data
            // delivers null.
            if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result != null) {
                    //转换为Uri
                    String pathFromUri = MediaUtility.getPath(getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(pathFromUri));
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
                } else {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }

            // For the array callback, results come from the image selector. Missing data or an
            // empty list gives the page null and clears both fields; otherwise the first path is
            // compressed and zipBitmapPhoto delivers it later.
            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                if(data==null){
                    Log.d("banc", "onActivityResult: 未选择图片 ");
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                    mOpenFileWebChromeClient.mFilePathCallback = null;
                    mOpenFileWebChromeClient.mFilePathCallbacks=null;
                    return;
                }
                ArrayList<String> images = data.getStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT);
                if (images!=null && images.size()>0){
                    // Only the first selected image is used, even if the list holds several.
                    String imagePath = images.get(0);
                    File file = new File(imagePath);
                    zipBitmapPhoto(file);
                }else{
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                    mOpenFileWebChromeClient.mFilePathCallback = null;
                    mOpenFileWebChromeClient.mFilePathCallbacks=null;
                }
            }
        }

        if (requestCode == TAKE_PICTURE_CAMERA){
            // The camera returns no data here, so success is judged by RESULT_OK and by the file
            // existing at the fixed path; otherwise the page gets null.
            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                cameraReturnFile = new File(Environment.getExternalStorageDirectory()+ "/"+PICTURE_FILE);
                if (resultCode == RESULT_OK && cameraReturnFile.exists()){
                    zipBitmapPhoto(cameraReturnFile);
                }else{
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                    mOpenFileWebChromeClient.mFilePathCallback = null;
                    mOpenFileWebChromeClient.mFilePathCallbacks=null;
                }
            }
        }
    }

    private void zipBitmapPhoto(File file){
        // Luban compresses asynchronously and reports through the listener, and ignoreBy(100) sets
        // its size threshold below which it leaves the file as it is. The array callback is
        // resolved in onSuccess, or through cancelFilePathCallback on error.
        Luban.with(this)
                .load(file)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        //删除相机拍摄的临时文件
                        if (cameraReturnFile!=null&&cameraReturnFile.exists()){
                            cameraReturnFile.delete();
                        }
                        Uri uri = Uri.fromFile(file);
                        // Delivers a one-element array because this callback type expects Uri[].
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
                        Log.d("banc", "onSuccess: uri "+uri);
                        mOpenFileWebChromeClient.mFilePathCallback = null;
                        mOpenFileWebChromeClient.mFilePathCallbacks=null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelFilePathCallback();
                    }
                }).launch();
    }

    /**
     * Holds the WebView's pending file request from the moment the chooser opens until the
     * activity result arrives: mFilePathCallback takes one Uri from the openFileChooser overloads,
     * and mFilePathCallbacks takes a Uri array from onShowFileChooser.
     */
    class OpenFileWebChromeClient extends WebChromeClient {
        public ValueCallback<Uri> mFilePathCallback;
        public ValueCallback<Uri[]> mFilePathCallbacks;

        Activity mContext;

        public OpenFileWebChromeClient(Activity mContext) {
            this.mContext = mContext;
        }

        /**
         * Stores the callback and opens the system chooser for any openable content; the answer
         * arrives in onActivityResult under REQUEST_FILE_PICKER.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            //show the file browser,and select the file
            mFilePathCallback = uploadMsg;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(contentSelectionIntent,
                    "File Chooser"), REQUEST_FILE_PICKER);

        }

        /**
         * Same flow with an untyped callback; acceptType is not read, so every content type is
         * offered.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

            mFilePathCallback = uploadMsg;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(contentSelectionIntent,
                    "File Chooser"), REQUEST_FILE_PICKER);
        }

        /**
         * capture and acceptType are not read; the chooser is the same one the other overloads
         * open.
         */
        public void openFileChooser(ValueCallback<Uri> mUploadMessage, String acceptType, String capture) {
            //show the file browser ,and select the file
            this.mFilePathCallback = mUploadMessage;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(contentSelectionIntent, "File Chooser"), REQUEST_FILE_PICKER);
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the app will answer through filePathCallback, which
            // the dialog's album, camera and cancel paths do via onReceiveValue.
            super.onShowFileChooser(mWebView,filePathCallback,fileChooserParams);
            this.mFilePathCallbacks = filePathCallback;
            popupDialog();
            return true;
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle( view, title );
        }
    }
}
