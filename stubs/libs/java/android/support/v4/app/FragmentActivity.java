// Stand-in for android.support.v4.app.FragmentActivity (support-v4, not served here):
// an android.app.Activity that owns a FragmentManager and destroys its fragments with it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
    }
}
