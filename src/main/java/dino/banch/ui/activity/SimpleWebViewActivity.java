/*
 * Shows a web article in a WebView, with a bottom bar for commenting on, liking and sharing that
 * article. Launch data arrives as extras from startSimpleWebViewActivity. initIntentData copies
 * those extras into fields that initViews and initCommentView read, so it must run before onCreate
 * builds the views. initViews sets up the WebView, adds the logged-in user id to the URL, loads
 * the httpToHttps form of it, and injects a script so that tapping an image calls
 * JavascriptInterface.openImage. Long-pressing an image asks for storage permission where needed,
 * then offers a dialog that downloads and saves it. Liking and commenting each post a form through
 * PostOkHttpClient and update state only when the JSON reply has a data key.
 */
package dino.banch.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import dino.banch.R;
import dino.banch.account.LonginAccountData;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.bean.event.WebViewZanEvent;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.ui.view.ShareDialog;
import dino.banch.utils.BitmapUtils;
import dino.banch.utils.HttpToHttpsUtil;
import dino.banch.zcore.DownloadOkhttp;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleWebViewActivity extends BaseNormalToolBarActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Request code for the storage permission asked for on an image long-press;
     * onRequestPermissionsResult uses it to reopen the save dialog.
     */
    private final int REQUEST_CODE_CONTACT_LONG = 101;
    private final int REQUEST_CODE_CONTACT_CLICK = 102;

    private WebView view_webview;
    private String bannerUrl;
    private String bannerTitle;
    private CustomProgressDialog customProgressDialog;
    private String intentContentId;
    private String intentName;
    private String activityTitle;
    /**
     * Current like state: set from the extras, read by onClick to choose the icon and the request
     * value, and flipped by clickThumbs on a successful reply.
     */
    private boolean isThumbs;

    private LinearLayout ll_function_container;
    private LinearLayout ll_edittext_container;
    private EditText et_content;
    /**
     * Trimmed comment text captured in onClick when send is pressed, and read later by addContent.
     */
    private String et_contentText;
    private ImageView iv_function_praise;
    /**
     * Passed unchanged inside each WebViewZanEvent, so the receiving screen can tell the event is
     * meant for it.
     */
    private int eventReceiver;
    /**
     * Comment count kept as the raw string extra and parsed only in initCommentView.
     */
    private String intentCommentCount;
    private IWXAPI mIWXAPI;
    private Tencent mTencent;
    private QQShareIUiListener mIUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_view);
        //微信api
        mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        //qq api
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // Both view setups read the fields filled by initIntentData and need the layout set above.
        // The WeChat and QQ handles must exist before shareNews passes them to ShareDialog.
        initViews();
        initCommentView();
    }

    /**
     * Binds the bottom bar and shows the comment badge and like icon from the launch data.
     */
    private void initCommentView() {
        ll_function_container = (LinearLayout) findViewById(R.id.simple_web_ll_function_container);
        TextView tv_function_to_et = (TextView) findViewById(R.id.simple_web_tv_function_to_et);
        ll_edittext_container = (LinearLayout) findViewById(R.id.simple_web_ll_edittext_container);
        et_content = (EditText) findViewById(R.id.simple_web_view_et_content);
        Button btn_send = (Button) findViewById(R.id.simple_web_view_btn_send);
        btn_send.setOnClickListener(this);
        tv_function_to_et.setOnClickListener(this);
        TextView tv_comment_count = (TextView) findViewById(R.id.simple_web_tv_comment_count);
        // -1 is the fallback: a null or non-numeric count lands in the catch, and the badge stays
        // hidden.
        int commentCount = -1;
        try {
            commentCount = Integer.parseInt(intentCommentCount);
        } catch (Exception e) {
            Log.d("banc", "initCommentView: " + e.toString());
        }
        if (commentCount > 0) {
            tv_comment_count.setVisibility(View.VISIBLE);
            String comment = String.valueOf(commentCount);
            // Example: a count of 150 shows as "99+", 7 shows as "7", and 0 or a negative value
            // hides the badge.
            if (commentCount > 99) {
                comment = "99+";
            }
            tv_comment_count.setText(comment);
        } else {
            tv_comment_count.setVisibility(View.GONE);
        }
        RelativeLayout rl_function_evaluate = (RelativeLayout) findViewById(R.id.simple_web_rl_function_evaluate);
        iv_function_praise = (ImageView) findViewById(R.id.simple_web_iv_function_praise);
        RelativeLayout rl_function_share = (RelativeLayout) findViewById(R.id.simple_web_rl_function_share);
        rl_function_evaluate.setOnClickListener(this);
        iv_function_praise.setOnClickListener(this);
        rl_function_share.setOnClickListener(this);
        if (isThumbs) {
            iv_function_praise.setImageResource(R.drawable.icon_little_news_praise_s);
        } else {
            iv_function_praise.setImageResource(R.drawable.icon_little_news_praise);
        }
        //et焦点
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ll_function_container.setVisibility(View.VISIBLE);
                    ll_edittext_container.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 点赞文章
     */
    private void clickThumbs(final boolean isThumbs) {
        // The progress dialog is created lazily, once, and both clickThumbs and addContent reuse
        // it.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> postParams = new HashMap<>();
        // The parameter is the state before the tap: if the article is already liked this sends
        // "0", otherwise "1".
        postParams.put("isThumbs", (isThumbs ? "0" : "1"));
        postParams.put("userId", instanceLonginAccount.userid);
        postParams.put("token", instanceLonginAccount.token);
        postParams.put("contentId", intentContentId);
        //回调函数
        GetOkHttpCallback getOkHttpCallback = new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String responseText) {
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (jsonObject.has("data")) {
                        jsonObject.getString("data");
                        // The field flips only when the reply has a data key, so the next tap
                        // sends the opposite value. The icon was already swapped in onClick.
                        SimpleWebViewActivity.this.isThumbs = !isThumbs;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "clickThumbs__onGetResponseSuccess: " + e.toString());
                }
            }
        };
        //doPost
        PostOkHttpClient postOkHttpClient = new PostOkHttpClient("cmsContent/doThumbs.jhtml", postParams, getOkHttpCallback);
    }

    /**
     * 分享文章
     */
    private void shareNews() {
        //自定义分享对话框
        ShareDialog shareDialog = new ShareDialog(this, intentName, intentName, bannerUrl, mIWXAPI, new QQShareIUiListener(), mTencent);
    }
    /**
     * 增加评论
     */
    private void addContent() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        // creatBy carries the user id, and the text comes from et_contentText, which onClick has
        // already checked is not empty.
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("creatBy", instanceLonginAccount.userid);//用户id
        postParams.put("token", instanceLonginAccount.token);//登录javatoken
        postParams.put("content", et_contentText);//评论内容
        postParams.put("contentId", intentContentId);//文章id
        //回调函数
        GetOkHttpCallback getOkHttpCallback = new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String responseText) {
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // On a reply with data, the server's text is shown as a toast, the input is
                    // cleared, and the bar returns to its normal state.
                    if (jsonObject.has("data")) {
                        String data = jsonObject.getString("data");
                        showToastShort(SimpleWebViewActivity.this, data);
                        et_content.setText("");
                        ll_function_container.setVisibility(View.VISIBLE);
                        ll_edittext_container.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        };
        //doPost
        PostOkHttpClient postOkHttpClient = new PostOkHttpClient("cmsComment/addComment.jhtml", postParams, getOkHttpCallback);
    }

    /**
     * 跳转到shimplewebviewactivity
     *
     * @param context
     */
    public static void startSimpleWebViewActivity(Context context, String bannerTitle, String bannerUrl, String contentId,
                                                  String name, String commentCount, boolean isThumbs, int eventReceiver) {
        // These extra keys must match the ones read in initIntentData. commentCount travels as a
        // string and eventReceiver as an int.
        Intent intent = new Intent();
        intent.setClass(context, SimpleWebViewActivity.class);
        intent.putExtra("bannerTitle", bannerTitle);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("contentId", contentId);
        intent.putExtra("name", name);//文章标题
        intent.putExtra("isThumbs", isThumbs);//是否点赞
        intent.putExtra("commentCount", commentCount);//评论数量
        intent.putExtra("eventReceiver", eventReceiver);//点赞后发送状态码用于接受后的页面刷新
        context.startActivity(intent);
    }

    @Override
    protected String offerActivityTitle() {
        // Shown until the page reports its own title through onReceivedTitle.
        return "加载中...";
    }

    @Override
    public void initIntentData() {
        // Missing string extras come back null. eventReceiver defaults to 0 and isThumbs to false.
        Intent intent = getIntent();
        bannerTitle = intent.getStringExtra("bannerTitle");
        bannerUrl = intent.getStringExtra("bannerUrl");
        intentContentId = intent.getStringExtra("contentId");
        intentName = intent.getStringExtra("name");
        eventReceiver = intent.getIntExtra("eventReceiver", 0);
        intentCommentCount = intent.getStringExtra("commentCount");
        isThumbs = intent.getBooleanExtra("isThumbs", false);
    }

    /**
     * Configures the WebView's settings and clients, builds the final URL, loads it, and registers
     * the image bridge.
     */
    private void initViews() {
        final ProgressBar progress_bar = (ProgressBar) findViewById(R.id.simple_web_view_progress_bar);
        view_webview = (WebView) this.findViewById(R.id.simple_web_view_webview);
        view_webview.setClickable(true);
        //设置页面缩放
        WebSettings setting = view_webview.getSettings();
        setting.setUseWideViewPort(true);//设定大视图
        setting.setSupportZoom(true);   //支持缩放
        setting.setBuiltInZoomControls(true); //设置显示缩放按钮
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);//取消缓存
        WebSettings webSettings = view_webview.getSettings();
        webSettings.setDefaultTextEncodingName("gb2312");//设置编码格式。

        webSettings.setSaveFormData(true);//允许保存表单数据
        //允许本地存储
        webSettings.setDomStorageEnabled(true);
        //限定webView加载的页面为单列
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置Javascript可直接打开window
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用缓存
        webSettings.setAppCacheEnabled(true);
        //加载完毕后自动适应图片大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);

        // Every link followed inside the page is reloaded in this same WebView through
        // httpToHttps. Returning true stops the default handling, so no outside browser opens.
        view_webview.setWebViewClient(new WebViewClient() {
            //处理网页跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("banc", "shouldOverrideUrlLoading: url " + url);
                view.loadUrl(HttpToHttpsUtil.httpToHttps(url));
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page finishes, an inline script sets an onclick on every img element.
                // The handler calls window.imagelistner.openImage with the image src, which must
                // match the interface name registered at the end of initViews.
                super.onPageFinished(view, url);
                //设置图片点击监听
                view_webview.loadUrl("javascript:(function(){"
                                + "var objs = document.getElementsByTagName(\"img\"); "
                                + "for(var i=0;i<objs.length;i++)  "
                                + "{"
                                + "    objs[i].onclick=function()  "
                                + "    {  "
                                + "        window.imagelistner.openImage(this.src);  "
                                + "    }  "
                                + "}"
                                + "})()");
            }
        });
        view_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again, for example when a
                // link starts a new load after the bar was hidden, and then sets its progress.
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

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // activityTitle stays null until a title arrives, and onClick refuses to open the
                // comment screen while it is empty.
                activityTitle = title;
                changeActivityTitle(title);
            }
        });
        //如果包含参数则拼接参数
        if (!TextUtils.isEmpty(bannerUrl)) {
            if (bannerUrl.contains("?")) {
                bannerUrl = bannerUrl.concat("&userId=" + LonginAccountData.getInstance().userid);
            } else {
                bannerUrl = bannerUrl.concat("?userId=" + LonginAccountData.getInstance().userid);
            }
        }
        Log.d("banc", "initViews: bannerUrl " + bannerUrl);
        view_webview.loadUrl(HttpToHttpsUtil.httpToHttps(bannerUrl));
        view_webview.setOnLongClickListener(this);
        // The name "imagelistner" is what the injected script calls. The instance holds this
        // activity as the context for starting PhotoViewActivity.
        view_webview.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
    }

    /**
     * js通信接口
     */
    public class JavascriptInterface {
        private Context context;
        public JavascriptInterface(Context context) {
            this.context = context;
        }
        /**
         * Only methods with this annotation can be called from page JavaScript. The page passes
         * the tapped image's src, which opens in PhotoViewActivity.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            PhotoViewActivity.startPhotoViewActivity(context, img);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The hit test describes the last touched element, so only image or image-link hits take
        // the save path.
        final WebView.HitTestResult hitTestResult = view_webview.getHitTestResult();
        //如果是图片类型或者是带有图片链接的类型
        if (v.getId() == R.id.simple_web_view_webview && (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            // Before Android M, storage permission is granted at install, so the dialog opens at
            // once. On M and later, a missing grant is requested first, and
            // onRequestPermissionsResult then opens the dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(SimpleWebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SimpleWebViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CONTACT_LONG);
                } else {
                    showSavePhotoDialog(hitTestResult);
                }
            } else {
                showSavePhotoDialog(hitTestResult);
            }
            // True consumes the long-press for images. Other hits return false, so the WebView's
            // default long-press behaviour still runs.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // One handler serves every bottom-bar control and the send button, switching on the view
        // id.
        switch (view.getId()) {
            case R.id.simple_web_tv_function_to_et:
                // The comment screen needs the page title, so taps are ignored until
                // onReceivedTitle has run.
                if (TextUtils.isEmpty(activityTitle)) {
                    return;
                }
                NewCommentActivity.startNewCommentActivity(this, activityTitle, intentContentId);
                break;
            case R.id.simple_web_rl_function_evaluate:
                NewsEvaluateActivity.startNewsEvaluateActivity(this, intentContentId);
                break;
            case R.id.simple_web_iv_function_praise:
                // The icon is swapped at once from the current state. The event is then posted
                // with the state before the tap, and clickThumbs sends the request.
                if (isThumbs) {
                    iv_function_praise.setImageResource(R.drawable.icon_little_news_praise);
                } else {
                    iv_function_praise.setImageResource(R.drawable.icon_little_news_praise_s);
                }
                EventBus.getDefault().post(new WebViewZanEvent(isThumbs, intentContentId, eventReceiver));
                clickThumbs(isThumbs);
                break;
            case R.id.simple_web_rl_function_share:
                //分享
                shareNews();
                break;
            case R.id.simple_web_view_btn_send:
                // Whitespace-only input trims to empty and gets the "cannot be empty" toast
                // instead of a request.
                et_contentText = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(et_contentText)) {
                    showToastShort(SimpleWebViewActivity.this, "评价内容不能为空");
                } else {
                    //添加评论
                    addContent();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, is
        // ignored.
        if(grantResults == null || grantResults.length == 0){
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CONTACT_CLICK:
                PhotoViewActivity.startPhotoViewActivity(this, view_webview.getHitTestResult().getExtra());
                break;
            // The hit test result from onLongClick is not kept, so it is read from the WebView
            // again. This works only if no other element has been touched since.
            case REQUEST_CODE_CONTACT_LONG:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //获取WebView点击事件的结果
                    WebView.HitTestResult hitTestResult = view_webview.getHitTestResult();
                    showSavePhotoDialog(hitTestResult);
                }
                break;
        }
    }

    /**
     * 长按图片显示保存图片对话框
     * @param hitTestResult
     */
    private void showSavePhotoDialog(final WebView.HitTestResult hitTestResult) {
        Log.d("banc", "onClick: result.getExtra() " + hitTestResult.getExtra());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is shown first and then its window content is replaced, so it displays
        // dialog_save_photo instead of the builder's default layout.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_save_photo);
        TextView tv_save = (TextView) window.findViewById(R.id.dialog_save_photo_tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For image hits, getExtra holds the image URL, which is passed on to be
                // downloaded.
                alertDialog.dismiss();
                //save photo
                sivePhoto(hitTestResult.getExtra());
            }
        });
    }

    /**
     * 保存图片并提示
     */
    private void sivePhoto(String imageUrl) {
        // Downloads the image, decodes it, saves it through BitmapUtils, and reports the result in
        // a Snackbar.
        Log.d("banc", "sivePhoto: extra " + imageUrl);
        //download photo
        DownloadOkhttp okhttp = new DownloadOkhttp(imageUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("banc", "onResponse: 图片失败 " + call.toString() + " " + e.toString());
                // Posting through iv_function_praise runs the Snackbar on the UI thread, anchored
                // to this screen's bottom bar.
                iv_function_praise.post(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(iv_function_praise, "图片保存失败", Snackbar.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into memory and decoded. saveBitmapLocality then returns
                // the text shown to the user.
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                //保存bitmap
                final String saveResult = BitmapUtils.saveBitmapLocality(SimpleWebViewActivity.this, bitmap);
                Log.d("banc", "onResponse: 图片成功 saveBitmapLocality ");
                iv_function_praise.post(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(iv_function_praise, saveResult, Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 分享回调
     */
    class QQShareIUiListener implements IUiListener {
        /**
         * All three callbacks are empty, so the outcome of a QQ share is not acted on here.
         */
        @Override
        public void onComplete(Object o) {
        }
        @Override
        public void onError(UiError uiError) {
        }
        @Override
        public void onCancel() {
        }
    }
}
