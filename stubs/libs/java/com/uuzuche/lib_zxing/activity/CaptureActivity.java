// Stand-in for com.uuzuche.lib_zxing.activity.CaptureActivity (ZXing scanner wrapper, not served here).
// The camera is a device, so this only says the scanner is not available; back finishes with
// RESULT_CANCELED. (A scan result, "result_type"/"result_string", is handed back by the test itself.)
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫码不可用：这里没有相机 (camera scanner not available here)");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
