/*
 * Shows the comments of one article in a list. The article id arrives in the Intent, and onCreate
 * sets a vertical LinearLayoutManager before initData asks cmsComment/list.jhtml for the first
 * page. The reply's data.result array is turned into NewsEvaluateBean items. An empty result hides
 * the list and shows the empty-text view; otherwise the items go into a
 * BaseLoadMoreClickItemAdapter that builds a NewsEvaluateHolder for each row.
 */
package dino.banch.ui.activity;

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
import dino.banch.bean.NewsEvaluateBean;
import dino.banch.ui.adapter.rv.BaseLoadMoreClickItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.holder.NewsEvaluateHolder;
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
 * 评论: the comments of one article.
 */
public class NewsEvaluateActivity extends BaseNormalToolBarActivity {

    private String intentContentId;
    private RecyclerView recycler_view;

    public static void startNewsEvaluateActivity(Context context, String contentId) {
        Intent intent = new Intent(context, NewsEvaluateActivity.class);
        intent.putExtra("contentId", contentId);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        intentContentId = getIntent().getStringExtra("contentId");
    }

    @Override
    protected String offerActivityTitle() {
        return "评论";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_evaluate);
        recycler_view = (RecyclerView) findViewById(R.id.news_evaluate_recycler_view);
        // BaseLoadMoreClickItemAdapter casts the layout manager to LinearLayoutManager in its
        // scroll listener, so one must be set here before the adapter is attached.
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        initData();
    }

    private void initData() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", instanceLonginAccount.token);
        params.put("contentId", intentContentId);
        // Only page 1, with up to 20 comments, is requested. The adapter gets no load-more
        // listener, so reaching the end of the list fetches nothing more.
        params.put("pageNo", "1");
        params.put("pageSize", "20");
        new PostOkHttpClient("cmsComment/list.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    List<NewsEvaluateBean> evaluateList = new ArrayList<>();
                    // A reply without data, or with data but no result, leaves the list empty and
                    // falls into the empty case below.
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("result")) {
                            JSONArray jsonArray_result = data.getJSONArray("result");
                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                JSONObject json = jsonArray_result.getJSONObject(i);
                                NewsEvaluateBean bean = new NewsEvaluateBean();
                                // optString turns a missing field into an empty string instead of
                                // throwing, so one incomplete comment does not drop the whole
                                // list.
                                bean.icon = json.optString("icon");
                                bean.userName = json.optString("userName");
                                bean.content = json.optString("content");
                                bean.creatOn = json.optString("creatOn");
                                evaluateList.add(bean);
                            }
                        }
                    }
                    // 暂无评论
                    if (evaluateList.size() == 0) {
                        // This case returns before any adapter is set, so the hidden RecyclerView
                        // stays without an adapter.
                        recycler_view.setVisibility(View.GONE);
                        findViewById(R.id.news_evaluate_tv_empty).setVisibility(View.VISIBLE);
                        return;
                    }
                    recycler_view.setAdapter(new BaseLoadMoreClickItemAdapter<NewsEvaluateBean>(evaluateList, recycler_view) {
                        @Override
                        public BaseViewHolder getHolder(ViewGroup parent) {
                            // With a null listener, BaseViewHolder sets no click or long-click
                            // handlers, so comment rows do not react to taps.
                            return new NewsEvaluateHolder(NewsEvaluateActivity.this, null, parent);
                        }
                    });
                } catch (JSONException e) {
                    // A malformed reply is only logged; no adapter is set and no empty view is
                    // shown.
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        });
    }
}
