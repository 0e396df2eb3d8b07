/*
 * Robolectric tests of three web-view activities: the plain, the no-title and the exchange screen.
 * The tests cover the URL each one loads with the user's parameters, how each handles zsbcaction
 * links (close, trainsign, tel, richScan), the progress bar, and file upload from album or camera.
 * The browser side is simulated by calling the shadowed WebViewClient and WebChromeClient
 * directly. The user side is simulated by answering the activity's last permission request and
 * feeding results back to its startActivityForResult requests. The expected user parameters come
 * from the account logged in during setup.
 */
package dino.banch.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.bean.event.SingInTrainsignEvent;
import dino.banch.zcore.constant.ConstantUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CleverWebViewTest {
    /**
     * The starter activity whose start intents started() reads.
     */
    private Activity from;
    /**
     * The test page, built on baseOrg in its http form.
     */
    private String page;
    /**
     * Counts SingInTrainsignEvent posts while this test object is registered on EventBus.
     */
    private int signed;

    @Before
    public void setUp() throws Exception {
        // The user parameters expected below, such as usercode=20230001, come from this login.
        Stand.login("20230001", "123456");
        // Grants, at the application level, the permissions the screens check for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        from = Robolectric.setupActivity(Activity.class);
        // The loaded URLs are expected in https form, so page must start with "http:" for the
        // replace calls below to change it.
        page = ConstantUrl.getInstance().baseOrg + "h5/score.html";
    }

    @Subscribe
    public void onSigned(SingInTrainsignEvent event) {
        signed++;
    }

    /**
     * Same as in the other tests: asserts the class of the next start intent, then builds that
     * activity from it.
     */
    private <T extends Activity> T started(Activity by, Class<T> cls) {
        Intent intent = shadowOf(by).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static WebView web(Activity a) {
        WebView web = a.findViewById(R.id.clever_web_view_webview);
        // The titled screen uses one WebView id, and the no-title and exchange screens use the
        // other.
        return web != null ? web : a.findViewById(R.id.clever_web_view_no_title_webview);
    }

    private static String loaded(Activity a) {
        // The argument of the last loadUrl, including javascript: calls made back into the page.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** A page navigates to url (the WebView asks its client first). */
    private static void navigate(Activity a, String url) {
        WebView web = web(a);
        // The result of shouldOverrideUrlLoading is ignored; its effect is seen through loaded(),
        // isFinishing() or a started intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** The user allows what the activity asked for last. */
    private static void allow(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // A zero-filled array means PERMISSION_GRANTED for every requested permission.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
    }

    /** The user denies what the activity asked for last. */
    private static void deny(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        int[] denied = new int[r.requestedPermissions.length];
        // Every entry is set to PERMISSION_DENIED.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, denied);
    }

    @Test
    public void userParametersAppendedPerNeedParamAndNoAlter() {
        String https = page.replace("http:", "https:");
        String params = "usercode=20230001&userid=42&userId=42&code=20230001&schoolId=1&orgId=1&openId=1-20230001";
        // With "1" the parameters are added after "?" to the https URL.
        CleverWebViewActivity.startCleverWebViewActivity(from, "成绩查询", page, "1");
        assertEquals(https + "?" + params, loaded(started(from, CleverWebViewActivity.class)));
        // A URL that already has a query gets the parameters after "&"; an empty flag still adds
        // them.
        CleverWebViewActivity.startCleverWebViewActivity(from, "成绩查询", page + "?term=2", "");
        assertEquals(https + "?term=2&" + params, loaded(started(from, CleverWebViewActivity.class)));
        // With "0" the URL is loaded bare.
        CleverWebViewActivity.startCleverWebViewActivity(from, "成绩查询", page, "0");
        assertEquals(https, loaded(started(from, CleverWebViewActivity.class)));
        // The variant with a boolean loads the URL bare even with "1".
        CleverWebViewActivity.startCleverWebViewActivity(from, "", page, true, "1");
        assertEquals(https, loaded(started(from, CleverWebViewActivity.class)));
        CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(from, "", page, "");
        assertEquals(https + "?" + params, loaded(started(from, CleverWebViewNoTitleActivity.class)));
        CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(from, "", page, true, "1");
        assertEquals(https, loaded(started(from, CleverWebViewNoTitleActivity.class)));
        // The exchange screen keeps http and adds its own parameter set, including names and class
        // fields.
        CleverWebViewExchangeActivity.startCleverWebViewExchangeActivity(from, page);
        assertEquals(page + "?userId=42&userCode=20230001&userName=张三&userType=1&schoolId=1&xibie=计算机系&bjmc=计算机1班",
                loaded(started(from, CleverWebViewExchangeActivity.class)));
    }

    @Test
    public void pageHooksCloseSignAndCall() {
        // Registration makes onSigned count the sign event.
        EventBus.getDefault().register(this);
        CleverWebViewActivity.startCleverWebViewActivity(from, "成绩查询", page, "1");
        CleverWebViewActivity clever = started(from, CleverWebViewActivity.class);
        // An ordinary http link is reloaded in its https form.
        navigate(clever, "http://127.0.0.1/h5/next.html");
        assertEquals("https://127.0.0.1/h5/next.html", loaded(clever));
        // trainsign closes the screen and posts exactly one event.
        navigate(clever, "zsbcaction://trainsign");
        assertTrue(clever.isFinishing());
        assertEquals(1, signed);

        CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(from, "", page, "1");
        CleverWebViewNoTitleActivity noTitle = started(from, CleverWebViewNoTitleActivity.class);
        navigate(noTitle, "zsbcaction://tel:10086");
        // The tel link waits for permission; once it is granted, the dial intent is started.
        allow(noTitle);
        Intent call = shadowOf(noTitle).getNextStartedActivity();
        // the dialer shows the page's number; the user places the call
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        navigate(noTitle, "zsbcaction://close");
        assertTrue(noTitle.isFinishing());

        CleverWebViewExchangeActivity.startCleverWebViewExchangeActivity(from, page);
        CleverWebViewExchangeActivity exchange = started(from, CleverWebViewExchangeActivity.class);
        // The exchange screen loads an http link unchanged.
        navigate(exchange, page.replace("score", "hotel"));
        assertEquals(page.replace("score", "hotel"), loaded(exchange));
        navigate(exchange, "zsbcaction://tel:10086");
        allow(exchange);
        Intent dial = shadowOf(exchange).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        navigate(exchange, "zsbcaction://close");
        assertTrue(exchange.isFinishing());
        // Ends the registration made at the start of the test.
        EventBus.getDefault().unregister(this);
    }

    /** richScan opens the scanner; a text result goes to the page's callback, a link opens in a new web view (user parameters only to the school's server). */
    private void scan(Activity a) {
        // The part after "richScan=" names the page's JavaScript function that receives the
        // result.
        navigate(a, "zsbcaction://richScan=onScan");
        allow(a);
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // The result is returned for the captured scanner request, with result_type 1 and the
        // scanned text.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "座位A12"));
        // Plain text goes back to the page as a javascript: call to the named function with the
        // text quoted.
        assertEquals("javascript:onScan(\"座位A12\")", loaded(a));
        navigate(a, "zsbcaction://richScan=onScan");
        allow(a);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", page));
        // A link on the school's server opens a new titled web view, in https form and with the
        // user parameters.
        assertTrue(loaded(started(a, CleverWebViewActivity.class)).startsWith(page.replace("http:", "https:") + "?usercode=20230001&"));
        navigate(a, "zsbcaction://richScan=onScan");
        allow(a);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "https://www.example.com/join?id=7"));
        // A link to another host opens unchanged, with no parameters.
        assertEquals("https://www.example.com/join?id=7", loaded(started(a, CleverWebViewActivity.class)));
    }

    @Test
    public void qrResultReturnedToPage() {
        CleverWebViewActivity.startCleverWebViewActivity(from, "成绩查询", page, "1");
        // Both screens that handle richScan go through the same three scans.
        scan(started(from, CleverWebViewActivity.class));
        CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(from, "", page, "1");
        scan(started(from, CleverWebViewNoTitleActivity.class));
    }

    @Test
    public void progressBarFollowsPageLoad() {
        CleverWebViewActivity.startCleverWebViewActivity(from, "成绩查询", page, "1");
        Activity clever = started(from, CleverWebViewActivity.class);
        CleverWebViewExchangeActivity.startCleverWebViewExchangeActivity(from, page);
        Activity exchange = started(from, CleverWebViewExchangeActivity.class);
        for (Activity a : new Activity[]{clever, exchange}) {
            // The exchange screen uses the no-title layout's progress bar id.
            ProgressBar bar = a.findViewById(a == clever ? R.id.clever_web_view_progress_bar : R.id.clever_web_view_no_title_progress_bar);
            // At 40 the bar shows 40; at 100 it is hidden.
            shadowOf(web(a)).getWebChromeClient().onProgressChanged(web(a), 40);
            assertEquals(40, bar.getProgress());
            shadowOf(web(a)).getWebChromeClient().onProgressChanged(web(a), 100);
            assertEquals(View.INVISIBLE, bar.getVisibility());
        }
    }

    /** A real photo-sized JPEG (noise, so it does not shrink much). */
    private static File photo(File file) {
        file.getParentFile().mkdirs();
        // 1200 by 900 random pixels from fixed seed 7 give the same file every run, and noise
        // keeps the JPEG large enough that the compressed copy is reliably smaller.
        int[] pixels = new int[1200 * 900];
        Random random = new Random(7);
        // Forces full alpha and takes a random RGB value below 0xFFFFFF.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** The page's file input asks for a file; the user picks album or camera in the dialog; the page gets the compressed copy. */
    private static void upload(Activity a, int button, long size, Function<Intent, Intent> pick) {
        // A one-element holder lets the lambda store the Uris; got[0] stays null if the callback
        // is never called.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> got[0] = uris;
        WebView web = web(a);
        // The page's file input is simulated by calling onShowFileChooser directly, with no
        // chooser parameters.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // The dialog offers album and camera, and button picks one of them.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        allow(a);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // pick turns the request into the result data; for the camera it returns null, because the
        // photo is written to a file instead.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, pick.apply(asked.intent));
        assertNotNull(got[0]);
        // The page receives the compressed copy as its first Uri.
        File sent = new File(got[0][0].getPath());
        // Luban wrote a smaller JPEG in the app's cache
        assertEquals(a.getCacheDir(), sent.getParentFile());
        // The copy must be non-empty and smaller than the original photo.
        assertTrue(sent.length() > 0 && sent.length() < size);
    }

    @Test
    public void fileUploadCompressedFromAlbumOrCamera() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The source photo goes in the public Pictures directory.
        File original = photo(new File(pictures, "class.jpg"));
        CleverWebViewActivity.startCleverWebViewActivity(from, "报修", page, "1");
        // The album path returns the photo's file Uri directly.
        upload(started(from, CleverWebViewActivity.class), R.id.select_photo_tv_album, original.length(),
                asked -> new Intent().setData(Uri.fromFile(original)));

        CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(from, "", page, "1");
        CleverWebViewNoTitleActivity noTitle = started(from, CleverWebViewNoTitleActivity.class);
        upload(noTitle, R.id.select_photo_tv_album, original.length(), asked -> {
            // The picker is built from the screen's own request and must list the photo first;
            // clicking it produces the picker's result.
            ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, asked).setup().get();
            // The list is reached from the content view's first child, then that view's first
            // child.
            ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            assertEquals(original.getPath(), list.getItemAtPosition(0));
            list.performItemClick(null, 0, 0);
            return shadowOf(picker).getResultIntent();
        });

        CleverWebViewExchangeActivity.startCleverWebViewExchangeActivity(from, page);
        // the camera writes its photo where the activity asked
        upload(started(from, CleverWebViewExchangeActivity.class), R.id.select_photo_tv_camera, original.length(), asked -> {
            // The camera step writes a photo to the EXTRA_OUTPUT path the screen supplied.
            photo(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            return null;
        });
    }

    /** The user denies the album's or the camera's permission: the page's file input gets its answer (none). */
    @Test
    public void uploadAnsweredWhenPermissionDenied() {
        CleverWebViewActivity.startCleverWebViewActivity(from, "报修", page, "1");
        Activity clever = started(from, CleverWebViewActivity.class);
        CleverWebViewExchangeActivity.startCleverWebViewExchangeActivity(from, page);
        Activity exchange = started(from, CleverWebViewExchangeActivity.class);
        for (Activity a : new Activity[]{clever, exchange}) {
            for (int button : new int[]{R.id.select_photo_tv_album, R.id.select_photo_tv_camera}) {
                // Set to true only when the callback is called with null, meaning no file.
                boolean[] answered = {false};
                // Four cases, album and camera on each of two screens, each denied after the
                // button is tapped.
                shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), uris -> answered[0] = uris == null, null);
                ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
                deny(a);
                assertTrue(answered[0]);
            }
        }
    }
}
