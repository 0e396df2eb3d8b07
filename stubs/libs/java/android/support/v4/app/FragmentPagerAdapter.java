// Stand-in for android.support.v4.app.FragmentPagerAdapter (support-v4, not served here):
// a PagerAdapter whose pages are fragments, attached through the FragmentManager when a page is instantiated.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Unlike the real adapter, which reuses a fragment found by tag, this calls getItem on
        // every instantiation.
        Fragment fragment = getItem(position);
        mFragmentManager.attach(fragment, container);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment.mView != null) {
            container.removeView(fragment.mView);
            fragment.mView = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
