/*
 * Lets the user pick a school from a list that arrives as a JSON string in the "data" extra.
 * startSchoolListActivity opens this page for a result with request code 869. onCreate reads the
 * extra, sets up a vertical RecyclerView and parses the string into SchoolBean items with
 * SelectSchoolJSONParse. Tapping an item returns that bean under "schoolBean" with result code 868
 * and closes the page, so the caller has to check for 868 rather than RESULT_OK.
 */
package dino.banch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.bean.SchoolBean;
import dino.banch.ui.adapter.rv.BaseLoadMoreClickItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.adapter.rv.holder.SelectSchoolViewHolder;
import dino.banch.ui.parse.SelectSchoolJSONParse;

import java.util.List;

/**
 * 选择学校的页面
 *
 */

public class SchoolListActivity extends BaseNormalToolBarActivity {

    private static final int REQUEST_CODE_SCHOOL_LIST = 869;
    private static final int RESULE_CODE_SCHOOL_LIST = 868;

    private String intentData;
    private RecyclerView recycler_view;
    private List<SchoolBean> schoolBeen;

    /**
     * The context must be an Activity because startActivityForResult routes the chosen school back
     * to it.
     */
    public static void startSchoolListActivity(Activity context, String schoolJSONObjectToString) {
        Intent intent = new Intent();
        intent.setClass(context, SchoolListActivity.class);
        intent.putExtra("data", schoolJSONObjectToString);
        context.startActivityForResult(intent, REQUEST_CODE_SCHOOL_LIST);
    }

    /**
     * The position indexes schoolBeen directly, which works because the adapter is built from that
     * same list.
     */
    RecyclerViewItemListener recyclerViewItemListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
            SchoolBean schoolBean = schoolBeen.get(position);

            Intent intent = new Intent();
            // Passing the bean through putExtra requires SchoolBean to be Serializable or
            // Parcelable.
            intent.putExtra("schoolBean", schoolBean);
            setResult(RESULE_CODE_SCHOOL_LIST, intent);
            finish();
        }

        @Override
        public void onItemLongClick(int position) {
        }
    };

    @Override
    protected String offerActivityTitle() {
        return "选择学校";
    }

    @Override
    public void initIntentData() {
        intentData = getIntent().getStringExtra("data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_list);
        // Called before initViews because initData parses intentData, which would otherwise still
        // be null.
        initIntentData();
        initViews();
    }

    private void initViews() {
        recycler_view = (RecyclerView) findViewById(R.id.school_list_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);
        initData();
    }

    private void initData() {
        SelectSchoolJSONParse parse = new SelectSchoolJSONParse();
        schoolBeen = parse.parseJSONObjectToBean(intentData);

        // A null or empty parse result leaves the RecyclerView without an adapter, so the page
        // shows an empty list and nothing can be chosen.
        if (schoolBeen != null && schoolBeen.size() > 0) {
            BaseLoadMoreClickItemAdapter<SchoolBean> schoolAdapter = new BaseLoadMoreClickItemAdapter<SchoolBean>(schoolBeen, recycler_view) {
                @Override
                public BaseViewHolder getHolder(ViewGroup parent) {
                    // Every holder shares the one listener, which reports the tapped position back
                    // to recyclerViewItemListener.
                    BaseViewHolder holder = new SelectSchoolViewHolder(SchoolListActivity.this, recyclerViewItemListener, parent);
                    return holder;
                }
            };
            recycler_view.setAdapter(schoolAdapter);
        }
    }
}
