/*
 * Receives the result of a WeChat share or request that the WeChat SDK hands back through an
 * Intent. onCreate and onNewIntent both pass the current Intent to the SDK, which then calls onReq
 * or onResp on this activity. onResp shows a toast for the outcome and then finishes the activity.
 */
package dino.banch.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import dino.banch.R;
import dino.banch.ui.view.CustomProgressDialog;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mWxApi;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信开放平台分配的ID
    private CustomProgressDialog customProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        // Created and registered here so that onCreate and any later onNewIntent can hand intents
        // to it; onNewIntent relies on this field already being set.
        mWxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        mWxApi.registerApp(APP_ID);
        mWxApi.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the newest result when the
        // activity is reused instead of recreated.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // For a successful share, the transaction string picks the path. A transaction containing
        // "workShare" is split on "-", so "workShare-12-3" gives productId "12" and Record "3". An
        // empty part returns early, which skips finish() and leaves the activity open. Any other
        // success just shows a toast.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            //微信分享--成功
            String transaction = baseResp.transaction;
            if (transaction.contains("workShare")) {
                //返回的分享结果字段以 "-" 作为分隔，例如："workShare-xxx-xxx"
                String[] transactionParts = transaction.split("-");
                String productId = transactionParts[1];
                String Record = transactionParts[2];
                if (productId == null || "".equals(productId) || Record == null || "".equals(Record)) {
                    return;
                }
            } else {
                Toast.makeText(this, "微信分享--成功", Toast.LENGTH_SHORT).show();
            }
        }
        // ERR_OK has no case here, so a success falls to default and reaches finish() without a
        // second toast.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                Toast.makeText(this, "微信分享--认证被否决", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                //一般错误
                Toast.makeText(this, "微信分享--一般错误", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                //发送失败
                Toast.makeText(this, "微信分享--发送失败", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                //不支持错误
                Toast.makeText(this, "微信分享--不支持错误", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                Toast.makeText(this, "微信分享--用户取消", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
        finish();
    }

}
