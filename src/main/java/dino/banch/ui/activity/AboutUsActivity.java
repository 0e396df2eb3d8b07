/*
 * Shows the app name from resources and the installed versionName, read from PackageManager, below
 * the shared toolbar.
 */
package dino.banch.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends BaseNormalToolBarActivity {

    @Override
    protected String offerActivityTitle() {
        return "关于我们";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the base override, which places the layout under the toolbar and sets the title.
        setContentView(R.layout.activity_about_us);
        TextView tv_name = (TextView) findViewById(R.id.about_us_tv_name);
        TextView tv_version = (TextView) findViewById(R.id.about_us_tv_version);
        tv_name.setText(getString(R.string.app_name));
        try {
            // Flag 0 asks for no extra package details. If the lookup fails, the version line
            // keeps whatever the layout shows.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("banc", LOGTAG + "onCreate: " + e.toString());
        }
    }
}
