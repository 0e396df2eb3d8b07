/*
 * Builds a common frame for main-screen fragments: a vertical layout holding a status-bar spacer,
 * a title bar and the subclass's own content. onCreateView casts the host to MainActivity, fills
 * the title from offerFragmentTitle, and hides the title bar when hindTitle returns true. It then
 * appends the view from onCompFragmentCreateView and sizes the spacer to the status bar height.
 * Subclasses supply the title and content, and may use the stored activity and the shared progress
 * dialog field.
 */
package dino.banch.ui.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.ui.MainActivity;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.utils.SizeUtils;

public abstract class BaseMainFragment extends BaseFragment {

	public MainActivity mMainActivity;
	public CustomProgressDialog customProgressDialog;

	protected boolean hindTitle() {
		return false;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The host must be a MainActivity or this cast throws ClassCastException; it is stored
		// before the subclass content is built, so subclasses and setTitleHeight can use it.
		mMainActivity = (MainActivity) getActivity();

		LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.base_main_fragment, container, false);
		TextView fragmentTitleTvName = (TextView) mainView.findViewById(R.id.fragment_title_tv_name);
		fragmentTitleTvName.setText(offerFragmentTitle());

		LinearLayout layout_title_ll_con = (LinearLayout) mainView.findViewById(R.id.layout_title_ll_con);
		if (hindTitle()) {
			layout_title_ll_con.setVisibility(View.GONE);
		}

		View fragmentView = onCompFragmentCreateView(inflater, container, savedInstanceState);
		mainView.addView(fragmentView);
		TextView layout_state_tv_tv_title = (TextView) mainView.findViewById(R.id.layout_state_tv_tv_title);
		setTitleHeight(layout_state_tv_tv_title);

		return mainView;
	}
	public void setTitleHeight(TextView statusBarSpacer) {
		int statusBarHeight = SizeUtils.getStatusBarHeight(mMainActivity);
		Log.d("mylog", "initWebView:  BaseMainFragment  statusBarHeight " + statusBarHeight);
		ViewGroup.LayoutParams layoutParams = statusBarSpacer.getLayoutParams();
		layoutParams.height = statusBarHeight;
		statusBarSpacer.setLayoutParams(layoutParams);
	}
	protected abstract String offerFragmentTitle();

	protected abstract View onCompFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

}
