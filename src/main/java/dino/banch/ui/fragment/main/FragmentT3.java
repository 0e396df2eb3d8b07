/*
 * Builds the campus tab from four independent server requests: a headline banner, a row of feature
 * shortcuts, today's class schedule and a short school-news list. initViews finds the views and
 * then initData fires the requests in sequence, but responses arrive asynchronously and each
 * success callback fills only its own section, so their order is not fixed. Tapping a news or
 * banner item opens a web page along with the item's like state. The fragment subscribes to
 * WebViewZanEvent so that a like changed on that page is stored back into the listeners or the
 * banner map. After the shortcut row is built, it may also prompt the user to turn on
 * notifications.
 */
package dino.banch.ui.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.StringUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.bean.MoreHotNewsBean;
import dino.banch.bean.NewsBean;
import dino.banch.bean.NewsListBean;
import dino.banch.bean.SchoolListBean;
import dino.banch.bean.TodaySubjectBean;
import dino.banch.bean.event.WebViewZanEvent;
import dino.banch.ui.activity.CleverWebViewActivity;
import dino.banch.ui.activity.CleverWebViewNoTitleActivity;
import dino.banch.ui.activity.MoreHotNewsActivity;
import dino.banch.ui.activity.SimpleWebViewActivity;
import dino.banch.ui.adapter.rv.BaseLoadMoreClickItemAdapter;
import dino.banch.ui.fragment.base.BaseMainFragment;
import dino.banch.ui.parse.NewsJSONParse;
import dino.banch.ui.parse.TodaySubjectJSONParse;
import dino.banch.ui.view.BannerCycleView;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.utils.SPUtils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ///////////////////////////////////////////////////////////////////////////
 * 校园  RadioButton
 * ///////////////////////////////////////////////////////////////////////////
 */
public class FragmentT3 extends BaseMainFragment implements View.OnClickListener {

    /**
     * Prefix put in front of log messages from the JSON error handlers, so those lines can be told
     * apart from the plain "banc" logs.
     */
    private String TAGFRAG = "FragmentT3-----";
    private static final int HANDLER_HEAD_NEWS = 1;
    private BannerCycleView banner_cycle_view;
    private BaseLoadMoreClickItemAdapter adapter;
    private LinearLayout ll_loading, ll_home_menu_con;
    private TextView today_subject_tv_date, today_subject_tv_zhouji2, today_subject_tv_week, tv_look_subject;
    private LinearLayout today_subject_ll_item_container;
    /**
     * Set only when the today-subject response has a "url" key; onClick reads it when the "look
     * subject" text is tapped.
     */
    private String lookSubjectUrl;
    /**
     * Filled once by initIcomMap during initViews, before any request is sent.
     */
    private Map<String, Integer> iconMap;

    private View inflate;
    /**
     * Filled by initBannerData in the same order as contentList, so banner position i opens
     * webViewUrlList.get(i).
     */
    private ArrayList<String> webViewUrlList;
    /**
     * Image paths for the banner, one per contentList entry, so its indexes match webViewUrlList
     * and contentList.
     */
    private ArrayList<String> bannerUrlList;
    private ArrayList<String> bannerTitleList;
    /**
     * Maps a headline news id to its like flag as a string ("0" or "1"). Banner clicks read it and
     * Event rewrites it. It is created here so the single-image path can use it even though
     * initBannerData never ran; the multi-image path replaces it with a new map.
     */
    private Map<String, String> imageCycleIdThumbsMap = new HashMap<>();
    /**
     * Kept after the edu-news response so Event can find an item by id and rebuild its click
     * listener.
     */
    private List<MoreHotNewsBean.DataBean.ResultBean> resultEduHot;
    /**
     * Maps each edu-news item id to the row view made for it, letting Event reach that row again.
     */
    private Map<Integer, View> idSchoolItemInflateViewMap;
    /**
     * Headline items behind the multi-image banner. When there are 2 or 3 items, initBannerData
     * doubles the list in place, so banner positions index into the doubled list.
     */
    private List<NewsListBean> contentList;

    @Override
    protected View onCompFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens here rather than in onCreate. The isRegistered guard keeps a second
        // view creation from registering the same subscriber twice, which EventBus rejects.
        inflate = inflater.inflate(R.layout.fragment_t3, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Besides finding views, this call chain sends all four network requests, so the fragment
        // needs the view inflated before any response can arrive.
        initViews(inflate);

        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCompFragmentCreateView, so events are no longer
        // delivered to this fragment once it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected boolean hindTitle() {
        return true;
    }

    @Override
    protected String offerFragmentTitle() {
        return "教务";
    }

    private void initViews(View inflate) {
        // The loading view is hidden only by a successful edu-news response; the other three
        // requests leave it as it is.
        ll_loading = inflate.findViewById(R.id.fragment_t3_ll_loading);
        initIcomMap();
        //主功能
        ll_home_menu_con = inflate.findViewById(R.id.fragment_t3_ll_home_menu_con);
        //轮播图
        banner_cycle_view = inflate.findViewById(R.id.fragment_t3_banner_cycle_view);
        //今日课程
        initTodaySubjectView(inflate);

    }

    /*****************************************    今  日  课  程  ********************************************************/
    private void initTodaySubjectView(View inflate) {
        today_subject_tv_date = inflate.findViewById(R.id.fragment_t3_today_subject_tv_date);
        today_subject_tv_zhouji2 = inflate.findViewById(R.id.fragment_t3_today_subject_tv_zhouji2);
        today_subject_tv_week = inflate.findViewById(R.id.fragment_t3_today_subject_tv_week);
        tv_look_subject = inflate.findViewById(R.id.fragment_t3_today_subject_tv_look_subject);
        today_subject_ll_item_container = inflate.findViewById(R.id.fragment_t3_today_subject_ll_item_container);

        initData();
    }

    private void initData() {
        // The four requests are started here in this order, but each one is asynchronous, so a
        // section may be filled before one whose request was sent earlier.
        initHeadNewsData("headNews");

        int usertype = mMainActivity.instanceLonginAccount.usertype;
        initHomeMenuData();
        initTodaySubjectData();
        initEduHotData();

    }

    private void initEduHotData() {
        // The same progress dialog instance is shared by every request in this fragment and is
        // created the first time any of them needs it.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(mMainActivity, false, null);
        }
        Map<String, Object> params = new HashMap<>();

        // An empty userid causes the account to be reloaded before token and userId are read
        // below, so the parameters use the reloaded values.
        if (TextUtils.isEmpty(mMainActivity.instanceLonginAccount.userid)) {
            mMainActivity.anewInstanceLonginAccountData();
        }
        //1.传递 字符串参数
        params.put("token", mMainActivity.instanceLonginAccount.token);
        //2.传递 字符串参数
        params.put("userId", mMainActivity.instanceLonginAccount.userid);
        //3.传递 字符串参数
        params.put("pageNo", "1");
        //4.传递 字符串参数
        params.put("pageSize", "3");
        // Asks for the first page of "eduNews" with a page size of 3, which is the source of the
        // short list under the school-news header.
        params.put("type", "eduNews");

        new PostOkHttpClient("cmsContent/newsList.jhtml", params, new GetOkHttpCallback(mMainActivity, customProgressDialog) {

            @Override
            protected void onGetResponseSuccess(String responseStr) {
                Log.d("banc", "校园界面-edu-返回数据" + responseStr);
                // Hiding the loading view comes first, so it disappears even when the result list
                // turns out to be empty.
                ll_loading.setVisibility(View.GONE);
                Gson gson = new Gson();
                MoreHotNewsBean moreHotNewsBean = gson.fromJson(responseStr, MoreHotNewsBean.class);
                Log.d("banc", "onGetResponseSuccess: moreHotNewsBean " + moreHotNewsBean.toString());
                MoreHotNewsBean.DataBean data = moreHotNewsBean.data;
                // The list is kept in a field so that a later like event can be matched against
                // it; rows are built only when it holds at least one item.
                resultEduHot = data.result;
                if (null != resultEduHot && resultEduHot.size() > 0) {
                    initEduHotView(resultEduHot);
                }
            }
        });
    }

    /**
     * Adds one row per item to the news container. The id-to-view map is recreated on each call,
     * so only rows from the latest call can be reached by Event.
     */
    private void initEduHotView(List<MoreHotNewsBean.DataBean.ResultBean> result) {
        LinearLayout ll_school_news_con = inflate.findViewById(R.id.fragment_t3_ll_school_news_con);
        TextView tv_more_news = inflate.findViewById(R.id.fragment_t3_tv_more_news);
        tv_more_news.setOnClickListener(this);

        idSchoolItemInflateViewMap = new HashMap<>();
        for (int i = 0; i < result.size(); i++) {
            MoreHotNewsBean.DataBean.ResultBean newsListBean = result.get(i);
            // Only the final index passes true, so with three items only the row for i = 2 loses
            // its divider line.
            View itemInflateView = creatSchoolItemInflateView(newsListBean, (i == (result.size() - 1)));
            ll_school_news_con.addView(itemInflateView);
        }
    }

    private View creatSchoolItemInflateView(MoreHotNewsBean.DataBean.ResultBean newsListBean, boolean isLast) {
        // Inflated with no parent, the row gets no layout params from the container until addView
        // attaches it.
        View itemView = LayoutInflater.from(mMainActivity).inflate(R.layout.item_ll_news_t3_holder_news_item, null);
        itemView.setBackgroundDrawable(mMainActivity.getResources().getDrawable(R.drawable.select_color_list_item));
        TextView tv_content_des = itemView.findViewById(R.id.item_ll_news_t3_tv_content_des);
        ImageView item_ll_news_t3_holder_news_item_icon = itemView.findViewById(R.id.item_ll_news_t3_iv_content_icon);
        TextView item_ll_news_t3_holder_news_item_fenge = itemView.findViewById(R.id.item_ll_news_t3_tv_halving_line);

        String imgPath = newsListBean.imgPath;
        // Picasso rejects an empty path, so a non-empty placeholder is passed instead; loading it
        // fails and the banner_error drawable is shown.
        if (TextUtils.isEmpty(imgPath)) {
            imgPath = "imgPath";
        }
        // Hiding the divider on the last row keeps a line from showing under the end of the list.
        if (isLast) {
            item_ll_news_t3_holder_news_item_fenge.setVisibility(View.GONE);
        }
        tv_content_des.setText(newsListBean.name);
        Picasso.with(mMainActivity).load(imgPath).error(R.mipmap.banner_error).into(item_ll_news_t3_holder_news_item_icon);

        //这里的 赞是 int型，要转成boolean类型
        boolean booleanIsThumbs = !"0".equals(newsListBean.isThumbs);

        // The listener sends eventReceiverFragmentT3List, so a like changed on the opened page
        // comes back through the list branch of Event.
        itemView.setOnClickListener(clickNewsContent(newsListBean.content, String.valueOf(newsListBean.id),
                newsListBean.name, String.valueOf(newsListBean.commentCount), booleanIsThumbs));

        // If two items share an id, the later row replaces the earlier one here, and only that
        // later row is updated by Event.
        idSchoolItemInflateViewMap.put(newsListBean.id, itemView);
        return itemView;
    }

    /**
     * Requests one page of a news group of the given type and passes the parsed groups to the view
     * builder chosen by that type. initData calls it only with "headNews", which leads to the
     * banner.
     */
    private void initHeadNewsData(String type) {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(mMainActivity, false, null);
        }
        Map<String, Object> params = new HashMap<>();

        if (TextUtils.isEmpty(mMainActivity.instanceLonginAccount.userid)) {
            mMainActivity.anewInstanceLonginAccountData();
        }
        //1.传递 字符串参数
        params.put("token", mMainActivity.instanceLonginAccount.token);
        //2.传递 字符串参数
        params.put("userId", mMainActivity.instanceLonginAccount.userid);
        //3.传递 字符串参数
        params.put("userType", String.valueOf(mMainActivity.instanceLonginAccount.usertype));
        //4.传递 字符串参数
        params.put("pageIndex", "1");
        params.put("pageSize", "1");
        params.put("type", type);

        for (String key : params.keySet()) {
            //不在日志中输出 token
            Log.d("banc", "initHeadNewsData: key " + key + " " + ("token".equals(key) ? "***" : params.get(key)));
        }
        // The response is expected to have the shape {data:{result:[...]}}; if either key is
        // missing, nothing is built and no error is raised.
        new PostOkHttpClient("cmsContent/groupList.jhtml", params, new GetOkHttpCallback(mMainActivity, customProgressDialog) {

            @Override
            protected void onGetResponseSuccess(String responseStr) {
                try {

                    Log.d("banc", "------返回数据-----" + responseStr);
                    //json数据解析
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("result")) {
                            JSONArray result = data.getJSONArray("result");
                            NewsJSONParse newsJSONParse = new NewsJSONParse();
                            List<NewsBean> newsBeans = newsJSONParse.parseJSONObjectToBean(result);
                            if (null != newsBeans && newsBeans.size() > 0) {
                                // "headNews" fills the banner, while "news" or "teacherNews" fill
                                // the news list; any other type is parsed but not displayed.
                                if ("headNews".equals(type)) {
                                    initBannerData(newsBeans);
                                } else if ("news".equals(type) || "teacherNews".equals(type)) {
                                    initSchoolNewsView(newsBeans);
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the banner or list stays as it was
                    // before the request.
                    e.printStackTrace();
                    Log.d("banc", TAGFRAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        });
    }

    //初始化banner控件数据
    BannerCycleView.ImageCycleViewListener imageCycleViewListener = new BannerCycleView.ImageCycleViewListener() {
        //进行点击事件的回调
        @Override
        public void onImageClick(int position) {
            // The position indexes contentList, which after initBannerData has the same length and
            // order as webViewUrlList and bannerUrlList.
            NewsListBean newsListBean = contentList.get(position);
            String newsId = newsListBean.id;
            String isThumbs = imageCycleIdThumbsMap.get(newsId);
            Log.d("banc", "onImageClick: id " + newsId + " isThumbs " + isThumbs);
            //0未赞 1已赞
            boolean booleanIsThumbs = !"0".equals(isThumbs) && "1".equals(isThumbs);
            // Passing eventReceiverFragmentT3Titlt sends a like change from this page to the
            // branch of Event that updates imageCycleIdThumbsMap.
            SimpleWebViewActivity.startSimpleWebViewActivity(mMainActivity, "新闻详情",
                    webViewUrlList.get(position), newsListBean.id,
                    newsListBean.name, newsListBean.commentCount, booleanIsThumbs,
                    ConstantUrl.getInstance().eventReceiverFragmentT3Titlt);
        }
    };

    /**
     * Shows the single headline as one static image instead of the sliding banner; only the first
     * item of the first group is used.
     */
    private void initOneBannerView(List<NewsBean> newsBeans) {
        banner_cycle_view.setVisibility(View.GONE);
        ImageView iv_banner_one = inflate.findViewById(R.id.fragment_t3_iv_banner_one);
        iv_banner_one.setVisibility(View.VISIBLE);
        if (null != newsBeans && newsBeans.size() > 0) {
            //获取到的就是头条类型新闻
            List<NewsListBean> contentList = newsBeans.get(0).contentList;
            if (null != contentList && contentList.size() > 0) {
                NewsListBean newsListBean = contentList.get(0);
                // The like flag is recorded before the image loads, so Event can update it even
                // while loading is still in progress.
                imageCycleIdThumbsMap.put(newsListBean.id, newsListBean.isThumbs);
                //头像不为空  丢给iview
                if (StringUtils.isNotEmptyString(newsListBean.imgPath) && !newsListBean.imgPath.equals("null")) {
                    // The click listener is attached only when Picasso reports success, so a
                    // missing, "null" or failed image leaves the picture untappable.
                    Picasso.with(mMainActivity).load(newsListBean.imgPath).into(iv_banner_one, new Callback() {
                        @Override
                        public void onSuccess() {
                            iv_banner_one.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The map is read at click time, so a flag updated by Event is
                                    // used on the next tap. A missing entry counts as liked here,
                                    // unlike in the multi-image listener.
                                    boolean booleanIsThumbs = !"0".equals(imageCycleIdThumbsMap.get(newsListBean.id));
                                    SimpleWebViewActivity.startSimpleWebViewActivity(mMainActivity, "新闻详情",
                                            newsListBean.content, newsListBean.id,
                                            newsListBean.name, newsListBean.commentCount, booleanIsThumbs,
                                            ConstantUrl.getInstance().eventReceiverFragmentT3Titlt);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }
        }

    }


    //初始化 新闻内容
    private void initSchoolNewsView(List<NewsBean> newsBeans) {
        // Builds the same rows as creatSchoolItemInflateView but from NewsListBean. These rows are
        // not put into idSchoolItemInflateViewMap, so like events do not rebind them.
        LinearLayout ll_school_news_con = inflate.findViewById(R.id.fragment_t3_ll_school_news_con);
        TextView tv_more_news = inflate.findViewById(R.id.fragment_t3_tv_more_news);
        tv_more_news.setOnClickListener(this);
        //只有一个情况 就是 新闻
        List<NewsListBean> contentList = newsBeans.get(0).contentList;
        Log.d("banc", "initSchoolNewsView: contentList.size() " + contentList.size());

        for (int j = 0; j < contentList.size(); j++) {
            NewsListBean newsListBean = contentList.get(j);
            Log.d("banc", "initSchoolNewsView: contentList newsListBean " + newsListBean.toString());

            String imgPath = newsListBean.imgPath;
            if (TextUtils.isEmpty(imgPath)) {
                imgPath = "imgPath";
            }
            //动态加载一个item布局封装起来就好
            View itemView = LayoutInflater.from(mMainActivity).inflate(R.layout.item_ll_news_t3_holder_news_item, null);
            itemView.setBackgroundDrawable(mMainActivity.getResources().getDrawable(R.drawable.select_color_list_item));
            TextView tv_content_des = itemView.findViewById(R.id.item_ll_news_t3_tv_content_des);
            ImageView item_ll_news_t3_holder_news_item_icon = itemView.findViewById(R.id.item_ll_news_t3_iv_content_icon);
            TextView item_ll_news_t3_holder_news_item_fenge = itemView.findViewById(R.id.item_ll_news_t3_tv_halving_line);
            if (j == (contentList.size() - 1)) {
                item_ll_news_t3_holder_news_item_fenge.setVisibility(View.GONE);
            }
            tv_content_des.setText(newsListBean.name);

            Picasso.with(mMainActivity).load(imgPath).error(R.mipmap.banner_error).into(item_ll_news_t3_holder_news_item_icon);

            // Any value except "0" counts as liked, the same rule used for edu-news rows.
            boolean booleanIsThumbs = !"0".equals(newsListBean.isThumbs);
            itemView.setOnClickListener(clickNewsContent(newsListBean.content, newsListBean.id, newsListBean.name,
                    newsListBean.commentCount, booleanIsThumbs));
            ll_school_news_con.addView(itemView);

        }
    }

    /**
     * The listener captures its arguments when it is created, so a changed like state needs a new
     * listener; Event does this by calling this method again.
     */
    private View.OnClickListener clickNewsContent(final String content, final String id, final String name
            , final String commentCount, final boolean isThumbs) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleWebViewActivity.startSimpleWebViewActivity(mMainActivity, "新闻详情", content, id,
                        name, commentCount, isThumbs, ConstantUrl.getInstance().eventReceiverFragmentT3List);
            }
        };
    }

    /*****************************************    主  功  能  ********************************************************/
    //初始化主功能数据
    private void initHomeMenuData() {
        // Loads the feature shortcuts for the current user code and type; the response's "data"
        // array becomes the shortcut row.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(mMainActivity, false, null);
        }
        Map<String, Object> params = new HashMap<>();

        //1.传递 字符串参数
        params.put("userCode", String.valueOf(mMainActivity.instanceLonginAccount.usercode));
        //2.传递 字符串参数
        params.put("userType", String.valueOf(mMainActivity.instanceLonginAccount.usertype));
        //3.传递 字符串参数
        params.put("token", mMainActivity.instanceLonginAccount.token);

        new PostOkHttpClient("appLication/getHomeMenu.jhtml", params, new GetOkHttpCallback(mMainActivity, customProgressDialog) {

            @Override
            protected void onGetResponseSuccess(String responseStr) {
                try {
                    Log.d("banc", "校园界面--home返回数据" + responseStr);
                    //json数据解析
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (jsonObject.has("data")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Each array element becomes one bean, and any key missing from an element
                        // leaves that field at its default.
                        List<SchoolListBean> schoolList = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            SchoolListBean schoolListBean = new SchoolListBean();
                            JSONObject menuItemJson = data.getJSONObject(i);
                            if (menuItemJson.has("icon")) {
                                schoolListBean.icon = menuItemJson.getString("icon");
                            }
                            if (menuItemJson.has("nativehead")) {
                                schoolListBean.nativehead = menuItemJson.getString("nativehead");
                            }
                            if (menuItemJson.has("pid")) {
                                schoolListBean.pid = menuItemJson.getString("pid");
                            }
                            if (menuItemJson.has("title")) {
                                schoolListBean.title = menuItemJson.getString("title");
                            }
                            if (menuItemJson.has("url")) {
                                schoolListBean.url = menuItemJson.getString("url");
                            }
                            if (menuItemJson.has("needParam")) {
                                schoolListBean.needParam = menuItemJson.getString("needParam");
                            }
                            schoolList.add(schoolListBean);
                        }
                        // An empty "data" array adds no row, so the notification check scheduled
                        // in initHomeMenuView does not run either.
                        if (schoolList.size() > 0) {
                            initHomeMenuView(schoolList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("banc", TAGFRAG + "initHomeMenuData--onGetResponseSuccess: " + e.toString());
                }
            }
        });
    }

    /**
     * Maps a shortcut identifier to a local icon resource; HashMap keeps only the last value put
     * for a key.
     */
    private void initIcomMap() {
        iconMap = new HashMap<>();
        //成绩
        iconMap.put("score", R.mipmap.icon_little_performance);
        //考试安排
        iconMap.put("examination", R.mipmap.icon_little_exam);
        //课表
        iconMap.put("schedule", R.mipmap.icon_little_class_schedule);
        //通知
        iconMap.put("notification", R.mipmap.icon_little_class_switching);
        //图书馆
        iconMap.put("library", R.mipmap.icon_little_library);
        //阳光校园
        iconMap.put("yangguang", R.mipmap.icon_little_yangguang);
        //失物招领
        iconMap.put("lost", R.mipmap.icon_little_lost_property);
        //维修申报
        iconMap.put("fixSystem", R.mipmap.icon_little_yangguang);
        iconMap.put("yangguang", R.mipmap.icon_little_maintain);
        //食堂
        iconMap.put("caika", R.mipmap.icon_little_pup);
        //意见反馈
        iconMap.put("feedback", R.mipmap.icon_little_feedback);
        //校园新闻
        iconMap.put("news", R.mipmap.icon_little_news);
        //兼职
        iconMap.put("jz", R.mipmap.icon_little_part_job);

    }

    /**
     * Fills one row of four fixed slots from the start of the list. With 2 entries only t1/iv1 and
     * t2/iv2 are set, and any entries after the fourth are ignored.
     */
    private void initHomeMenuView(List<SchoolListBean> schoolList) {
        View menuRowView = LayoutInflater.from(mMainActivity).inflate(R.layout.ll_school_item_one_line, null);
        TextView t1 = menuRowView.findViewById(R.id.ll_school_item_one_line_tv_t1);
        TextView t2 = menuRowView.findViewById(R.id.ll_school_item_one_line_tv_t2);
        TextView t3 = menuRowView.findViewById(R.id.ll_school_item_one_line_tv_t3);
        TextView t4 = menuRowView.findViewById(R.id.ll_school_item_one_line_tv_t4);

        ImageView iv1 = menuRowView.findViewById(R.id.ll_school_item_one_line_iv_t1);
        ImageView iv2 = menuRowView.findViewById(R.id.ll_school_item_one_line_iv_t2);
        ImageView iv3 = menuRowView.findViewById(R.id.ll_school_item_one_line_iv_t3);
        ImageView iv4 = menuRowView.findViewById(R.id.ll_school_item_one_line_iv_t4);

        if (null != schoolList && schoolList.size() > 0) {
            textSetTextAndDrawableTop(t1, iv1, schoolList.get(0).title,
                    schoolList.get(0).url, schoolList.get(0).nativehead, schoolList.get(0).icon, schoolList.get(0).needParam);
            if (schoolList.size() > 1) {
                textSetTextAndDrawableTop(t2, iv2, schoolList.get(1).title,
                        schoolList.get(1).url, schoolList.get(1).nativehead, schoolList.get(1).icon, schoolList.get(1).needParam);

            }
            if (schoolList.size() > 2) {
                textSetTextAndDrawableTop(t3, iv3, schoolList.get(2).title,
                        schoolList.get(2).url, schoolList.get(2).nativehead, schoolList.get(2).icon, schoolList.get(2).needParam);
            }
            if (schoolList.size() > 3) {
                textSetTextAndDrawableTop(t4, iv4, schoolList.get(3).title,
                        schoolList.get(3).url, schoolList.get(3).nativehead, schoolList.get(3).icon, schoolList.get(3).needParam);
            }
        }

        // Each successful menu response appends another row, since the container is not cleared
        // first.
        ll_home_menu_con.addView(menuRowView);

        // The notification check runs 300 ms after the row is added, so the dialog appears after
        // the menu is in place and not during layout.
        ll_home_menu_con.postDelayed(new Runnable() {
            @Override
            public void run() {

                checkoutNotificationManagerCompat();

            }
        }, 300);
    }

    /**
     * Sets the slot's label and background, wires both the label and the icon to the same target,
     * and loads the remote icon.
     */
    private void textSetTextAndDrawableTop(final TextView textView, ImageView iv, String title, final
    String url, final String nativehead, String icon, final String needParam) {
        textView.setText(title);
        // getResources is only called while the fragment is attached, because this can run from a
        // network callback after the fragment has been detached.
        if (isAdded()) {
            textView.setBackgroundDrawable(mMainActivity.getResources().getDrawable(R.drawable.select_color_list_item));
        }
        // A slot with an empty title gets no click listeners, so an unnamed entry shows its icon
        // but does nothing when tapped.
        if (!TextUtils.isEmpty(title)) {

            textView.setOnClickListener(clickTextViewItem(url, nativehead, title, needParam));
            iv.setOnClickListener(clickTextViewItem(url, nativehead, title, needParam));
        }

        Log.d("banc", "textSetTextAndDrawableTop: icon 3333333333 " + icon);
        if (TextUtils.isEmpty(icon)) {
            icon = "icon";
        }
        Picasso.with(mMainActivity).load(icon).placeholder(R.mipmap.icon_little_bg).error(R.mipmap.icon_little_bg).into(iv);
    }

    /**
     * Returns a fresh listener carrying the slot's target, used for both the label and the icon.
     */
    private View.OnClickListener clickTextViewItem(final String url, final String nativehead, final String title, final String needParam) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("点击---------", "??" + needParam);
                // "0" opens the no-title web view with an empty title and "1" opens the titled one
                // with the slot's title; any other value, including null, ignores the tap.
                if ("0".equals(nativehead)) {
                    //webView
                    CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(mMainActivity, "", url, needParam);
                } else if ("1".equals(nativehead)) {
                    //native
                    CleverWebViewActivity.startCleverWebViewActivity(mMainActivity, title, url, needParam);
                }
            }
        };
    }

    /*****************************************    今  日  课  程  ********************************************************/
    private void initTodaySubjectData() {
        // Loads today's classes along with the date, weekday and week number, and adds one row per
        // class.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(mMainActivity, false, null);
        }
        Map<String, Object> params = new HashMap<>();

        //1.传递 字符串参数
        params.put("userCode", String.valueOf(mMainActivity.instanceLonginAccount.usercode));
        //2.传递 字符串参数
        params.put("userType", String.valueOf(mMainActivity.instanceLonginAccount.usertype));
        //3.传递 字符串参数
        params.put("token", mMainActivity.instanceLonginAccount.token);

        new PostOkHttpClient("appLication/getTodaySubject.jhtml", params, new GetOkHttpCallback(mMainActivity, customProgressDialog) {

            @Override
            protected void onGetResponseSuccess(String responseStr) {
                try {
                    Log.d("banc", "校园界面——today——返回数据" + responseStr);
                    //json数据解析
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        //1.date
                        if (data.has("date")) {
                            String date = data.getString("date");
                            today_subject_tv_date.setText(date);
                        }
                        //2.zhouji2
                        if (data.has("zhouji2")) {
                            String zhouji2 = data.getString("zhouji2");
                            today_subject_tv_zhouji2.setText(zhouji2);
                        }
                        //3.week
                        if (data.has("week")) {
                            String week = data.getString("week");
                            // A week value of "5" is shown as "第5周".
                            today_subject_tv_week.setText("第" + week + "周");
                        }
                        // The "look subject" text becomes tappable only when the response includes
                        // a URL, so onClick never runs with lookSubjectUrl unset.
                        if (data.has("url")) {
                            lookSubjectUrl = data.getString("url");
                            tv_look_subject.setOnClickListener(FragmentT3.this);
                        }
                        if (data.has("subject")) {
                            JSONArray subject = data.getJSONArray("subject");
                            // An empty "subject" array shows the empty-state view instead of any
                            // class rows.
                            if (null == subject || subject.length() == 0) {
                                View empty = inflate.findViewById(R.id.fragment_t3_today_subject_ll_empty);
                                empty.setVisibility(View.VISIBLE);
                            } else {
                                List<TodaySubjectBean> todaySubjectBeans = new ArrayList<>();
                                TodaySubjectJSONParse todaySubjectJSONParse = new TodaySubjectJSONParse();
                                for (int i = 0; i < subject.length(); i++) {
                                    JSONObject subjectJsonObject = subject.getJSONObject(i);
                                    TodaySubjectBean todaySubjectBean = todaySubjectJSONParse.parseJSONObjectToBean(subjectJsonObject);
                                    // This local inflate hides the fragment's inflate field for
                                    // the rest of the loop body, so lookups below search only the
                                    // new row.
                                    View inflate = LinearLayout.inflate(mMainActivity, R.layout.ll_today_subject_item, null);
                                    //设置 + bean 都 对应的 item  设置好对应的数值
                                    TextView today_subject_item_tv_begin_time = inflate.findViewById(R.id.today_subject_item_tv_begin_time);
                                    TextView today_subject_item_tv_subject_name = inflate.findViewById(R.id.today_subject_item_tv_subject_name);
                                    today_subject_item_tv_subject_name.setText(todaySubjectBean.subjectName);
                                    // Both values start at 0. If a parse fails, the catch leaves
                                    // the value unparsed at 0 and the label is still built from
                                    // what was parsed.
                                    int beginTime = 0;
                                    int longTime = 0;
                                    try {
                                        //课程节数  范围 "开始开始，结束结束"
                                        beginTime = Integer.parseInt(todaySubjectBean.beginTime);
                                        longTime = Integer.parseInt(todaySubjectBean.longTime);
                                    } catch (Exception e) {
                                        Log.d("banc", TAGFRAG + "onGetResponseSuccess: " + e.toString());
                                    }
                                    // The end period is begin + length - 1; for example beginTime
                                    // "3" and longTime "2" give 3 + 2 - 1 = 4, so the label reads
                                    // "3-4节".
                                    today_subject_item_tv_begin_time.setText(todaySubjectBean.beginTime.concat("-")
                                            .concat(String.valueOf((beginTime + longTime - 1))).concat("节"));

                                    //添加 item 项
                                    today_subject_ll_item_container.addView(inflate);
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("banc", TAGFRAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the schedule link and the "more news" text; the view id decides
        // which screen opens.
        switch (v.getId()) {
            case R.id.fragment_t3_today_subject_tv_look_subject:
                //查看课表
                CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(mMainActivity, "", lookSubjectUrl, "");
                break;
            case R.id.fragment_t3_tv_more_news:
                //更多校园资讯
                startActivity(new Intent(mMainActivity, MoreHotNewsActivity.class));
                break;
        }
    }

    //检查 并获取 通知权限
    private void checkoutNotificationManagerCompat() {
        Log.d("banc", "checkoutNotificationManagerCompat:  检查是否允许通知");
        //是否允许推送通知
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mMainActivity);
        // Nothing is counted or shown while notifications are enabled.
        boolean notificationEnabled = notificationManager.areNotificationsEnabled();//判断当前app是否开启通知
        if (!notificationEnabled) {
            //如果通知关闭，那么就进行询问，但是询问不通过10次，得再次询问
            int jpush_notification = (int) SPUtils.get(mMainActivity, SPUtils.JPUSH_NOTIFICATION, 0);
            // The prompt appears when the count is 0, 3 or a multiple of 10. Counts 0, 3, 10 and
            // 20 prompt, which are the 1st, 4th, 11th and 21st checks.
            if (0 == jpush_notification || 3 == jpush_notification || jpush_notification % 10 == 0) {
                showNotificationManagerDiolg();
            }
            // The count goes up on every check that finds notifications off, whether or not the
            // dialog was shown.
            SPUtils.put(mMainActivity, SPUtils.JPUSH_NOTIFICATION, (jpush_notification + 1));
        }
    }

    //跳转到系统设置中 进行 通知的开启
    private void showNotificationManagerDiolg() {
        // Shows a custom dialog offering to open notification settings; only its buttons can close
        // it.
        AlertDialog alertDialog = new AlertDialog.Builder(mMainActivity).create();
        alertDialog.show();
        // With cancelable set to false, back and outside taps do not dismiss the dialog; the close
        // icon and both buttons call dismiss themselves.
        alertDialog.setCancelable(false);
        Window dialogWindow = alertDialog.getWindow();
        // The custom layout goes on the window after show(), because AlertDialog installs its own
        // content the first time it is shown and would otherwise replace this layout.
        dialogWindow.setContentView(R.layout.dialog_open_notification);

        ImageView open_notification_iv_close = dialogWindow.findViewById(R.id.open_notification_iv_close);
        TextView open_notification_tv_next_hollow = dialogWindow.findViewById(R.id.open_notification_tv_next_hollow);
        TextView open_notification_tv_next = dialogWindow.findViewById(R.id.open_notification_tv_next);

        // Shared by the close icon and the "not now" button; both only dismiss the dialog, without
        // opening settings.
        View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        };

        open_notification_iv_close.setOnClickListener(next);
        open_notification_tv_next_hollow.setOnClickListener(next);

        open_notification_tv_next_hollow.setText("偏不用");
        open_notification_tv_next.setText("去开启");
        open_notification_tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before settings open, so it is not left on screen when
                // the user comes back.
                alertDialog.dismiss();
                toSetting();
            }
        });
    }

    /**
     * Builds the settings intent for the running Android version; the fragment must be attached
     * because getActivity() is used.
     */
    private void toSetting() {
        Intent intent = new Intent();
        // From Android 8.0 the app's notification settings page takes the package through
        // EXTRA_APP_PACKAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android8.0 引导页面
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getActivity().getPackageName());
            intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        }

        startActivity(intent);
    }

    /********************************   赞 通 知  ***********************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(WebViewZanEvent webViewZanEvent) {
        //这个页面收到 WebViewZanEvent
        //更新赞
        Log.d("banc", "Event: webViewZanEvent " + webViewZanEvent.toString());
        // Runs on the main thread, since the subscription uses ThreadMode.MAIN, so the views can
        // be changed directly. The event's receiver field decides whether a list row or the banner
        // map is updated.
        String contentId = webViewZanEvent.contentId;
        boolean isThumbs = webViewZanEvent.isThumbs;
        // An event without a content id cannot be matched to anything, so it is dropped.
        if (TextUtils.isEmpty(contentId)) {
            return;
        }
        int eventReceiver = webViewZanEvent.eventReceiver;
        // List events are ignored until edu-news results exist, because there are no rows to
        // rebind before then.
        if (webViewZanEvent.eventReceiverFragmentT3List == eventReceiver) {
            if (null == resultEduHot || resultEduHot.size() == 0) {
                return;
            }

            for (int i = 0; i < resultEduHot.size(); i++) {
                MoreHotNewsBean.DataBean.ResultBean resultBean = resultEduHot.get(i);
                // Item ids are ints while the event id is a string, so the int is turned into a
                // string for the comparison.
                if (contentId.equals(String.valueOf(resultBean.id))) {
                    //重新 添加 点击监听 更新 赞
                    View view = idSchoolItemInflateViewMap.get(resultBean.id);
                    // The listener is replaced rather than changed, passing !isThumbs, so the
                    // row's next tap opens with the opposite of the state the event reported.
                    view.setOnClickListener(clickNewsContent(resultBean.content, String.valueOf(resultBean.id), resultBean.name,
                            String.valueOf(resultBean.commentCount), !isThumbs));
                    // Only the first item with a matching id is updated.
                    return;
                }
            }
        } else if (webViewZanEvent.eventReceiverFragmentT3Titlt == eventReceiver) {
            // The stored value is the opposite of the event's isThumbs ("0" when true, "1" when
            // false), so the next banner or single-image click opens with the flipped state.
            imageCycleIdThumbsMap.put(contentId, isThumbs ? "0" : "1");
        }
    }

    /**
     * With more than one headline this fills the sliding banner; with one or none it falls back to
     * the single static image.
     */
    private void initBannerData(List<NewsBean> newsBeans) {
        //头条新闻  点击查看
        contentList = newsBeans.get(0).contentList;
        Log.d("banc", "-------长度----" + contentList.size());

        // Only the multi-image path resets the id-to-flag map and the three parallel lists; the
        // single-image path keeps the existing map.
        if (contentList.size() > 1) {
            imageCycleIdThumbsMap = new HashMap<>();
            bannerUrlList = new ArrayList<>();
            bannerTitleList = new ArrayList<>();
            webViewUrlList = new ArrayList<>();
            //这一步完善，每张imageView显示的图片
            //图片不多于3张时 数量扩大1倍
            if (contentList.size() <= 3) {
                // Two or three headlines are doubled in place, so 2 items become 4 positions and 3
                // become 6; contentList keeps the doubled list, which keeps click positions lined
                // up.
                contentList.addAll(contentList);
                // The "BannerCycleToMultiple" preference records 2 when the list was doubled and
                // -1 otherwise, before the banner is given its images.
                SPUtils.put(mMainActivity, "BannerCycleToMultiple", 2);
            } else {
                SPUtils.put(mMainActivity, "BannerCycleToMultiple", -1);
            }
            // A single pass adds exactly one entry to bannerUrlList and one to webViewUrlList per
            // item, which keeps the two lists in the same order. It also records each item's like
            // flag under its id.
            for (NewsListBean newsListBean : contentList) {
                Log.d("banc", "initBannerData: newsListBean.toString() " + newsListBean.toString());
                //头像不为空 丢给iview
                if (StringUtils.isNotEmptyString(newsListBean.imgPath) && !newsListBean.imgPath.equals("null")) {
                    bannerUrlList.add(newsListBean.imgPath);
                } else {
                    // 无图时传非空路径，显示错误图片，位置与 webViewUrlList、contentList 保持一致
                    bannerUrlList.add("imgPath");
                }
                //1.填充 web跳转url
                webViewUrlList.add(newsListBean.content);
                //赞
                imageCycleIdThumbsMap.put(newsListBean.id, newsListBean.isThumbs);
            }

            // Entries without an image get the error image, so banner positions line up with
            // webViewUrlList and contentList.
            if (null == bannerUrlList || bannerUrlList.size() == 0) {
                return;
            }
            // bannerTitleList is passed as created here; this loop adds no titles to it.
            banner_cycle_view.setImageResources(bannerUrlList, bannerTitleList, imageCycleViewListener);
        } else {
            //只有一个，不需要滑动
            initOneBannerView(newsBeans);
        }
    }

}
