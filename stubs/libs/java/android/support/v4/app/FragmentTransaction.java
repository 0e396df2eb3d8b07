// Stand-in for android.support.v4.app.FragmentTransaction (support-v4, not served here).
// Only what Glide uses: add a headless fragment by tag, applied on commit.
package android.support.v4.app;

public class FragmentTransaction {

    private final FragmentManager mManager;
    private Fragment mFragment;
    private String mTag;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        mFragment = fragment;
        mTag = tag;
        return this;
    }

    public int commitAllowingStateLoss() {
        // Applied at once, whereas the library commits later.
        mManager.addHeadless(mFragment, mTag);
        return 0;
    }
}
