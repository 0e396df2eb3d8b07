/*
 * Hosts the app's five-page main screen and keeps a bottom row of five icon tabs in step with the
 * pager, whether the page changes by tap or by swipe. On creation, initViews restores a saved base
 * URL and org into ConstantUrl, builds the pager on the middle page, asks the server for the
 * latest version and registers push alias and tags. The version callback stores the server's
 * version name and forced-update flag in fields that showUpdateDialog and downLoadApk read later.
 * downLoadApk queues the APK with DownloadManager and stores its id, which a ContentObserver uses
 * to drive a progress dialog. Activity results are passed to one registered listener.
 */
package dino.banch.ui;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.trinea.android.common.util.PreferencesUtils;

import com.donkingliang.imageselector.utils.StringUtils;
import com.google.gson.Gson;

import dino.banch.R;
import dino.banch.base.BaseCustomStatusBarActivity;
import dino.banch.bean.CheckVersionBean;
import dino.banch.ui.adapter.vp.MainPagerAdapter;
import dino.banch.ui.view.ControlScrollViewPager;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpNoBaseClient;
import dino.banch.zcore.constant.ConstantKey;
import dino.banch.zcore.constant.ConstantUrl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends BaseCustomStatusBarActivity implements View.OnClickListener {

    /**
     * Holds five pages; page index N corresponds to icon tv_icon_t(N+1), so index 2 is the third
     * tab.
     */
    private ControlScrollViewPager vp_fragment_container;
    private TextView tv_icon_t1, tv_icon_t2, tv_icon_t3, tv_icon_t4, tv_icon_t5;
    /**
     * Unread badge, shown or hidden only through setSumMarkNum.
     */
    private TextView tv_unread_cnt_mark;
    /**
     * 更新apk地址 网址
     */
    private String netUrl = ConstantUrl.getInstance().download_apk_url;
    /**
     * These three are filled by the version-check callback; showUpdateDialog reads the
     * forced-update flag and downLoadApk puts the version name in the notification title.
     */
    private String netAndroidVersionName;
    private String netAndroidVersionCode;
    private String netAnddroidForcedUpdate;
    /**
     * Id returned by DownloadManager.enqueue; it stays 0 until a download is queued, and the
     * observer filters its query by it.
     */
    private long lastDownloadId = 0;
    private ProgressDialog pd;
    /**
     * Observed with notifyForDescendants set to true, so changes to the download rows under this
     * URI also reach the observer.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    public static final String DOWNLOAD_ID = "download_id";
    private DownloadChangeObserver downloadObserver;
    private static final int TAKE_PICTURE_ALBUM = 666;

    /**
     * Only one listener is kept; calling the setter again replaces the previous one.
     */
    private OnFragmentMainActivityResultListent onFragmentMainActivityResultListent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because initViews looks up every view by
        // id.
        setContentView(R.layout.activity_main);
        initViews();
    }


    @Override
    protected void operationStatusBar() {
        invadeStatusBar();
    }

    /**
     * Example: 150 shows "99+", 7 shows "7", and 0 or any negative count hides the badge.
     */
    public void setSumMarkNum(int sumMarkNum) {
        if (sumMarkNum > 0) {
            tv_unread_cnt_mark.setVisibility(View.VISIBLE);
            if (sumMarkNum > 99) {
                tv_unread_cnt_mark.setText("99+");
            } else {
                tv_unread_cnt_mark.setText(String.valueOf(sumMarkNum));
            }
        } else {
            tv_unread_cnt_mark.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // An empty saved value leaves ConstantUrl's current value in place. These fields are
        // restored before the version check later in this method. netUrl was already copied from
        // ConstantUrl when this activity object was built, so a restored base URL does not change
        // it.
        String baseUrl = (String) SPUtils.get(this, "SP_BASE_URL", "");
        String baseOrg = (String) SPUtils.get(this, "SP_BASE_ORG", "");
        if (!TextUtils.isEmpty(baseUrl)) {
            ConstantUrl.getInstance().baseUrl = baseUrl;
            Log.d("banc", "initViews: ConstantUrl.getInstance().baseUrl " + ConstantUrl.getInstance().baseUrl);
        }
        if (!TextUtils.isEmpty(baseOrg)) {
            ConstantUrl.getInstance().baseOrg = baseOrg;
            Log.d("banc", "initViews: ConstantUrl.getInstance().baseOrg " + ConstantUrl.getInstance().baseOrg);
        }

        vp_fragment_container = (ControlScrollViewPager) findViewById(R.id.main_vp_fragment_container);
        tv_icon_t1 = (TextView) findViewById(R.id.main_tv_icon_t1);
        tv_icon_t2 = (TextView) findViewById(R.id.main_tv_icon_t2);
        tv_icon_t3 = (TextView) findViewById(R.id.main_tv_icon_t3);
        tv_icon_t4 = (TextView) findViewById(R.id.main_tv_icon_t4);
        tv_icon_t5 = (TextView) findViewById(R.id.main_tv_icon_t5);
        tv_icon_t1.setOnClickListener(this);
        tv_icon_t2.setOnClickListener(this);
        tv_icon_t3.setOnClickListener(this);
        tv_icon_t4.setOnClickListener(this);
        tv_icon_t5.setOnClickListener(this);
        tv_unread_cnt_mark = (TextView) findViewById(R.id.main_tv_unread_cnt_mark);
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        vp_fragment_container.setAdapter(mainPagerAdapter);
        // Swiping changes the page without a click, so this listener is what keeps the icons in
        // step with the visible page.
        vp_fragment_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each position maps to the same icon index; a position outside 0–4 leaves the
                // icons unchanged.
                switch (position) {
                    case 0: {
                        iconSelect(0);
                    }
                    break;
                    case 1: {
                        iconSelect(1);
                    }
                    break;
                    case 2: {
                        iconSelect(2);
                    }
                    break;
                    case 3: {
                        iconSelect(3);
                    }
                    break;
                    case 4: {
                        iconSelect(4);
                    }
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the middle page without animation and highlights the matching third icon.
        vp_fragment_container.setCurrentItem(2, false);
        iconSelect(2);


        // The version check is asynchronous; push registration below runs without waiting for its
        // result.
        netToVersion();
        Log.d("banc", "initViews: instanceLonginAccount.usercode " + instanceLonginAccount.usercode);
        Log.d("banc", "initViews: instanceLonginAccount.xibie " + instanceLonginAccount.xibie);
        Log.d("banc", "initViews: instanceLonginAccount.pkOrg " + instanceLonginAccount.pkOrg);
        Log.d("banc", "initViews: instanceLonginAccount.pkDept " + instanceLonginAccount.pkDept);
        pustSet(instanceLonginAccount.usercode, instanceLonginAccount.xibie, instanceLonginAccount.pkOrg, instanceLonginAccount.pkDept);
    }


    /**
     * Registers only when the stored sequence differs from ConstantKey.JPUSH_SEQUENCE_NUM, so it
     * runs on the first launch and again only after that constant changes. The new sequence is
     * saved before the JPush calls, so a failed call is not retried on later launches. Example:
     * pkOrg "A1", usercode "42", xibie "7" and pkDept "9" give alias "A1u42" and tags "A1", "A1x7"
     * and "A1d9".
     */
    private void pustSet(String usercode,
                         String xibie,
                         String pkOrg,
                         String pkDept) {
        int sequenceNumber = (int) SPUtils.get(this, SPUtils.JPUSH_SEQUENCE, 0);
        int sequenceNum = ConstantKey.JPUSH_SEQUENCE_NUM;
        if (sequenceNum != sequenceNumber) {
            SPUtils.put(this, SPUtils.JPUSH_SEQUENCE, sequenceNum);
            String alias = pkOrg.concat("u").concat(usercode);
            Set<String> tagSet = new HashSet<>();
            String tagSchool = pkOrg;
            String tagXi = pkOrg.concat("x").concat(xibie);
            String tagClass = pkOrg.concat("d").concat(pkDept);
            tagSet.add(tagSchool);
            tagSet.add(tagXi);
            tagSet.add(tagClass);
            Log.d("banc", "pustSet: alias " + alias);
            Log.d("banc", "pustSet: tagSchool " + tagSchool);
            Log.d("banc", "pustSet: tagXi " + tagXi);
            Log.d("banc", "pustSet: tagClass " + tagClass);
            try {
                if (!TextUtils.isEmpty(alias)) {
                    // The same sequence number is passed to both the alias call and the tags call.
                    JPushInterface.setAlias(this, sequenceNum, alias);
                }
                if (tagSet.size() > 0) {
                    JPushInterface.setTags(this, sequenceNum, tagSet);
                }
            } catch (NullPointerException e) {
                Log.d("banc", LOGTAG + " pustSet: 添加极光推送 NullPointerException 别名 标签 " + e.toString());
            }
            Log.d("banc", LOGTAG + " pustSet: 添加极光推送 别名 标签");
        }
    }


    /**
     * Posts an empty parameter map to the check-update URL. The progress dialog is created once
     * and reused for later checks. The response is parsed with Gson into CheckVersionBean, and its
     * data fields are compared with the installed package.
     */
    private void netToVersion() {
        String checkVersionUrl = ConstantUrl.getInstance().checkUpdateVersion;
        // 网络请求参数  进度  请求
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        HashMap<String, Object> mapParams = new HashMap<String, Object>();
        PostOkHttpNoBaseClient postOkHttpNoBaseClient = new PostOkHttpNoBaseClient(checkVersionUrl, mapParams, new GetOkHttpCallback(MainActivity.this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String result) {
                Log.d("banc", "版本信息=====>" + result);
                Gson gson = new Gson();
                CheckVersionBean checkVersionBean = gson.fromJson(result, CheckVersionBean.class);
                CheckVersionBean.DataBean data = checkVersionBean.data;
                netAndroidVersionName = data.android;
                netAndroidVersionCode = data.androidVersionCode;

                // Returning here skips reading the forced-update flag, so netAnddroidForcedUpdate
                // keeps any earlier value.
                if (TextUtils.isEmpty(netAndroidVersionName)) {
                    showToastShort(MainActivity.this, "net版本号为空");
                    return;
                }
                netAnddroidForcedUpdate = data.andForcedUpdate;
                PackageInfo packageInfo = null;
                try {
                    PackageManager packageManager = getPackageManager();
                    // getPackageName()是你当前类的包名，0代表是获取版本信息
                    packageInfo = packageManager.getPackageInfo(getApplication().getPackageName(), 0);
                    // 当前版本的版本号
                    int versionCode = packageInfo.versionCode;
                    Log.d("banc", "本地版本号--->" + versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Log.d("banc", MainActivity.this.LOGTAG + "onGetResponseSuccess: NameNotFoundException " + e.toString());
                }
                // packageInfo is null only when the package lookup above failed.
                if (packageInfo == null) {
                    showToastShort(MainActivity.this, "获取版本信息PackageInfo错误");
                    return;
                }
                // When the server sends a version code, it is compared as an integer: server "12"
                // against local 11 shows the dialog, and "11" against 11 does not. Without a code,
                // the version names are compared, and any difference shows the dialog, even when
                // the server's name is older.
                if (StringUtils.isNotEmptyString(netAndroidVersionCode)) {
                    int versionCode = packageInfo.versionCode;
                    if (Integer.parseInt(netAndroidVersionCode) > versionCode) {
                        Log.d("banc", "本地版本号=" + versionCode + ",服务器版本号=" + Integer.parseInt(netAndroidVersionCode));
                        showUpdateDialog();
                    }
                } else {
                    if (!netAndroidVersionName.equals(packageInfo.versionName)) {
                        showUpdateDialog();
                    }
                }
            }
        });
    }

    /**
     * Has the same effect as tapping the first icon.
     */
    public void startToFragmentT1() {
        vp_fragment_container.setCurrentItem(0, false);
        iconSelect(0);
    }

    @Override
    public void onClick(View v) {
        // Each icon id selects its page index with no animation, then highlights that icon
        // directly.
        switch (v.getId()) {
            case R.id.main_tv_icon_t1: {
                switchF1();
            }
            break;
            case R.id.main_tv_icon_t2: {
                vp_fragment_container.setCurrentItem(1, false);
                iconSelect(1);
            }
            break;
            case R.id.main_tv_icon_t3: {
                vp_fragment_container.setCurrentItem(2, false);
                iconSelect(2);
            }
            break;
            case R.id.main_tv_icon_t4: {
                vp_fragment_container.setCurrentItem(3, false);
                iconSelect(3);
            }
            break;
            case R.id.main_tv_icon_t5: {
                vp_fragment_container.setCurrentItem(4, false);
                iconSelect(4);
            }
            break;
        }
    }

    public void switchF1() {
        vp_fragment_container.setCurrentItem(0, false);
        iconSelect(0);
    }

    /**
     * Every icon is reset before the selected one is highlighted. Doing these in the other order
     * would erase the highlight. An index outside 0–4 leaves all five icons in the normal state.
     */
    private void iconSelect(int index) {
        cleatIconState();
        switch (index) {
            case 0: {
                setCompoundDrawablesTop(tv_icon_t1, R.mipmap.icon_main_t1s);
            }
            break;
            case 1: {
                setCompoundDrawablesTop(tv_icon_t2, R.mipmap.icon_main_t2s);
            }
            break;
            case 2: {
                setCompoundDrawablesTop(tv_icon_t3, R.mipmap.icon_main_t3s);
            }
            break;
            case 3: {
                setCompoundDrawablesTop(tv_icon_t4, R.mipmap.icon_main_t4s);
            }
            break;
            case 4: {
                setCompoundDrawablesTop(tv_icon_t5, R.mipmap.icon_main_t5s);
            }
            break;
        }
    }

    private void cleatIconState() {
        setCompoundDrawablesTop(tv_icon_t1, R.mipmap.icon_main_t1);
        setCompoundDrawablesTop(tv_icon_t2, R.mipmap.icon_main_t2);
        setCompoundDrawablesTop(tv_icon_t3, R.mipmap.icon_main_t3);
        setCompoundDrawablesTop(tv_icon_t4, R.mipmap.icon_main_t4);
        setCompoundDrawablesTop(tv_icon_t5, R.mipmap.icon_main_t5);
        // setCompoundDrawablesTop always paints text blue, so these color resets must come after
        // the five drawable calls. Otherwise every tab label would stay blue.
        tv_icon_t1.setTextColor(getResources().getColor(R.color.main_icon_des_normal));
        tv_icon_t2.setTextColor(getResources().getColor(R.color.main_icon_des_normal));
        tv_icon_t3.setTextColor(getResources().getColor(R.color.main_icon_des_normal));
        tv_icon_t4.setTextColor(getResources().getColor(R.color.main_icon_des_normal));
        tv_icon_t5.setTextColor(getResources().getColor(R.color.main_icon_des_normal));
    }

    private void setCompoundDrawablesTop(TextView textView, int drawableId) {
        // The drawable is placed above the text using its intrinsic bounds, and the text color is
        // set to the selected blue on every call.
        Drawable topDrawable = getResources().getDrawable(drawableId);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        textView.setTextColor(getResources().getColor(R.color.banchuan_blue));
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap, so only its buttons close it.
     * "Update now" starts downLoadApk. An empty or "0" flag adds a neutral button that simply
     * closes the dialog. "1" clears the saved login JSON and password as soon as the dialog is
     * built and adds an exit button that finishes the activity. Any other value leaves only the
     * update button.
     */
    public void showUpdateDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle("发现新版本");
        alertDialog.setMessage("为了您更好的体验，请更新最新版本,不更新将无法继续使用");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "现在更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk();
            }
        });
        if (!TextUtils.isEmpty(netAnddroidForcedUpdate) && !"0".equals(netAnddroidForcedUpdate)) {
            if ("1".equals(netAnddroidForcedUpdate)) {
                SPUtils.put(MainActivity.this, "LoginJSONObject", "");
                SPUtils.put(MainActivity.this, "LOGIN_PWD", "");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "退出掌上班传", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        } else {
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        alertDialog.show();
    }

    private void downLoadApk() {
        //创建下载任务,netUrl就是下载链接
        pd = new ProgressDialog(this);
        // The bar runs from 0 to 100, to match the percentage computed in DownloadChangeObserver.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setMax(100);
        pd.show();
        pd.setCancelable(false);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(netUrl));
        //指定下载路径和下载文件名
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "weixin.apk");
        //下载通知栏
        request.setTitle(getString(R.string.app_name) + " v" + netAndroidVersionName);
        request.setDescription("正在下载");
        request.setMimeType("application/vnd.android.package-archive");
        // The download may use either mobile data or Wi-Fi.
        request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_MOBILE | android.app.DownloadManager.Request.NETWORK_WIFI);
        request.allowScanningByMediaScanner();
        //显示下载界面
        request.setVisibleInDownloadsUi(true);
        //将下载请求放入队列
        lastDownloadId = downloadManager.enqueue(request);
        //注：必须保存下ID
        PreferencesUtils.putLong(this, DOWNLOAD_ID, lastDownloadId);
        //下载进度刷新
        downloadObserver = new DownloadChangeObserver(null);
        // The observer is created with a null Handler, and each call to downLoadApk registers a
        // new observer in the field.
        getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
    }

    /**
     * 下载状态监听类
     */
    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(lastDownloadId);//设置唯一标示(根据这个标示拿到特定数据库中的某一条记录)
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);//query发出查询请求
            if (cursor != null && cursor.moveToFirst()) {
                //下载总大小
                int totalSizeColumn = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                //下载已经下载大小
                int downloadedColumn = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalBytes = cursor.getInt(totalSizeColumn);
                int downloadedBytes = cursor.getInt(downloadedColumn);
                //当前下载百分比
                int progress = Math.round((float) downloadedBytes / totalBytes * 100.0f);
                pd.setProgress(progress);
                // The dialog is dismissed only at exactly 100; nothing here opens or installs the
                // file.
                if (progress == 100) {
                    pd.dismiss();
                }
            }
            // The cursor is closed whether or not a matching row was found.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception raised while unregistering the observer is caught and logged, so it cannot
        // escape onDestroy.
        try {
            ContentResolver contentResolver = getContentResolver();
            if (contentResolver != null) {
                contentResolver.unregisterContentObserver(downloadObserver);
            }
        } catch (Exception e) {
            Log.d("mylog", LOGTAG + "--onDestroy: " + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code and result is forwarded unfiltered to the single listener registered
        // through the setter.
        onFragmentMainActivityResultListent.onFragmentMainActivityResult(requestCode,resultCode,data);
    }

    public void setOnFragmentMainActivityResultListent(OnFragmentMainActivityResultListent onFragmentMainActivityResultListent) {
        this.onFragmentMainActivityResultListent = onFragmentMainActivityResultListent;
    }

    /**
     * Lets another component receive this activity's onActivityResult calls after registering
     * through setOnFragmentMainActivityResultListent.
     */
    public interface OnFragmentMainActivityResultListent {
        void onFragmentMainActivityResult(int requestCode,
                                          int resultCode,
                                          Intent data);
    }
}
