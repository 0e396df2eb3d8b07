/*
 * Returns one shared fragment per tab position, creating it lazily on first request and caching it
 * in a static map so that later calls for the same position reuse that instance. Positions 0 to 4
 * map to the five main fragment classes.
 */
package dino.banch.factory;

import android.support.v4.app.Fragment;

import dino.banch.ui.fragment.main.FragmentT1;
import dino.banch.ui.fragment.main.FragmentT2;
import dino.banch.ui.fragment.main.FragmentT3;
import dino.banch.ui.fragment.main.FragmentT4;
import dino.banch.ui.fragment.main.FragmentT5;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment实例工厂类
 */
public class FragmentFactory
{
    public final static int COMP_FRAGMENT_T1 = 0;
    public final static int COMP_FRAGMENT_T2 = 1;
    public final static int COMP_FRAGMENT_T3 = 2;
    public final static int COMP_FRAGMENT_T4 = 3;
    public final static int COMP_FRAGMENT_T5 = 4;

    /**
     * Static and keyed by position, so cached fragments stay as long as the class is loaded and
     * are shared by all callers.
     */
    public static Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    public static Fragment createFragment(int position)
    {

        Fragment comp = fragments.get(position);

        if (comp != null)
        {
            return comp;
        }

        // A position outside 0 to 4 matches no case, so comp stays null, nothing is cached and
        // null is returned.
        switch (position)
        {
            case COMP_FRAGMENT_T1:
                comp = new FragmentT1();
                fragments.put(COMP_FRAGMENT_T1, comp);
                break;

            case COMP_FRAGMENT_T2:
                comp = new FragmentT2();
                fragments.put(COMP_FRAGMENT_T2, comp);
                break;

            case COMP_FRAGMENT_T3:
                comp = new FragmentT3();
                fragments.put(COMP_FRAGMENT_T3, comp);
                break;

            case COMP_FRAGMENT_T4:
                comp = new FragmentT4();
                fragments.put(COMP_FRAGMENT_T4, comp);
                break;

            case COMP_FRAGMENT_T5:
                comp = new FragmentT5();
                fragments.put(COMP_FRAGMENT_T5, comp);
                break;
        }

        return comp;
    }
}
