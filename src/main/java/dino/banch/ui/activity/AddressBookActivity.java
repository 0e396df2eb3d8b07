/*
 * Shows the top level of an organisation tree as a checkable list of departments and records which
 * ones the user ticks. initData posts pkParent and the login account fields to
 * inForm/getTreeOrg.jhtml, parses data.deptlist into beans, re-ticks rows whose positions are held
 * in the shared ConstantAddressBookPosition singleton, and binds an adapter whose check boxes keep
 * the addressBook map current. Tapping a row opens AddressBookNextActivity for that department,
 * and the confirm button copies addressBook into the singleton and closes. initIntentData must run
 * before initData reads pkParent, and initViews must set recycler_view before the response
 * callback attaches the adapter to it.
 */
package dino.banch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.base.BaseCustomStatusBarActivity;
import dino.banch.base.KKApplication;
import dino.banch.bean.AddressBookBean;
import dino.banch.ui.adapter.rv.BaseLoadMoreClickItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.adapter.rv.holder.AddressBookListHolder;
import dino.banch.ui.parse.AddressBookJSONParse;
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
 * 组织架构，通讯录（首页）
 */
public class AddressBookActivity extends BaseCustomStatusBarActivity {

    //获取到的对象源数据
    private List<AddressBookBean> deptlistList;
    //列表控件
    private RecyclerView recycler_view;
    //要存储的数据
    private Map<Integer, String> addressBook = new HashMap<>();
    //上一个界面传递过来的数据
    private Map<Integer, String> intentAddressBookMap;
    //上一个界面传递过来的数据，以键值对存储，用于改变选中状态
    private Map<Integer, String> intentAddressBookNextMap;
    //上一个界面传递过来的数据
    private String pkParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the init methods below, because each of them looks up
        // views with findViewById.
        setContentView(R.layout.activity_address_book);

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
     * @param intent_pkParent 上个界面传递pkParent参数值过来
     */
    public static void startAddressBookActivity(Context context, String intent_pkParent, Map<Integer, String> intent_addressBookMap, Map<Integer, String> intentAddressBookNextMap) {
        // Both maps travel as Serializable extras, so the cast needs map types that implement
        // Serializable, such as HashMap. A null map is carried as null and read back as null on
        // the other side.
        Intent intent = new Intent();
        intent.setClass(context, AddressBookActivity.class);
        intent.putExtra("pkParent", intent_pkParent);
        intent.putExtra("addressBookMap", (Serializable) intent_addressBookMap);
        intent.putExtra("addressBookNextMap", (Serializable) intentAddressBookNextMap);
        context.startActivity(intent);
    }

    /**
     * getSerializableExtra gives null when a key is absent, and initData allows for that with
     * addressBookMap. addressBookNextMap is never examined in this class; it is only forwarded to
     * AddressBookNextActivity on each row tap.
     */
    public void initIntentData() {
        Intent intent = getIntent();
        pkParent = intent.getStringExtra("pkParent");
        //获取上一个界面传递过来的集合数据
        intentAddressBookMap = (Map<Integer, String>) intent.getSerializableExtra("addressBookMap");
        intentAddressBookNextMap = (Map<Integer, String>) intent.getSerializableExtra("addressBookNextMap");
    }

    /**
     * listview item点击事件监听器
     */
    RecyclerViewItemListener recyclerViewItemListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
            // 添加activity到activityList
            List<Activity> activityList = ((KKApplication) getApplication()).activityList;
            // Registers this screen in the application-wide activityList so that a confirm in
            // AddressBookNextActivity can finish it too. The contains check stops repeated taps
            // from adding it more than once.
            if (!activityList.contains(AddressBookActivity.this)) {
                activityList.add(AddressBookActivity.this);
            }
            //判断用户点击的是哪个item
            int fatherPosition = -1;
            // fatherPosition stays -1 unless the tapped row is the department whose users were
            // last confirmed, as recorded in the singleton. For example, if users were confirmed
            // under row 2, tapping row 2 passes 2 and the next screen restores those ticks, while
            // tapping row 4 passes -1 and that screen starts with nothing ticked.
            if (position == ConstantAddressBookPosition.getInstance().fatherPosition) {
                fatherPosition = position;
            }
            // The clicked bean supplies the next screen's title (name) and the pkDept that becomes
            // its pkParent request value. position is sent as well, so the next screen can store
            // it as the new fatherPosition on confirm.
            AddressBookNextActivity.startAddressBookNextActivity(AddressBookActivity.this, deptlistList.get(position).name,
                    deptlistList.get(position).pkDept, intentAddressBookNextMap, position, fatherPosition);
        }

        @Override
        public void onItemLongClick(int position) {

        }
    };

    //点击事件监听
    View.OnClickListener click_title_tv_back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back closes the screen without touching the singleton, so ticks changed here since
            // opening are dropped.
            finish();
        }
    };

    /**
     * 确定修改人员信息
     */
    View.OnClickListener click_title_tv_confirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // onBackResult has to run before finish so that the singleton already holds the new
            // picks when a later screen reads them.
            onBackResult();
            finish();
        }
    };

    /**
     * 确定修改人员信息点击事件
     */
    private void onBackResult() {
        // 1st in.将前一刻结果清除
        ConstantAddressBookPosition.getInstance().getPositionNextList().clear();
        // All four shared collections are emptied, including the next-level list and map.
        // Confirming here therefore also drops any user picks saved earlier from
        // AddressBookNextActivity.
        ConstantAddressBookPosition.getInstance().getAddressBookNextMap().clear();
        ConstantAddressBookPosition.getInstance().getPositionList().clear();
        ConstantAddressBookPosition.getInstance().getAddressBookMap().clear();

        // 2nd in.将新结果添加到常量集合中，在界面获取

        //如果没有选择到数据，就不添加位置
        if (addressBook == null || addressBook.size() == 0) {

        } else {
            // Only the keys, which are row positions, go into positionList, and a later visit's
            // initData uses them to re-tick rows. An empty addressBook leaves positionList empty.
            for (int key : addressBook.keySet()) {
                ConstantAddressBookPosition.getInstance().getPositionList().add(key);
            }
        }
        // addressBookMap receives the full position-to-"id_name" entries. With an empty
        // addressBook it simply stays cleared.
        ConstantAddressBookPosition.getInstance().getAddressBookMap().putAll(addressBook);
    }

    /**
     * 初始化界面顶部布局
     */
    private void initActivityTitleView() {
        TextView layout_address_book_title_tv_name = (TextView) findViewById(R.id.layout_address_book_title_tv_name);
        TextView layout_address_book_title_tv_confirm = (TextView) findViewById(R.id.layout_address_book_title_tv_confirm);
        ImageView layout_address_book_title_tv_back = (ImageView) findViewById(R.id.layout_address_book_title_tv_back);

        // The top-level title is a fixed string, unlike the next screen, which takes its title
        // from the intent.
        layout_address_book_title_tv_name.setText("示例大学");

        layout_address_book_title_tv_confirm.setOnClickListener(click_title_tv_confirm);
        layout_address_book_title_tv_back.setOnClickListener(click_title_tv_back);
    }

    /**
     * Only the layout manager is set here. The adapter is attached later, inside the network
     * callback, once data has arrived.
     */
    private void initViews() {
        //通过ID获取控件对象
        recycler_view = (RecyclerView) findViewById(R.id.address_book_recycler_view);
        //使用线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //设置线性布局方式
        recycler_view.setLayoutManager(layoutManager);
    }

    private void initData() {
        // The progress dialog field comes from the base class and is created only once; it is
        // handed to GetOkHttpCallback below.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }

        //获取数据请求参数
        Map<String, Object> paramsMap_getData = new HashMap<>();
        paramsMap_getData.put("pkParent", pkParent);
        // When the cached account has an empty userid, anewInstanceLonginAccountData is called
        // first, so token, userId and tzqx are read after that call. pkParent is put in as it came
        // from the intent, even if null.
        if (TextUtils.isEmpty(instanceLonginAccount.userid)) {
            anewInstanceLonginAccountData();
        }
        paramsMap_getData.put("token", instanceLonginAccount.token);
        paramsMap_getData.put("userId", instanceLonginAccount.userid);
        paramsMap_getData.put("tzqx", instanceLonginAccount.tzqx);

        // The reply is delivered to onGetResponseSuccess of this GetOkHttpCallback, which also
        // receives this activity and the progress dialog.
        PostOkHttpClient postOkHttpClient_getData = new PostOkHttpClient("inForm/getTreeOrg.jhtml", paramsMap_getData, new GetOkHttpCallback(this, customProgressDialog) {

            @Override
            protected void onGetResponseSuccess(String result) {
                try {
                    // If the body lacks data or data.deptlist, no list or adapter is built and the
                    // screen stays empty. Malformed JSON is caught below and only logged.
                    JSONObject jsonObjectTarget = new JSONObject(result);
                    //解析数据
                    if (jsonObjectTarget.has("data")) {
                        JSONObject jsonObjectDate = jsonObjectTarget.getJSONObject("data");
                        if (jsonObjectDate.has("deptlist")) {
                            JSONArray jsonArrayDeptlist = jsonObjectDate.getJSONArray("deptlist");
                            // Each response builds a fresh list, with entries parsed in server
                            // order. The saved positions below are then used as indexes into this
                            // list.
                            deptlistList = new ArrayList<>();
                            for (int i = 0; i < jsonArrayDeptlist.length(); i++) {
                                JSONObject jsonObject = jsonArrayDeptlist.getJSONObject(i);
                                AddressBookBean addressBookBean = new AddressBookJSONParse().parseJSONObjectToBean(jsonObject);
                                deptlistList.add(addressBookBean);
                            }

                            //传递局部界面数据
                            if (intentAddressBookMap == null || intentAddressBookMap.size() == 0) {
                            } else {
                                // Seeds addressBook with the picks passed in, so confirming
                                // without touching any check box writes them back unchanged.
                                addressBook.putAll(intentAddressBookMap);
                            }

                            //判断显示当前保存
                            for (int key : ConstantAddressBookPosition.getInstance().getPositionList()) {
                                // Each saved position from the shared singleton is used as an
                                // index into the freshly parsed list. A saved position at or past
                                // the new list's size (an earlier, longer list) is skipped.
                                if (key < deptlistList.size()) deptlistList.get(key).isCheck = true;
                            }

                            //创建适配器
                            BaseLoadMoreClickItemAdapter baseLoadMoreClickItemAdapter = new BaseLoadMoreClickItemAdapter<AddressBookBean>(deptlistList, recycler_view) {
                                @Override
                                public BaseViewHolder getHolder(ViewGroup parent) {
                                    // Each holder gets recyclerViewItemListener, so that row taps
                                    // reach onItemClick. It also gets a check box listener that
                                    // keeps addressBook in step with the user's ticks.
                                    AddressBookListHolder holder = new AddressBookListHolder(AddressBookActivity.this, recyclerViewItemListener, parent);
                                    holder.setonCheckBoxChangedListener(new AddressBookListHolder.OnCheckBoxChangedListener() {
                                        @Override
                                        public void onCheckBoxCheckedChanged(boolean check, String id, String name, int position) {
                                            if (check) {
                                                // The key is the adapter position and the value is
                                                // id joined to name with "_". For example, dept
                                                // "D01" named "Math" at position 3 stores 3 ->
                                                // "D01_Math". Reloading an existing position
                                                // overwrites the entry, and unchecking removes it.
                                                addressBook.put(position, id.concat("_").concat(name));
                                            } else {
                                                addressBook.remove(position);
                                            }
                                        }
                                    });
                                    return holder;
                                }
                            };
                            // Attaching the adapter is the last step, after the ticks have been
                            // restored on the beans it will display.
                            recycler_view.setAdapter(baseLoadMoreClickItemAdapter);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure leaves whatever the screen already showed and only writes
                    // the error to the log under the "banc" tag.
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        });
    }

}
