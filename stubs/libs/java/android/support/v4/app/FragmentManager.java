// Stand-in for android.support.v4.app.FragmentManager (support-v4, not served here).
// Owned by a FragmentActivity; attaches fragments to it (view + onActivityCreated) and destroys them with it.
// Headless fragments added by tag through a FragmentTransaction (Glide keeps its request manager in one).
package android.support.v4.app;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {

    private final FragmentActivity mActivity;
    private final List<Fragment> mAdded = new ArrayList<>();
    private final Map<String, Fragment> mTagged = new HashMap<>();

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    /** Attaches the fragment to this manager's activity and adds its new view to the container. */
    void attach(Fragment fragment, ViewGroup container) {
        Log.d("banc", "FragmentManager attach " + fragment + " to " + mActivity);
        fragment.mActivity = mActivity;
        if (!mAdded.contains(fragment)) {
            mAdded.add(fragment);
        }
        // Only onCreateView and onActivityCreated run here. The library also calls onCreate,
        // onStart and onResume.
        fragment.mView = fragment.onCreateView(LayoutInflater.from(mActivity), container, null);
        if (fragment.mView != null) {
            container.addView(fragment.mView);
        }
        fragment.onActivityCreated(null);
    }

    public Fragment findFragmentByTag(String tag) {
        return mTagged.get(tag);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** A fragment without a view, kept by its tag and destroyed with the activity. */
    void addHeadless(Fragment fragment, String tag) {
        fragment.mActivity = mActivity;
        mTagged.put(tag, fragment);
        mAdded.add(fragment);
    }

    /** The activity is destroyed: fragments still attached to it get onDestroy (not those moved to another activity). */
    void dispatchDestroy() {
        for (Fragment fragment : mAdded) {
            if (fragment.mActivity == mActivity) {
                fragment.onDestroy();
                fragment.mActivity = null;
                fragment.mView = null;
            }
        }
        mAdded.clear();
        mTagged.clear();
    }
}
