/*
 * Shows one level of an organisation tree from the server, where departments open a further copy
 * of this screen and users or departments can be picked one by one or all at once. onCreate reads
 * the intent extras, builds the title bar and list, then posts the request; the response fills
 * addressBookList, decides isUser and builds the adapter. The check-all button, the per-row
 * checkbox listener and onBindViewHolder share checkedMap, isAll and the two position-keyed result
 * maps. Confirm finishes every stacked instance and copies one result map into the
 * ConstantAddressBookPosition singleton.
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
import dino.banch.bean.SelectAddressBookBean;
import dino.banch.ui.adapter.rv.BaseLoadMoreClickItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.adapter.rv.holder.SelectAddressBookListHolder;
import dino.banch.ui.parse.SelectAddressBookJSONParse;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;
import dino.banch.zcore.constant.ConstantAddressBookPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择通讯录联系人 组织架构界面
public class SelectAddressBookActivity extends BaseCustomStatusBarActivity {

    /**
     * Rebuilt from scratch on each successful response; list position i is also the key used in
     * checkedMap and the two result maps.
     */
    private List<SelectAddressBookBean> addressBookList;//数据模型
    private BaseLoadMoreClickItemAdapter<SelectAddressBookBean> baseLoadMoreClickItemAdapter;
    private RecyclerView recycler_view;
    private String intentPkParent;
    private String intentActivityTitle;//intent传进来的activity标题
    private ImageView iv_check_all;//右侧的全选按钮

    /**
     * Holds only positions whose checkbox is ticked, always with the value true; onBindViewHolder
     * reads it rather than bean.isCheck to set each checkbox.
     */
    private Map<Integer,Boolean> checkedMap = new HashMap<>();//保存被选中的位置
    /**
     * Set while parsing: a non-empty usersList sets it true and a non-empty deptlist, parsed
     * afterwards, sets it false, so a response with both lists ends as false.
     */
    private boolean isUser;//标志位，判断该listview中是user和dept，如果是isUser==true就是user，false就是dept

    /**
     * Only one of the two maps is created per response, chosen by isUser; the other stays null and
     * is skipped by every null check below. Values look like id + "_" + name, e.g. "u7_Sales".
     */
    private Map<Integer,String> middleUserDataMap;//两个map用于保存全选或者单选的item，确定回传的数据
    private Map<Integer,String> middleDeptDataMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the title needs the intent title, and initData needs recycler_view from
        // initViews before the response builds the adapter.
        setContentView(R.layout.activity_select_address_book);
        initIntentData();//提取intent中的数据
        initActivityTitleView();//初始化自定义的activity的title
        initViews();//初始化视图
        initData();//初始化数据，网络请求
    }

    @Override
    protected void operationStatusBar() {
        invadeStatusBar();
    }

    /**
     * The extra keys used here are the ones initIntentData reads back, so renaming one side breaks
     * the other.
     */
    public static void startSelectAddressBookActivity(Context context,String pkParent,String activityTitle){
        Intent intent = new Intent();
        intent.setClass(context,SelectAddressBookActivity.class);
        intent.putExtra("pkParent",pkParent);
        intent.putExtra("activityTitle",activityTitle);
        context.startActivity(intent);
    }

    public void initIntentData(){
        Intent intent = getIntent();
        intentPkParent = intent.getStringExtra("pkParent");
        intentActivityTitle = intent.getStringExtra("activityTitle");
    }

    private void initActivityTitleView(){
        TextView name = (TextView) findViewById(R.id.layout_address_book_title_tv_name);
        TextView confirm = (TextView) findViewById(R.id.layout_address_book_title_tv_confirm);
        ImageView back = (ImageView) findViewById(R.id.layout_address_book_title_tv_back);
        name.setText(intentActivityTitle);
        confirm.setOnClickListener(click_title_tv_confirm);
        back.setOnClickListener(click_title_tv_back);
    }
    View.OnClickListener click_title_tv_back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //关闭当前界面
            finish();
        }
    };
    /**
     * Confirm hands the selection back before closing this screen; the isUser log only records
     * which map is active.
     */
    View.OnClickListener click_title_tv_confirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isUser){
                Log.d("banc","click_title_tv_confirm -- isUser true");
            }else
                Log.d("banc","click_title_tv_confirm --isUser falase");

            //回传数据
            onBackResult();
            //关闭当前界面
            finish();
        }
    };

    /**
     * 判断最后要回传哪一层的数据
     * 思路：首先关闭当前activity之前要回传数据给上一个activity，那么就关闭所有在链表中的activity
     * 然后判断middleUserDataMap和middleDeptDataMap哪个有值，优先回传user的数据
     */
    private void onBackResult(){

        // Every earlier level that opened a sub-level added itself to this list, so confirming
        // from a deep level also closes all parent levels.
        for (Activity activity : ((KKApplication) getApplication()).activityList) {
            activity.finish();
        }
        // User selections win over department ones; both shared maps are cleared first, so only
        // the winning map's entries remain. If neither map has entries, the shared maps are left
        // as they were.
        if (middleUserDataMap != null && middleUserDataMap.size() != 0){
            ConstantAddressBookPosition.getInstance().getAddressBookNextMap().clear();
            ConstantAddressBookPosition.getInstance().getAddressBookMap().clear();
            ConstantAddressBookPosition.getInstance().getAddressBookNextMap().putAll(middleUserDataMap);
        }else if (middleDeptDataMap != null && middleDeptDataMap.size() != 0){
            ConstantAddressBookPosition.getInstance().getAddressBookNextMap().clear();
            ConstantAddressBookPosition.getInstance().getAddressBookMap().clear();
            ConstantAddressBookPosition.getInstance().getAddressBookMap().putAll(middleDeptDataMap);
        }
    }



    /**
     * True while the check-all button shows its checked icon; a single uncheck in a row resets it.
     */
    private boolean isAll = false;
    private void  initViews(){
        iv_check_all = (ImageView) findViewById(R.id.select_address_book_iv_check_all);

        iv_check_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a response has filled the list.
                if (addressBookList != null && addressBookList.size() > 0){
                    // Every toggle starts from empty state, so turning check-all off also clears
                    // all saved selections.
                    checkedMap = new HashMap<>();
                    // A map is recreated only if it already existed, keeping the user/department
                    // choice made when the response was parsed.
                    if (middleUserDataMap != null)
                        middleUserDataMap = new HashMap<>();
                    if (middleDeptDataMap != null)
                        middleDeptDataMap = new HashMap<>();

                    isAll = !isAll;

                    if (isAll){
                        iv_check_all.setImageDrawable(getResources().getDrawable(R.mipmap.icon_checked_side_xiaofeng));
                        // Selects every row: for a user list of three rows, keys 0, 1 and 2 go
                        // into checkedMap and middleUserDataMap.
                        for (int i = 0; i < addressBookList.size(); i++) {
                            SelectAddressBookBean addressBookBean = addressBookList.get(i);
                            addressBookBean.isCheck = true;
                            if (middleUserDataMap!=null)
                                middleUserDataMap.put(i, addressBookBean.id.concat("_").concat(addressBookBean.name));
                            if (middleDeptDataMap!=null)
                                middleDeptDataMap.put(i, addressBookBean.pkDept.concat("_").concat(addressBookBean.name));
                            checkedMap.put(i, addressBookBean.isCheck);
                        }
                    }else {
                        iv_check_all.setImageDrawable(getResources().getDrawable(R.mipmap.icon_check_side_xiaofeng));
                        // Only the bean flags need clearing here, because checkedMap and the
                        // result maps were already emptied above.
                        for (int i = 0; i < addressBookList.size(); i++) {
                            addressBookList.get(i).isCheck = false;
                        }
                    }

                    // Rebinding runs onBindViewHolder, which sets each checkbox from checkedMap.
                    baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                }
            }
        });

        recycler_view = (RecyclerView) findViewById(R.id.select_address_book_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(manager);

    }

    /**
     * Clicks on users do nothing; only rows flagged showArray (departments) open the next level.
     */
    RecyclerViewItemListener recyclerViewItemListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
            SelectAddressBookBean bean = addressBookList.get(position);
            //是否为部门（有展开标识的为部门）
            if (bean.showArray){
                //将此Activity加入到 全局数组容器中
                List<Activity> activityList = ((KKApplication) getApplication()).activityList;
                // The contains check stops this instance being added twice when the user comes
                // back and opens another department.
                if (!activityList.contains(SelectAddressBookActivity.this))
                    activityList.add(SelectAddressBookActivity.this);
                //再开启自己，以递归的方式来现实多层组织架构
                startSelectAddressBookActivity(SelectAddressBookActivity.this,bean.pkDept,bean.name);
            }
        }

        @Override
        public void onItemLongClick(int position) {
        }
    };

    /**
     * 网络数据请求
     */
    private void initData() {
        // The dialog is created once and reused if it already exists, then handed to the callback.
        if (customProgressDialog == null)
            customProgressDialog = new CustomProgressDialog(SelectAddressBookActivity.this, false, null);

        Map<String, Object> params = new HashMap<>();
        // pkParent picks which department's children the server returns; the other fields identify
        // the logged-in account.
        params.put("pkParent", intentPkParent);
        params.put("token", instanceLonginAccount.token);
        params.put("userId", instanceLonginAccount.userid);
        params.put("tzqx", instanceLonginAccount.tzqx);

        // Posts to the tree endpoint; only the success path is handled here, and a response
        // without "data" leaves the screen empty.
        new PostOkHttpClient("inForm/getTreeOrg.jhtml",
                params, new GetOkHttpCallback(SelectAddressBookActivity.this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // 返回数据不为空再执行解析
                    if (jsonObject.has("data")) {
                        JSONObject dataJSON = jsonObject.getJSONObject("data");
                        //创建成员对象数组
                        addressBookList = new ArrayList<>();

                        try {
                            if (dataJSON.has("usersList")) {
                                JSONArray userArray = dataJSON.getJSONArray("usersList");
                                if (userArray != null && userArray.length() != 0) {
                                    for (int i = 0; i < userArray.length(); i++) {
                                        JSONObject object = userArray.getJSONObject(i);
                                        SelectAddressBookJSONParse parse = new SelectAddressBookJSONParse();
                                        SelectAddressBookBean model = parse.parseJSONObjectToBean(object);
                                        // showArray false marks a user row, which item clicks
                                        // ignore.
                                        model.showArray = false;
                                        addressBookList.add(model);
                                    }
                                    isUser = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("banc", LOGTAG + "onGetResponseSuccess: usersList " + e.toString());
                        }

                        try {
                            if (dataJSON.has("deptlist")) {
                                JSONArray deptlistArray = dataJSON.getJSONArray("deptlist");
                                if (deptlistArray != null && deptlistArray.length() != 0) {
                                    for (int i = 0; i < deptlistArray.length(); i++) {
                                        JSONObject object = deptlistArray.getJSONObject(i);
                                        SelectAddressBookJSONParse parse = new SelectAddressBookJSONParse();
                                        SelectAddressBookBean model = parse.parseJSONObjectToBean(object);
                                        // showArray true marks a department row, which opens a
                                        // sub-level when clicked.
                                        model.showArray = true;
                                        addressBookList.add(model);
                                    }
                                    // Runs after the user branch, so departments decide the final
                                    // value when both lists are non-empty.
                                    isUser = false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("banc", LOGTAG + "onGetResponseSuccess: deptlist " + e.toString());
                        }

                        // Only the map matching isUser is created, which is what makes the result
                        // maps exclusive.
                        if (isUser)
                            middleUserDataMap = new HashMap<>();
                        else
                            middleDeptDataMap = new HashMap<>();

                        baseLoadMoreClickItemAdapter = new BaseLoadMoreClickItemAdapter<SelectAddressBookBean>(addressBookList, recycler_view) {
                            @Override
                            public BaseViewHolder getHolder(ViewGroup parent) {
                                // Each new holder gets the item click listener and a checkbox
                                // listener bound to this screen's shared state.
                                SelectAddressBookListHolder holder = new SelectAddressBookListHolder(SelectAddressBookActivity.this, recyclerViewItemListener, parent);
                                holder.setonCheckBoxChangedListener(new SelectAddressBookListHolder.OnCheckBoxChangedListener() {
                                    @Override
                                    public void onCheckBoxCheckedChanged(boolean isChecked,String id,String pkDept,String name,int position) {
                                        // A tick adds the row to checkedMap and to whichever
                                        // result map exists, keyed by the row position.
                                        if (isChecked){//选中
                                            checkedMap.put(position,isChecked);

                                            if (middleUserDataMap!=null)
                                                middleUserDataMap.put(position, id.concat("_").concat(name));
                                            if (middleDeptDataMap!=null)
                                                middleDeptDataMap.put(position, pkDept.concat("_").concat(name));
                                        }else {//未处于选中状态
                                            // Unticking any row while all are selected switches
                                            // the check-all button back to unchecked.
                                            if (isAll) {
                                                iv_check_all.setImageDrawable(getResources().getDrawable(R.mipmap.icon_check_side_xiaofeng));
                                                isAll = false;
                                            }
                                            // Entries are removed by position; removing a position
                                            // that was never added leaves the maps unchanged.
                                            if (checkedMap!=null && checkedMap.containsKey(position) && checkedMap.get(position))
                                                checkedMap.remove(position);
                                            if (middleUserDataMap!=null && middleUserDataMap.size() > 0)
                                                middleUserDataMap.remove(position);
                                            if (middleDeptDataMap!=null && middleDeptDataMap.size() > 0)
                                                middleDeptDataMap.remove(position);
                                        }

                                    }
                                });
                                return holder;
                            }

                            @Override
                            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                                // Holders are marked not recyclable, so a checkbox view is not
                                // reused for a different row position.
                                holder.setIsRecyclable(false);
                                super.onBindViewHolder(holder, position);
                                if (holder instanceof SelectAddressBookListHolder){
                                    SelectAddressBookListHolder addressBookHolder = (SelectAddressBookListHolder) holder;
                                    // Runs after super binds the row, so the checkbox ends up
                                    // matching checkedMap, ticked only for positions held there.
                                    if (checkedMap!=null && checkedMap.containsKey(position))
                                        addressBookHolder.mCheckBox.setChecked(true);
                                    else
                                        addressBookHolder.mCheckBox.setChecked(false);
                                }
                            }
                        };
                        // A new adapter is attached on each response, replacing any earlier one.
                        recycler_view.setAdapter(baseLoadMoreClickItemAdapter);
                    }
                } catch (JSONException e) {
                    // A JSON error in the outer object or in "data" is only logged, so no adapter
                    // is set.
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        });
    }
}
