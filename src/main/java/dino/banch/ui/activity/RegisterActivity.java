/*
 * Displays the registration layout under the base class's status-bar handling; the onClick body is
 * empty, so any click routed here has no effect.
 */
package dino.banch.ui.activity;

import android.os.Bundle;
import android.view.View;

import dino.banch.R;
import dino.banch.base.BaseCustomStatusBarActivity;

public class RegisterActivity extends BaseCustomStatusBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

    }

    @Override
    protected void operationStatusBar() {
        invadeStatusBar();
    }

    @Override
    public void onClick(View v) {

    }
}
