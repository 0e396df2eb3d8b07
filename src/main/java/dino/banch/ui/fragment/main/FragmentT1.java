/*
 * Shows the hot news list for the logged-in user in a RecyclerView whose further pages are
 * inserted at the top. onActivityCreated sets up the list, picks the request type from the user
 * type and posts a request for the first page. On success it parses the groups, builds an adapter
 * and scrolls to the last item. When the adapter asks for more, a null loading row is put at index
 * 0 and the next page is fetched and inserted above it. Like events from EventBus, delivered on
 * the main thread, update the matching content item's like flag.
 */
package dino.banch.ui.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dino.banch.R;
import dino.banch.bean.NewsBean;
import dino.banch.bean.NewsListBean;
import dino.banch.bean.event.WebViewZanEvent;
import dino.banch.ui.adapter.rv.BaseUpLoadMoreClickItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.holder.FragmentT1NewsHolder;
import dino.banch.ui.fragment.base.BaseMainFragment;
import dino.banch.ui.parse.NewsJSONParse;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点
 */
public class FragmentT1 extends BaseMainFragment {
	private String TAGFRAG = "FragmentT1-----";

	private View inflate;
	private RecyclerView recycler_view;
	private List<NewsBean> newsBeenList;
	private BaseUpLoadMoreClickItemAdapter<NewsBean> baseLoadMoreClickItemAdapter;
	private String requestType;
	/**
	 * Set once a page returns fewer items than the page size of 5; after that, load-more sends no
	 * further requests.
	 */
	private boolean loadMoreEnd = false;
	/**
	 * True while the null loading row sits at index 0, so repeated load-more calls add only one
	 * such row.
	 */
	private boolean showProgressBar = false;
	/**
	 * Next page to fetch on load-more; page 1 comes from initData, and this only advances after a
	 * page has been parsed.
	 */
	private int pageNo = 2;

	@Override
	protected String offerFragmentTitle() {
		return "热点";
	}

	@Override
	protected View onCompFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		inflate = inflater.inflate(R.layout.fragment_t1, container, false);

		// The view can be recreated while the fragment lives on, so registration is guarded;
		// EventBus throws if the same subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);    //这里注册EventBus
		}
		return inflate;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the guarded registration, so a destroyed fragment no longer
		// receives like events.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();

		int usertype = mMainActivity.instanceLonginAccount.usertype;
		// User type 1 requests "news"; type 0 and any other value request "teacherNews".
		switch (usertype) {
			case 0:
				requestType = "teacherNews";
				break;
			case 1:
				requestType = "news";
				break;
			default:
				requestType = "teacherNews";
				break;
		}
		initData();
	}

	private void initData() {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(mMainActivity, false, null);
		}

		// Page 1 is loaded for a new view, so load-more starts again from page 2.
		pageNo = 2;
		loadMoreEnd = false;
		showProgressBar = false;

		//1.	资讯-热点界面（新闻列表）
		final Map<String, Object> params = new HashMap<>();
		// If the cached account has no user id, it is reloaded first so the parameters below read
		// the refreshed token and id.
		if (TextUtils.isEmpty(mMainActivity.instanceLonginAccount.userid)) {
			mMainActivity.anewInstanceLonginAccountData();
		}
		params.put("token", mMainActivity.instanceLonginAccount.token);//用户token

		params.put("userId", mMainActivity.instanceLonginAccount.userid);//用户id
		params.put("userType", String.valueOf(mMainActivity.instanceLonginAccount.usertype));//用户类型
		params.put("pageIndex", "1");
		params.put("pageSize", "5");

		params.put("type", requestType);

		// 日志中不输出token
		Map<String, Object> logParams = new HashMap<>(params);
		logParams.remove("token");
		Log.d("banc", "请求参数----->" + logParams.toString());

		// The first page passes the progress dialog to the callback; load-more passes null and
		// shows the in-list loading row instead.
		new PostOkHttpClient("cmsContent/groupList.jhtml", params, new GetOkHttpCallback(mMainActivity, customProgressDialog) {

			@Override
			protected void onGetResponseSuccess(String response) {
				try {
					Log.d("banc", "热点界面返回数据" + response);

					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("data")) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.has("result")) {
							JSONArray result = data.getJSONArray("result");
							NewsJSONParse newsJSONParse = new NewsJSONParse();
							// The parsed list replaces any earlier one; later code edits this list
							// in place and then notifies the adapter.
							newsBeenList = newsJSONParse.parseJSONObjectToBean(result);

							for (int i = 0; i < newsBeenList.size(); i++) {
								NewsBean newsBean = newsBeenList.get(i);
								Log.d("banc", "onGetResponseSuccess: newsBean.contentIds " + newsBean.contentIds);

								List<NewsListBean> contentList = newsBean.contentList;
								for (int i1 = 0; i1 < contentList.size(); i1++) {
									NewsListBean newsListBean = contentList.get(i1);
									Log.d("banc", "onGetResponseSuccess: id " + newsListBean.id);

								}

							}

							baseLoadMoreClickItemAdapter = new BaseUpLoadMoreClickItemAdapter<NewsBean>(newsBeenList, recycler_view) {

								@Override
								public BaseViewHolder getHolder(ViewGroup viewGroup) {

									FragmentT1NewsHolder fragmentT1NewsHolder = new FragmentT1NewsHolder(
											mMainActivity, null, viewGroup);

									// Rows are marked not recyclable, so each row keeps its own
									// holder.
									fragmentT1NewsHolder.setIsRecyclable(false);

									return fragmentT1NewsHolder;
								}

							};

							recycler_view.setAdapter(baseLoadMoreClickItemAdapter);
							// Later pages are inserted at the top, so the list opens at its last
							// item and more data loads when the user reaches the top.
							recycler_view.scrollToPosition(baseLoadMoreClickItemAdapter.getItemCount() - 1);

							baseLoadMoreClickItemAdapter.setOnMoreDataLoadListener(new BaseUpLoadMoreClickItemAdapter.OnLoadMoreDataListener() {
								@Override
								public void loadMoreData() {
									// The loading row is a null item at index 0, added only while
									// showProgressBar is false.
									if (!showProgressBar) {
										newsBeenList.add(0, null);
										baseLoadMoreClickItemAdapter.notifyDataSetChanged();
										showProgressBar = true;
									}
									if (!loadMoreEnd) {
										netToLoadMoreData();
									} else {
										newsBeenList.remove(0);
										baseLoadMoreClickItemAdapter.notifyDataSetChanged();
									}
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("banc", TAGFRAG + "onGetResponseSuccess: " + e.toString());

				}
			}

		});
	}


	private void netToLoadMoreData() {

		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(mMainActivity, false, null);
		}

		//1.	资讯-热点界面（新闻列表）
		final Map<String, Object> params = new HashMap<>();
		if (TextUtils.isEmpty(mMainActivity.instanceLonginAccount.userid)) {
			mMainActivity.anewInstanceLonginAccountData();
		}
		params.put("token", mMainActivity.instanceLonginAccount.token);//用户token
		params.put("userId", mMainActivity.instanceLonginAccount.userid);//用户id
		params.put("userType", String.valueOf(mMainActivity.instanceLonginAccount.usertype));//用户类型
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", "5");
		params.put("type", requestType);

		new PostOkHttpClient("cmsContent/groupList.jhtml", params, new GetOkHttpCallback(mMainActivity, null) {

			@Override
			protected void onGetResponseSuccess(String response) {
				// The loading row at index 0 comes out before new items go in, so the insert below
				// starts in front of the real first item.
				showProgressBar = false;
				newsBeenList.remove(0);
				baseLoadMoreClickItemAdapter.notifyDataSetChanged();

				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("data")) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.has("result")) {
							JSONArray result = data.getJSONArray("result");
							NewsJSONParse newsJSONParse = new NewsJSONParse();
							List<NewsBean> netLoadMoreNewsBeenList = newsJSONParse.parseJSONObjectToBean(result);
							// A short page means no more data: with a page size of 5, a page of 3
							// items sets loadMoreEnd, while a full page of 5 leaves it false.
							if (netLoadMoreNewsBeenList.size() < 5) {
								loadMoreEnd = true;
							}
							newsBeenList.addAll(0,netLoadMoreNewsBeenList);
							baseLoadMoreClickItemAdapter.notifyDataSetChanged();
							Log.d("banc", "onGetResponseSuccess: newsBeenList.size() " +
									newsBeenList.size() +" netLoadMoreNewsBeenList.size() " + netLoadMoreNewsBeenList.size());
							// Scrolls just past the inserted block to stay near the earlier view:
							// with 5 new items the former first item is now at index 5, and
							// position 6 is brought into view.
							recycler_view.scrollToPosition(netLoadMoreNewsBeenList.size() + 1);
							// setLoaded lets the adapter call the load-more listener again; pageNo
							// only advances after a page has been parsed and inserted.
							baseLoadMoreClickItemAdapter.setLoaded();
							pageNo++;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("banc", TAGFRAG + "onGetResponseSuccess: " + e.toString());

				}
			}

			@Override
			protected void onGetResponseFailure() {
				super.onGetResponseFailure();
				// 请求失败：移除加载行，下次滑到顶部重新请求同一页
				showProgressBar = false;
				newsBeenList.remove(0);
				baseLoadMoreClickItemAdapter.notifyDataSetChanged();
				baseLoadMoreClickItemAdapter.setLoaded();
			}

		});

	}

	@Subscribe(threadMode = ThreadMode.MAIN)    //在ui线程执行
	public void Event(WebViewZanEvent event) {
		int eventReceiver = event.eventReceiver;
		// Only events whose receiver equals the FragmentT1 receiver value are handled here.
		if (event.eventReceiverFragmentT1 != eventReceiver) {
			return;
		}

		String contentId = event.contentId;
		if (TextUtils.isEmpty(contentId)) return;
		// newsBeenList stays null until the first page has loaded.
		if (newsBeenList == null) return;
		if (newsBeenList.size() == 0) return;
		boolean isThumbs = event.isThumbs;


		for (int i = 0; i < newsBeenList.size(); i++) {
			NewsBean newsBean = newsBeenList.get(i);
			// null 为加载中的那一行
			if (newsBean == null) continue;

			List<NewsListBean> newsListBeanList = newsBean.contentList;

			if (newsListBeanList == null) continue;
			if (newsListBeanList.size() <= 0) continue;

			for (int i1 = 0; i1 < newsListBeanList.size(); i1++) {
				NewsListBean newsListBean = newsListBeanList.get(i1);

				// Only the first item with this id is updated; the flag is stored as a string, "0"
				// when the event's isThumbs is true and "1" otherwise, and the whole list is then
				// redrawn.
				if (contentId.equals(newsListBean.id)) {
					newsListBean.isThumbs = isThumbs ? "0" : "1";
					baseLoadMoreClickItemAdapter.notifyDataSetChanged();
					return;
				}
			}
		}

	}

	private void initViews() {
		// Runs from onActivityCreated, after onCompFragmentCreateView has set inflate.
		recycler_view = (RecyclerView) inflate.findViewById(R.id.fragment_t1_recycler_view);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(mMainActivity, LinearLayoutManager.VERTICAL, false);
		recycler_view.setLayoutManager(layoutManager);

	}
}
