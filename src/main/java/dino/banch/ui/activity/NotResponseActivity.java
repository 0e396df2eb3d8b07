/*
 * Shows a paged list of people who have not replied to a notice, grouped under header rows.
 * onCreate sets up the RecyclerView and posts page 1 for the msgId taken from the launching
 * Intent. Each response is flattened into resultDataList: one header bean (isHead true, childNum =
 * member count) for each group, then one bean per user. If the first page is large enough, a
 * load-more listener fetches later pages through netToLoadMoreData. The two requests share
 * resultDataList, pageNo, showProgressBar and loadMoreEnd, and these must stay in step with the
 * null progress row kept at the end of the list.
 */
package dino.banch.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.bean.NotResponseBean;
import dino.banch.bean.NotResponseDataBean;
import dino.banch.ui.adapter.rv.BaseNotResponseMoreItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.adapter.rv.holder.NotResponseHolder;
import dino.banch.ui.adapter.rv.holder.NotResponseTitleHolder;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.ui.view.pinnedheader.PinnedHeaderItemDecoration;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotResponseActivity extends BaseNormalToolBarActivity {

    /**
     * Backs the adapter directly: header and user beans interleaved in response order, plus one
     * trailing null while a later page is loading.
     */
    private List<NotResponseDataBean> resultDataList;
    private String intentMsgId;
    private String intentNotResponseNum;
    private BaseNotResponseMoreItemAdapter<NotResponseDataBean> baseLoadMoreClickItemAdapter;
    private RecyclerView recycler_view;
    /**
     * Sent as pageSize and also used as the threshold that decides whether more pages are
     * requested.
     */
    private int PAGE_NUM = 10;
    private int pageNo = 2;
    /**
     * True while the null progress row sits at the end of resultDataList; it stops a second
     * placeholder being added before the current request finishes.
     */
    private boolean showProgressBar = false;
    /**
     * Set once a later page returns fewer than PAGE_NUM groups, or none; after that loadMoreData
     * returns at once.
     */
    private boolean loadMoreEnd;

    private String[] perms = {Manifest.permission.CALL_PHONE};
    /**
     * Matched in onRequestPermissionsResult to pick out the CALL_PHONE request.
     */
    private final int PERMS_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_response);
        initView();
        netNotResponseData();
    }

    private void initView() {
        recycler_view = (RecyclerView) findViewById(R.id.not_response_recycler_view);
        LinearLayoutManager linearLayoutManagerT = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(linearLayoutManagerT);
        recycler_view.addItemDecoration(new PinnedHeaderItemDecoration());
    }

    @Override
    protected String offerActivityTitle() {
        // The count in the title comes from the "notResponseNum" extra that initIntentData stores.
        return "未回复名单(".concat(intentNotResponseNum).concat(")");
    }

    /**
     * The extra keys written here must match the ones initIntentData reads.
     */
    public static void startNotResponseActivity(Context context, String notResponseNum, String msgId) {
        Intent intent = new Intent(context, NotResponseActivity.class);
        intent.putExtra("notResponseNum", notResponseNum);
        intent.putExtra("msgId", msgId);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        intentMsgId = intent.getStringExtra("msgId");
        intentNotResponseNum = intent.getStringExtra("notResponseNum");
    }

    /**
     * Shared by both holder types; both callbacks are empty, so tapping or long-pressing a row
     * does nothing.
     */
    private RecyclerViewItemListener clickItem = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
        }

        @Override
        public void onItemLongClick(int position) {
        }
    };

    private void netNotResponseData() {
        // Created lazily, then reused by this request and by every load-more request.
        if (customProgressDialog == null) customProgressDialog = new CustomProgressDialog(this, false, null);
        Map<String, Object> paramsValue = new HashMap<>();
        paramsValue.put("token", instanceLonginAccount.token);
        paramsValue.put("informId", intentMsgId);
        // The first request always asks for page 1; later pages come from the pageNo counter.
        paramsValue.put("pageNo", "1");
        paramsValue.put("pageSize", String.valueOf(PAGE_NUM));
        new PostOkHttpClient("inForm/queryWhfjl.jhtml", paramsValue, new GetOkHttpCallback(this,
                customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String result) {

                NotResponseBean notResponseBean = new Gson().fromJson(result, NotResponseBean.class);
                List<NotResponseBean.DataBean.ResultBean> resultBeanList = notResponseBean.data.result;
                // A fresh list is built on each call and handed to a new adapter, so earlier rows
                // are not kept.
                resultDataList = new ArrayList<>();
                if (resultBeanList != null && resultBeanList.size() > 0) {
                    for (int i = 0; i < resultBeanList.size(); i++) {
                        NotResponseBean.DataBean.ResultBean resultBean = resultBeanList.get(i);
                        NotResponseDataBean notResponseDataBean = new NotResponseDataBean();
                        notResponseDataBean.bjmc = resultBean.bjmc;
                        notResponseDataBean.informId = resultBean.informId;
                        notResponseDataBean.pkDept = resultBean.pkDept;
                        notResponseDataBean.isHead = true;
                        List<NotResponseBean.DataBean.ResultBean.UserListBean> userListBeen = resultBean.userList;
                        // A group whose userList is null is skipped entirely, header included. A
                        // group with an empty userList still gets a header with childNum 0.
                        if (userListBeen == null) continue;
                        int size = userListBeen.size();
                        notResponseDataBean.childNum = size;
                        resultDataList.add(notResponseDataBean);

                        for (int j = 0; j < userListBeen.size(); j++) {
                            NotResponseBean.DataBean.ResultBean.UserListBean userListBean = userListBeen.get(j);
                            NotResponseDataBean userRowBean = new NotResponseDataBean();
                            userRowBean.userCode = userListBean.userCode;
                            userRowBean.userName = userListBean.userName;
                            userRowBean.isHead = false;
                            resultDataList.add(userRowBean);
                        }
                    }
                } else {
                    // The empty view appears only when the response has no groups; the adapter is
                    // still created below, with an empty list.
                    TextView tv_empty = (TextView) findViewById(R.id.not_response_tv_empty);
                    tv_empty.setVisibility(View.VISIBLE);
                }

                // Supplies two holders, one for title rows and one for user rows; the adapter
                // decides which one each position uses.
                baseLoadMoreClickItemAdapter = new BaseNotResponseMoreItemAdapter<NotResponseDataBean>(resultDataList, recycler_view) {

                    @Override
                    protected NotResponseTitleHolder getTitleHolder(ViewGroup parent) {
                        return new NotResponseTitleHolder(NotResponseActivity.this, clickItem, parent);
                    }

                    @Override
                    public BaseViewHolder getHolder(ViewGroup parent) {
                        return new NotResponseHolder(NotResponseActivity.this, clickItem, parent);
                    }
                };
                recycler_view.setAdapter(baseLoadMoreClickItemAdapter);

                // This counts flattened rows, headers included, not groups. For example, 3 groups
                // of 3 users give 12 rows, which is at least 10, so load-more is enabled.
                if (resultDataList != null && resultDataList.size() >= PAGE_NUM) {
                    baseLoadMoreClickItemAdapter.setOnMoreDataLoadListener(new BaseNotResponseMoreItemAdapter
                            .OnLoadMoreDataListener() {
                        @Override
                        public void loadMoreData() {
                            Log.d("banc", loadMoreEnd ? "loadMoreData: true" : "loadMoreData: false");
                            // Once the last page has arrived, further scrolls to the end do
                            // nothing.
                            if (loadMoreEnd) return;

                            if (!showProgressBar) {
                                // The null entry is the progress row; netToLoadMoreData removes it
                                // as the last element on both success and failure.
                                resultDataList.add(null);
                                baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                                showProgressBar = true;
                            }
                            if (!loadMoreEnd) {
                                netToLoadMoreData();//加载下一页数据
                            } else {
                                showToastShort(NotResponseActivity.this, "已加载全部数据");

                                resultDataList.remove(resultDataList.size() - 1);//移除进度条
                                baseLoadMoreClickItemAdapter.notifyDataSetChanged();

                            }
                        }
                    });
                } else {
                    // With fewer rows than PAGE_NUM, no load-more listener is attached, so no
                    // later page is ever requested.
                    Log.d("mylog", "loadMoreData: result---end");
                }
            }
        });
    }

    private void netToLoadMoreData() {
        // Reuses the dialog created by the first request, or makes one if that request never
        // created it.
        if (customProgressDialog == null) customProgressDialog = new CustomProgressDialog(this, false, null);
        Map<String, Object> paramsValue = new HashMap<>();
        paramsValue.put("token", instanceLonginAccount.token);
        paramsValue.put("informId", intentMsgId);
        // pageNo starts at 2 because the first request always asks for page 1; the post-increment
        // moves each load-more call to the next page, and a failed request steps it back.
        paramsValue.put("pageNo", String.valueOf(pageNo++));
        paramsValue.put("pageSize", String.valueOf(PAGE_NUM));
        new PostOkHttpClient("inForm/queryWhfjl.jhtml", paramsValue, new GetOkHttpCallback(this,
                customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String result) {

                showProgressBar = false;
                // The placeholder is removed before the new rows are appended, so it never ends up
                // in the middle of the list. This relies on it still being the last element.
                resultDataList.remove(resultDataList.size() - 1);//移除进度条
                baseLoadMoreClickItemAdapter.notifyDataSetChanged();

                NotResponseBean notResponseBean = new Gson().fromJson(result, NotResponseBean.class);
                List<NotResponseBean.DataBean.ResultBean> resultBeanList = notResponseBean.data.result;
                List<NotResponseDataBean> resultList = new ArrayList<>();
                if (resultBeanList != null) {
                    for (int i = 0; i < resultBeanList.size(); i++) {
                        NotResponseBean.DataBean.ResultBean resultBean = resultBeanList.get(i);
                        NotResponseDataBean notResponseDataBean = new NotResponseDataBean();
                        notResponseDataBean.bjmc = resultBean.bjmc;
                        notResponseDataBean.informId = resultBean.informId;
                        notResponseDataBean.pkDept = resultBean.pkDept;
                        notResponseDataBean.isHead = true;
                        List<NotResponseBean.DataBean.ResultBean.UserListBean> userListBeen = resultBean.userList;
                        // Null member lists are skipped exactly as in the first-page parse, so
                        // both paths build rows the same way.
                        if (userListBeen == null) continue;
                        int size = userListBeen.size();
                        notResponseDataBean.childNum = size;

                        resultList.add(notResponseDataBean);

                        for (int j = 0; j < userListBeen.size(); j++) {
                            NotResponseBean.DataBean.ResultBean.UserListBean userListBean = userListBeen.get(j);
                            NotResponseDataBean userRowBean = new NotResponseDataBean();
                            userRowBean.userCode = userListBean.userCode;
                            userRowBean.userName = userListBean.userName;
                            userRowBean.isHead = false;
                            resultList.add(userRowBean);
                        }
                    }
                }

                // This end test counts groups, not flattened rows. For example, a page of 7 groups
                // is below 10, so loadMoreEnd becomes true and no further page is asked for.
                if (resultBeanList == null || resultBeanList.size() < PAGE_NUM)
                    loadMoreEnd = true;

                resultDataList.addAll(resultList);
                baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                // Both success and failure end with setLoaded, so the adapter is told after every
                // request that the load finished.
                baseLoadMoreClickItemAdapter.setLoaded();
            }

            @Override
            protected void onGetResponseFailure() {
                super.onGetResponseFailure();
                // The progress row goes and the next scroll to the end asks for the same page again.
                showProgressBar = false;
                pageNo--;
                resultDataList.remove(resultDataList.size() - 1);//移除进度条
                baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                baseLoadMoreClickItemAdapter.setLoaded();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is ignored before grantResults[0] is read.
        if (grantResults == null || grantResults.length == 0) return;

        if (requestCode == PERMS_REQUEST_CODE) {
            // Only the first result is checked, which matches perms holding a single permission.
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                // Dials the number held in the callPhone field.
                callPhone(callPhone);
            } else {
                showToastShort(this, "没有权限操作这个请求");
            }
        }
    }

    /**
     * The number to dial. onRequestPermissionsResult reads it after the user answers the
     * permission prompt.
     */
    private String callPhone;

    private void callPhone(String phone) {
        // A null or empty number shows a toast and returns without starting a call.
        if (TextUtils.isEmpty(phone)) {
            showToastShort(NotResponseActivity.this, "电话号码为空");
            return;
        }
        // ACTION_CALL needs the CALL_PHONE permission, so the call starts only if that permission
        // is already granted; otherwise this returns without any message.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callDianHuaIntent = new Intent(Intent.ACTION_CALL);
            callDianHuaIntent.setData(Uri.parse("tel:" + phone));
            startActivity(callDianHuaIntent);
        }
    }
}
