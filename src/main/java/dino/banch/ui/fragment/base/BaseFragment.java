/*
 * Empty abstract support-library Fragment that the app's fragment bases extend.
 */
package dino.banch.ui.fragment.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

}
