/*
 * Lists eduNews items in pages of PAGE_SIZE. initData posts page 1 and builds the adapter, and
 * only when that page is full does it install a load-more listener, which appends a null loading
 * row and calls netToLoadMoreData for PAGE_NO. On success the null row is removed, the page is
 * appended, and loadMoreEnd is set once a page comes back short; on failure the row is removed and
 * PAGE_NO steps back. A tap opens the item in SimpleWebViewActivity, and a WebViewZanEvent from
 * EventBus updates the matching row's isThumbs while the activity is registered between onCreate
 * and onDestroy.
 */
package dino.banch.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.Gson;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.bean.MoreHotNewsBean;
import dino.banch.bean.event.WebViewZanEvent;
import dino.banch.ui.adapter.rv.BaseLoadMoreClickItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.adapter.rv.holder.MoreHotNewsViewHolder;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;
import dino.banch.zcore.constant.ConstantUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 教育资讯: the eduNews list page by page, loading more at the bottom.
 */
public class MoreHotNewsActivity extends BaseNormalToolBarActivity {

    private RecyclerView recycler_view;
    /**
     * Shared by the adapter and both requests; it may hold a trailing null that stands for the
     * loading row.
     */
    private List<MoreHotNewsBean.DataBean.ResultBean> resultList;
    private BaseLoadMoreClickItemAdapter<MoreHotNewsBean.DataBean.ResultBean> baseLoadMoreClickItemAdapter;
    private int PAGE_SIZE = 10;
    /**
     * The next page to request; it starts at 2 because initData already fetched page 1.
     */
    private int PAGE_NO = 2;
    /**
     * Set once a page returns fewer than PAGE_SIZE rows, or none.
     */
    private boolean loadMoreEnd;
    /**
     * True while the null loading row is in resultList, so a second scroll event does not add
     * another one.
     */
    private boolean showProgressBar = false;

    @Override
    protected String offerActivityTitle() {
        return "教育资讯";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_hot_news);
        // Paired with unregister in onDestroy, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().register(this);
        recycler_view = (RecyclerView) findViewById(R.id.more_hot_news_recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private Map<String, Object> pageParams(int pageNo) {
        // Checked on every request, so the saved login is reloaded whenever userid is still empty.
        if (TextUtils.isEmpty(instanceLonginAccount.userid)) {
            anewInstanceLonginAccountData();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", instanceLonginAccount.token);
        params.put("userId", instanceLonginAccount.userid);
        // Page numbers and sizes are sent as strings.
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("type", "eduNews");
        return params;
    }

    private void initData() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        new PostOkHttpClient("cmsContent/newsList.jhtml", pageParams(1), new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String responseStr) {
                MoreHotNewsBean moreHotNewsBean = new Gson().fromJson(responseStr, MoreHotNewsBean.class);
                // A new list on each first load; a null result gives an empty list rather than an
                // error.
                resultList = new ArrayList<>();
                if (moreHotNewsBean.data.result != null) {
                    resultList.addAll(moreHotNewsBean.data.result);
                }
                baseLoadMoreClickItemAdapter = new BaseLoadMoreClickItemAdapter<MoreHotNewsBean.DataBean.ResultBean>(resultList, recycler_view) {
                    @Override
                    public BaseViewHolder getHolder(ViewGroup parent) {
                        return new MoreHotNewsViewHolder(MoreHotNewsActivity.this, recyclerViewItemListener, parent);
                    }
                };
                recycler_view.setAdapter(baseLoadMoreClickItemAdapter);

                // 第一页不满一页, 服务器上已没有更多数据
                if (resultList.size() >= PAGE_SIZE) {
                    // For example, with PAGE_SIZE 10, a first page of 10 rows installs the
                    // listener, while a first page of 7 never asks for more.
                    baseLoadMoreClickItemAdapter.setOnMoreDataLoadListener(new BaseLoadMoreClickItemAdapter.OnLoadMoreDataListener() {
                        @Override
                        public void loadMoreData() {
                            // The null entry is the loading row at the end of the list
                            if (!showProgressBar) {
                                resultList.add(null);
                                baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                                showProgressBar = true;
                            }
                            if (!loadMoreEnd) {
                                netToLoadMoreData();
                            } else {
                                resultList.remove(resultList.size() - 1);
                                baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    private void netToLoadMoreData() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        // The params are built with the current page before the increment; after page 1, PAGE_NO 2
        // is sent and becomes 3.
        Map<String, Object> params = pageParams(PAGE_NO);
        PAGE_NO++;
        new PostOkHttpClient("cmsContent/newsList.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String responseStr) {
                showProgressBar = false;
                // Removes the null loading row before the new rows are added, so it does not end
                // up in the middle of the list.
                resultList.remove(resultList.size() - 1);
                MoreHotNewsBean moreHotNewsBean = new Gson().fromJson(responseStr, MoreHotNewsBean.class);
                List<MoreHotNewsBean.DataBean.ResultBean> currentPage = moreHotNewsBean.data.result;
                // For example, with PAGE_SIZE 10, a page of 4 rows sets loadMoreEnd, while 10 rows
                // leave it false for another round.
                if (currentPage == null || currentPage.size() < PAGE_SIZE) {
                    loadMoreEnd = true;
                }
                if (currentPage != null) {
                    resultList.addAll(currentPage);
                }
                baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                baseLoadMoreClickItemAdapter.setLoaded();
            }

            @Override
            protected void onGetResponseFailure() {
                super.onGetResponseFailure();
                // The loading row goes and the next scroll to the end asks for the same page again.
                showProgressBar = false;
                // Undoes the increment made when the request was sent, for example 3 back to 2.
                PAGE_NO--;
                resultList.remove(resultList.size() - 1);
                baseLoadMoreClickItemAdapter.notifyDataSetChanged();
                baseLoadMoreClickItemAdapter.setLoaded();
            }
        });
    }

    /**
     * Initialised with the instance, before onCreate, so it already exists when initData's adapter
     * creates holders.
     */
    RecyclerViewItemListener recyclerViewItemListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
            // Skips the null loading row and any out-of-range position.
            if (resultList == null || position < 0 || position >= resultList.size() || resultList.get(position) == null) {
                return;
            }
            MoreHotNewsBean.DataBean.ResultBean bean = resultList.get(position);
            // Any isThumbs value other than "0", null included, counts as liked. The receiver tag
            // passed here is the value Event compares against.
            SimpleWebViewActivity.startSimpleWebViewActivity(MoreHotNewsActivity.this, "新闻详情", bean.content,
                    String.valueOf(bean.id), bean.name, String.valueOf(bean.commentCount),
                    !"0".equals(bean.isThumbs), ConstantUrl.getInstance().eventReceiverMoreHotNews);
        }

        @Override
        public void onItemLongClick(int position) {
        }
    };

    /********************************   赞 通 知  ***********************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(WebViewZanEvent webViewZanEvent) {
        Log.d("banc", "Event: webViewZanEvent " + webViewZanEvent.toString());
        // Ignores events for another receiver, events without a contentId, and events that arrive
        // before the first page has loaded.
        if (webViewZanEvent.eventReceiverMoreHotNews != webViewZanEvent.eventReceiver
                || TextUtils.isEmpty(webViewZanEvent.contentId) || resultList == null) {
            return;
        }
        // Null loading rows are skipped; the first row whose id matches is updated and the loop
        // stops there.
        for (MoreHotNewsBean.DataBean.ResultBean bean : resultList) {
            if (bean != null && webViewZanEvent.contentId.equals(String.valueOf(bean.id))) {
                // The event carries the state before the tap, so the row takes the opposite
                bean.isThumbs = webViewZanEvent.isThumbs ? "0" : "1";
                return;
            }
        }
    }
}
