/*
 * Shows a paged list of notices of one type for the logged-in user and opens a notice's detail
 * screen when an entry is tapped. The first page is requested from "inForm/list.jhtml" and builds
 * the adapter. A load-more listener is added only when that first page is full; it appends a null
 * placeholder and requests the following pages. Each later response removes the placeholder,
 * appends its entries and decides whether any pages remain. The shared fields resultList, PAGE_NO,
 * showProgressBar and loadMoreEnd carry that paging state between the callbacks.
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

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.base.KKApplication;
import dino.banch.bean.InformListBean;
import dino.banch.ui.adapter.rv.BaseLoadMoreClickItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.adapter.rv.holder.InformListHolder;
import dino.banch.ui.parse.InformJSONParse;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息activity
 */
public class InformListActivity extends BaseNormalToolBarActivity {
    /**
     * Title read from the launching intent and handed to the toolbar base class through
     * offerActivityTitle.
     */
    private String activityTitle;
    private RecyclerView recycler_view;
    /**
     * Stays null until the first page arrives with at least one entry; the adapter holds this same
     * list, so later additions show after notifyDataSetChanged.
     */
    private List<InformListBean> resultList;
    private BaseLoadMoreClickItemAdapter<InformListBean> baseLoadMoreClickItemAdapter;
    /**
     * Set once a later page returns fewer than PAGE_SIZE entries; after that the load-more
     * listener sends no more requests.
     */
    private boolean loadMoreEnd;
    /**
     * Entries asked for per page, and also the threshold that decides whether a page was the last
     * one.
     */
    private int PAGE_SIZE = 10;
    /**
     * True while a placeholder row sits at the end of resultList waiting for a load-more response.
     */
    private boolean showProgressBar = false;
    /**
     * Next page to request; it starts at 2 because initData always asks for page 1.
     */
    private int PAGE_NO = 2;
    /**
     * Notice category sent as the "type" parameter with every list request.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform_list);
        initViews();
        initData();
    }

    @Override
    protected String offerActivityTitle() {
        return activityTitle;
    }

    /**
     * Starts this screen with the two extras that initIntentData reads back under the same keys,
     * "activityTitle" and "type".
     */
    public static void startInformListActivity(Context context, String activityTitle, String type) {
        Intent intent = new Intent();
        intent.setClass(context, InformListActivity.class);
        intent.putExtra("activityTitle", activityTitle);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        // activity的标题
        activityTitle = intent.getStringExtra("activityTitle");
        type = intent.getStringExtra("type");
    }

    /**
     * Gives the list a vertical linear layout; the adapter is attached later, when the first page
     * arrives.
     */
    private void initViews() {
        recycler_view = (RecyclerView) findViewById(R.id.inform_list_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(linearLayoutManager);
    }

    /**
     * Requests page 1 and, on success, fills resultList, creates the adapter and decides whether
     * paging is needed.
     */
    private void initData() {
        // One progress dialog is kept on the activity and reused by every request's callback.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", String.valueOf(instanceLonginAccount.userid));
        params.put("pageNo", "1");
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("token", instanceLonginAccount.token);
        params.put("type", type);
        new PostOkHttpClient("inForm/list.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {

            @Override
            protected void onGetResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("data")) {
                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        if (jsonObject_data.has("result")) {
                            JSONArray jsonArray_result = jsonObject_data.getJSONArray("result");

                            // An empty first page hides the list and shows the empty-state text;
                            // returning here leaves no adapter and resultList null.
                            if (jsonArray_result == null || jsonArray_result.length() == 0) {
                                recycler_view.setVisibility(View.GONE);
                                findViewById(R.id.inform_list_tv_empty).setVisibility(View.VISIBLE);
                                return;
                            }

                            resultList = new ArrayList<>();
                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                JSONObject informListBeanJSON = jsonArray_result.getJSONObject(i);
                                InformListBean informListBean = new InformJSONParse().parseJSONObjectToBean(informListBeanJSON);
                                resultList.add(informListBean);
                            }

                            // The holder gets recyclerViewItemListener, so taps on rows reach
                            // onItemClick with the row position.
                            baseLoadMoreClickItemAdapter = new BaseLoadMoreClickItemAdapter<InformListBean>(resultList, recycler_view) {
                                @Override
                                public BaseViewHolder getHolder(ViewGroup parent) {
                                    return new InformListHolder(InformListActivity.this, recyclerViewItemListener, parent);
                                }
                            };
                            recycler_view.setAdapter(baseLoadMoreClickItemAdapter);

                            // 如果resultList的size<PAGE_SIZE,说明服务器上的数据已经获取完了,不必再进行加载更多设置
                            if (resultList.size() >= PAGE_SIZE) {
                                baseLoadMoreClickItemAdapter.setOnMoreDataLoadListener(new BaseLoadMoreClickItemAdapter.OnLoadMoreDataListener() {
                                    @Override
                                    public void loadMoreData() {
                                        // Only one null placeholder is added per load cycle;
                                        // showProgressBar is cleared only when a page response or
                                        // a failure arrives, so repeated triggers before that add
                                        // no further placeholders.
                                        if (!showProgressBar) {
                                            resultList.add(null);
                                            baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                                            showProgressBar = true;
                                        }

                                        // 联网加载更多数据
                                        if (!loadMoreEnd) {
                                            netToLoadMoreData();
                                        } else {
                                            // When no pages remain, no request is sent and the
                                            // last entry of resultList is taken off again.
                                            resultList.remove(resultList.size() - 1);
                                            baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        }
        );
    }

    /**
     * Requests page PAGE_NO for the load-more listener; it relies on the placeholder already being
     * the last element of resultList.
     */
    private void netToLoadMoreData() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", String.valueOf(instanceLonginAccount.userid));
        params.put("pageNo", String.valueOf(PAGE_NO));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("token", instanceLonginAccount.token);
        params.put("type", type);
        // The page number is advanced when the request is sent and stepped back when it fails, so
        // a failed page is asked again. Pages run 1 (initData), then 2, 3 and so on.
        PAGE_NO++;
        new PostOkHttpClient("inForm/list.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {

            @Override
            protected void onGetResponseSuccess(String result) {
                // The placeholder is removed before parsing, so it is gone even when the JSON
                // cannot be read.
                showProgressBar = false;
                resultList.remove(resultList.size() - 1);
                baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("data")) {
                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        if (jsonObject_data.has("result")) {
                            JSONArray jsonArray_result = jsonObject_data.getJSONArray("result");
                            int length = 0;
                            if (jsonArray_result != null) {
                                length = jsonArray_result.length();
                            }
                            List<InformListBean> currentPageResultList = new ArrayList<>();
                            // Each entry is parsed with a new InformJSONParse and gathered into a
                            // separate list, so the page size can be checked before appending.
                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                JSONObject informListBeanJSON = jsonArray_result.getJSONObject(i);
                                InformListBean informListBean = new InformJSONParse().parseJSONObjectToBean(informListBeanJSON);
                                currentPageResultList.add(informListBean);
                            }

                            // 设置是否加载数据结束的标志
                            if (currentPageResultList.size() < PAGE_SIZE) {
                                loadMoreEnd = true;
                            }
                            resultList.addAll(currentPageResultList);
                            baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                            // The adapter is told that loading has finished after the new rows are
                            // in place, both here and on failure.
                            baseLoadMoreClickItemAdapter.setLoaded();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
            }

            @Override
            protected void onGetResponseFailure() {
                super.onGetResponseFailure();
                // The placeholder goes and the next scroll to the end asks for the same page again.
                showProgressBar = false;
                // Undoes the increment made when the request was sent, so PAGE_NO again names the
                // page that failed.
                PAGE_NO--;
                resultList.remove(resultList.size() - 1);
                baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                baseLoadMoreClickItemAdapter.setLoaded();
            }
        }

        );

    }

    /**
     * Handles taps on list rows by opening the detail screen of the tapped notice.
     */
    RecyclerViewItemListener recyclerViewItemListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
            Log.d("banc", "onItemClick: position " + position);
            // Ignores taps before any page is loaded, on an empty list or at a negative position.
            if (resultList == null || resultList.size() == 0 || position < 0) {
                return;
            }

            // Adds this activity to the application's shared activity list once; the contains
            // check keeps repeated taps from adding duplicates.
            List<Activity> activityList = ((KKApplication) getApplication()).activityList;
            if (!activityList.contains(InformListActivity.this)) {
                activityList.add(InformListActivity.this);
            }

            InformListBean informListBean = resultList.get(position);
            String createByManId = informListBean.createBy;
            // The notice counts as the user's own when the logged-in user id equals the notice's
            // createBy value.
            boolean isFromYourself = instanceLonginAccount.userid.equals(createByManId);
            Log.d("banc", "onItemClick: instanceLonginAccount.userid " + instanceLonginAccount.userid
                    + " createBy " + createByManId);

            if (isFromYourself) {// 消息是用户自己发送的
                Log.d("banc", "onItemClick: 消息来自自己");
            } else {
                Log.d("banc", "onItemClick: 消息需要回复");
            }

            Log.d("banc", "onItemClick: instanceLonginAccount.userid " + instanceLonginAccount.userid);
            Log.d("banc", "onItemClick: informListBean.id " + informListBean.id
                    + " informListBean.isReply " + informListBean.isReply
                    + " informListBean.hfbs " + informListBean.hfbs
                    + " informListBean.userCount " + informListBean.userCount
                    + " isFromYourself " + isFromYourself);
            // Passes the notice id, its reply fields, the user count and the own-notice flag to
            // the detail screen.
            InformDetailActivity.startInformDetailActivity(InformListActivity.this, informListBean.id,
                    informListBean.isReply,
                    informListBean.hfbs,
                    informListBean.userCount,
                    isFromYourself);
        }

        @Override
        public void onItemLongClick(int position) {
        }
    };
}
