/*
 * Scan page that only inflates its layout; it extends AppCompatActivity directly, so it supplies
 * no toolbar title.
 */
package dino.banch.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dino.banch.R;

/**
 * 扫一扫页面
 *
 */
public class RichScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_scan);
    }
}
