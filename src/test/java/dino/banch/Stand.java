package dino.banch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import dino.banch.account.LonginAccountData;
import dino.banch.standin.SchoolServer;
import dino.banch.ui.parse.LoginJSONParse;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.constant.ConstantUrl;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the stand-in school server for the run, the app's server setting pointed at it, a stored
 * login as LoginActivity leaves it, and a wait that runs the main looper until an awaited answer arrived.
 */
public final class Stand {
    /**
     * Started on first use and kept in this static field for later calls.
     */
    private static SchoolServer server;

    public static SchoolServer server() {
        if (server == null) {
            server = SchoolServer.start();
        }
        // Addresses are rewritten on every call, so any change a test made to the shared
        // ConstantUrl is undone.
        String root = server.root();
        ConstantUrl url = ConstantUrl.getInstance();
        url.baseOrg = root;
        url.baseUrl = root + "school-interf/";
        url.baseSchoolUrl = root + "school/list.jhtml";
        url.checkUpdateVersion = root + "version/check.jhtml";
        url.download_apk_url = root + "download/app.apk";
        url.download_bc_code = root + "download/qrcode.html";
        return server;
    }

    /** Logs in at the server and stores the answer the way LoginActivity does on success. */
    public static LonginAccountData login(String userCode, String pwd) throws Exception {
        // Called first so baseUrl points at the server before it is read.
        server();
        FormBody body = new FormBody.Builder().add("userCode", userCode).add("userPwd", pwd).build();
        Request request = new Request.Builder().url(ConstantUrl.getInstance().baseUrl + "appAction/login.jhtml").post(body).build();
        // Synchronous call on the test thread. Only the answer's data object is stored.
        JSONObject data = new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data");
        Context context = RuntimeEnvironment.getApplication();
        new LoginJSONParse().parseJSONObjectToBean(data, LonginAccountData.getInstance());
        // A JSONObject, so SPUtils.put stores its JSON text.
        SPUtils.put(context, "LoginJSONObject", data);
        SPUtils.put(context, "SP_BASE_URL", ConstantUrl.getInstance().baseUrl);
        SPUtils.put(context, "SP_BASE_ORG", ConstantUrl.getInstance().baseOrg);
        return LonginAccountData.getInstance();
    }

    /** Runs the main looper until done holds (answers come from OkHttp's threads), failing after 10 s. */
    public static void await(BooleanSupplier done) {
        // Each round idles the main looper so callbacks posted from OkHttp threads run. The test
        // fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Checked after done, so a condition met in the last round still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
