/*
 * Shows the message tab with two entries, school notices and class notices. Each tap opens
 * InformListActivity with that entry's title and its notice type.
 */
package dino.banch.ui.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.ui.activity.InformListActivity;
import dino.banch.ui.fragment.base.BaseMainFragment;

/**
 * ///////////////////////////////////////////////////////////////////////////
 * 消息  RadioButton: one entry per notice type served by inForm/list.jhtml
 * ///////////////////////////////////////////////////////////////////////////
 */
public class FragmentT4 extends BaseMainFragment implements View.OnClickListener {

    @Override
    protected String offerFragmentTitle() {
        return "消息";
    }

    @Override
    protected View onCompFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.fragment_t4, container, false);
        TextView tv_school_inform = inflate.findViewById(R.id.fragment_t4_tv_school_inform);
        TextView tv_class_inform = inflate.findViewById(R.id.fragment_t4_tv_class_inform);
        // Both views use this fragment as their listener, and onClick tells them apart by id.
        tv_school_inform.setOnClickListener(this);
        tv_class_inform.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        // The type is the "type" parameter of inForm/list.jhtml: "1" 学校通知, "2" 班级通知
        switch (v.getId()) {
            case R.id.fragment_t4_tv_school_inform:
                // mMainActivity serves as the Context for starting the list screen, and the title
                // is passed along with the type.
                InformListActivity.startInformListActivity(mMainActivity, "学校通知", "1");
                break;
            case R.id.fragment_t4_tv_class_inform:
                InformListActivity.startInformListActivity(mMainActivity, "班级通知", "2");
                break;
        }
    }
}
