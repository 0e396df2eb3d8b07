/*
 * Lists the users of one department chosen on AddressBookActivity and lets the user tick them. On
 * confirm it saves the picks to the shared ConstantAddressBookPosition singleton and closes the
 * whole address book flow. initData posts the department key as pkParent to
 * inForm/getTreeOrg.jhtml and parses data.usersList into beans. Only when the parent passed a
 * fatherPosition other than -1 does it restore saved ticks from the singleton's next-level list.
 * Check box changes update the addressBook map keyed by position. initIntentData must run before
 * initActivityTitleView uses the title, and initViews before the response attaches the adapter.
 */
package dino.banch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.base.BaseCustomStatusBarActivity;
import dino.banch.base.KKApplication;
import dino.banch.bean.AddressBookNextBean;
import dino.banch.ui.adapter.rv.BaseLoadMoreClickItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.adapter.rv.holder.AddressBookNextListHolder;
import dino.banch.ui.parse.AddressBookNextJSONParse;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;
import dino.banch.zcore.constant.ConstantAddressBookPosition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织架构，通讯录（下级人员）
 */
public class AddressBookNextActivity extends BaseCustomStatusBarActivity {

    private RecyclerView recycler_view;
    /**
     * Department key from the clicked parent row, sent as the request's pkParent.
     */
    private String pkParent;
    private String activityTitle;
    //父级动态集合
    private Map<Integer, String> intentAddressBookNextMap;
    /**
     * Picks currently made on this screen, as position to "id_name". It starts empty and is seeded
     * from the intent map only when ticks are restored.
     */
    private Map<Integer, String> addressBook = new HashMap<>();

    //父级中选中的item位置
    private int intentFatherPosition;
    //父级中点击的item位置
    private int intentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_next);

        initIntentData();
        initActivityTitleView();
        initViews();
        initData();
    }

    @Override
    protected void operationStatusBar() {
        invadeStatusBar();
    }

    /**
     * @param intent_activityTitle 界面顶部要显示的文字信息
     * @param intent_pkParent      上个界面传递pkParent参数值过来
     * @param intent_position      当前点击位置
     * @param intentFatherPosition 选中的位置
     */
    public static void startAddressBookNextActivity(Context context, String intent_activityTitle,
                                                    String intent_pkParent, Map<Integer, String> intentAddressBookNextMap
            , int intent_position, int intentFatherPosition) {
        // fatherPosition is -1 unless the parent row matched the saved fatherPosition. position is
        // the clicked row, and on confirm it becomes the singleton's fatherPosition.
        Intent intent = new Intent();
        intent.setClass(context, AddressBookNextActivity.class);
        intent.putExtra("pkParent", intent_pkParent);
        intent.putExtra("activityTitle", intent_activityTitle);
        intent.putExtra("addressBookNextMap", (Serializable) intentAddressBookNextMap);
        intent.putExtra("fatherPosition", intentFatherPosition);
        intent.putExtra("position", intent_position);
        context.startActivity(intent);
    }

    public void initIntentData() {
        Intent intent = getIntent();
        pkParent = intent.getStringExtra("pkParent");
        activityTitle = intent.getStringExtra("activityTitle");
        intentAddressBookNextMap = (Map<Integer, String>) intent.getSerializableExtra("addressBookNextMap");
        // Both default to -1 when the extra is absent. An intentFatherPosition of -1 means no
        // saved ticks are restored.
        intentFatherPosition = intent.getIntExtra("fatherPosition", -1);
        intentPosition = intent.getIntExtra("position", -1);
    }

    /**
     * listview item点击事件监听器
     */
    RecyclerViewItemListener recyclerViewItemListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {

        }

        @Override
        public void onItemLongClick(int position) {

        }
    };

    //点击事件监听
    View.OnClickListener click_title_tv_back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back closes only this screen and leaves the singleton and the department list as
            // they were.
            finish();
        }
    };

    /**
     * 确定修改人员信息
     */
    View.OnClickListener click_title_tv_confirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The singleton is updated first and this screen is finished afterwards; onBackResult
            // also finishes every registered activity.
            onBackResult();
            finish();
        }
    };

    /**
     * 确定修改人员信息点击事件
     */
    private void onBackResult() {
        // close all activity
        List<Activity> activityList = ((KKApplication) getApplication()).activityList;
        // Finishes each activity registered in the application's activityList, which includes the
        // AddressBookActivity added on its row tap. The department list therefore closes together
        // with this screen.
        for (Activity activity : activityList) {
            activity.finish();
        }
        // 1st in.将前一刻结果清除
        ConstantAddressBookPosition.getInstance().getPositionList().clear();
        // The top-level list and map are emptied too, so confirming users here discards any
        // department ticks saved from AddressBookActivity.
        ConstantAddressBookPosition.getInstance().getAddressBookMap().clear();

        ConstantAddressBookPosition.getInstance().getPositionNextList().clear();
        ConstantAddressBookPosition.getInstance().getAddressBookNextMap().clear();

        // 2nd in.将新结果添加到常量集合中，在界面获取
        if (addressBook == null || addressBook.size() == 0) {

        } else {
            // Positions go into positionNextList so ticks can be restored later, while the full
            // entries go into addressBookNextMap below.
            for (int key : addressBook.keySet()) {
                ConstantAddressBookPosition.getInstance().getPositionNextList().add(key);
            }
        }
        ConstantAddressBookPosition.getInstance().getAddressBookNextMap().putAll(addressBook);
        // Records which parent row and title these picks belong to. For example, confirming users
        // at positions 0 and 3 under row 2 titled Math stores fatherPosition 2, fatherName Math
        // and positionNextList 0 and 3. Reopening row 2 then passes fatherPosition 2 and those
        // ticks come back.
        ConstantAddressBookPosition.getInstance().fatherPosition = intentPosition;
        ConstantAddressBookPosition.getInstance().fatherName = activityTitle;
    }

    /**
     * 初始化界面顶部布局
     */
    private void initActivityTitleView() {
        TextView layout_address_book_title_tv_name = (TextView) findViewById(R.id.layout_address_book_title_tv_name);
        TextView layout_address_book_title_tv_confirm = (TextView) findViewById(R.id.layout_address_book_title_tv_confirm);
        ImageView layout_address_book_title_tv_back = (ImageView) findViewById(R.id.layout_address_book_title_tv_back);

        // The title is the department name passed by the parent row; it is null if the extra was
        // missing.
        layout_address_book_title_tv_name.setText(activityTitle);

        layout_address_book_title_tv_confirm.setOnClickListener(click_title_tv_confirm);
        layout_address_book_title_tv_back.setOnClickListener(click_title_tv_back);
    }

    private void initViews() {
        //通过ID获取控件对象
        recycler_view = (RecyclerView) findViewById(R.id.address_book_next_recycler_view);
        //使用线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //设置线性布局方式
        recycler_view.setLayoutManager(layoutManager);
    }

    private void initData() {
        // The progress dialog comes from the base class, is created only once, and is passed to
        // the callback below.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }

        //获取数据请求参数
        Map<String, Object> paramsMap_getData = new HashMap<>();
        paramsMap_getData.put("pkParent", pkParent);
        // Unlike AddressBookActivity, the account fields are read here without first checking for
        // an empty userid.
        paramsMap_getData.put("token", instanceLonginAccount.token);
        paramsMap_getData.put("userId", instanceLonginAccount.userid);
        paramsMap_getData.put("tzqx", instanceLonginAccount.tzqx);

        PostOkHttpClient postOkHttpClient_getData = new PostOkHttpClient("inForm/getTreeOrg.jhtml", paramsMap_getData, new GetOkHttpCallback(this, customProgressDialog) {

            @Override
            protected void onGetResponseSuccess(String result) {
                try {
                    // A body without data or data.usersList builds no adapter. Malformed JSON is
                    // caught below and only logged.
                    JSONObject jsonObjectTarget = new JSONObject(result);
                    //解析数据
                    if (jsonObjectTarget.has("data")) {
                        JSONObject jsonObjectDate = jsonObjectTarget.getJSONObject("data");
                        if (jsonObjectDate.has("usersList")) {
                            JSONArray jsonArrayUsersList = jsonObjectDate.getJSONArray("usersList");
                            //创建list集合，方便存储数据
                            List<AddressBookNextBean> addressBookNextBeans = new ArrayList<>();
                            for (int i = 0; i < jsonArrayUsersList.length(); i++) {
                                JSONObject jsonObject = jsonArrayUsersList.getJSONObject(i);
                                // Users are parsed in server order, and the saved positions are
                                // then applied as indexes into this list.
                                AddressBookNextBean addressBookBean = new AddressBookNextJSONParse().parseJSONObjectToBean(jsonObject);
                                addressBookNextBeans.add(addressBookBean);
                            }
                            //只有父级中已选中的item才恢复选中状态
                            if (intentFatherPosition != -1) {
                                //存储当前集合数据
                                if (intentAddressBookNextMap == null || intentAddressBookNextMap.size() == 0) {
                                } else {
                                    // Seeds addressBook only when restoring. A department other
                                    // than the saved one therefore starts with an empty selection,
                                    // and a confirm there replaces the earlier picks.
                                    addressBook.putAll(intentAddressBookNextMap);
                                }

                                // positionNextList holds positions from the last confirm on this
                                // screen, whatever department it was for. That is why this step is
                                // gated on intentFatherPosition.
                                for (int key : ConstantAddressBookPosition.getInstance().getPositionNextList()) {
                                    // Saved positions index into the newly parsed user list. A
                                    // stale position beyond its size is skipped.
                                    if (key < addressBookNextBeans.size()) addressBookNextBeans.get(key).isCheck = true;
                                }

                            }
                            //创建适配器
                            BaseLoadMoreClickItemAdapter baseLoadMoreClickItemAdapter = new BaseLoadMoreClickItemAdapter<AddressBookNextBean>(addressBookNextBeans, recycler_view) {
                                @Override
                                public BaseViewHolder getHolder(ViewGroup parent) {
                                    // Each holder gets the item listener, whose click methods here
                                    // do nothing, and a check box listener that maintains
                                    // addressBook.
                                    AddressBookNextListHolder holder = new AddressBookNextListHolder(AddressBookNextActivity.this, recyclerViewItemListener, parent);
                                    holder.setonCheckBoxChangedListener(new AddressBookNextListHolder.OnCheckBoxChangedListener() {
                                        @Override
                                        public void onCheckBoxCheckedChanged(boolean check, String id, String name, int position) {
                                            if (check) {
                                                // Entries use the same position-to-"id_name" format
                                                // as the parent screen and become addressBookNextMap
                                                // on confirm. Unticking removes the position.
                                                addressBook.put(position, id.concat("_").concat(name));
                                            } else {
                                                addressBook.remove(position);
                                            }
                                        }
                                    });
                                    return holder;
                                }
                            };
                            // The adapter is attached only after any ticks have been restored on
                            // the beans.
                            recycler_view.setAdapter(baseLoadMoreClickItemAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the list stays as it was and the error is only logged.
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        });
    }

}
