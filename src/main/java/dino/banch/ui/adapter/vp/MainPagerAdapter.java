/*
 * Supplies the main screen's five tab fragments from FragmentFactory. FragmentPagerAdapter calls
 * getItem only when the FragmentManager does not already hold the fragment for that position.
 */
package dino.banch.ui.adapter.vp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import dino.banch.factory.FragmentFactory;

/**
 * 主页面5个tab的fragment
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentFactory.createFragment(position);
    }

    @Override
    public int getCount() {
        return 5;
    }
}
