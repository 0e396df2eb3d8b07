/*
 * Loads the user's grouped application entries from the server and builds a tab of titled
 * sections, each holding rows of up to four icon-and-label tiles. Creating the view inflates the
 * layout and starts a POST request. The success callback parses the JSON into two shared fields:
 * one maps a running index to a group title, the other maps that title to its entries. It then
 * calls initViews, which walks the index map in numeric order, looks each title up and passes the
 * entries to fillDataData, which cuts them into rows through cerctHorizontalViews. Each tile gets
 * a label, an icon and a click listener that opens a web page in one of two activities, chosen by
 * the entry's nativehead value.
 */
package dino.banch.ui.fragment.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.bean.SchoolListBean;
import dino.banch.ui.activity.CleverWebViewActivity;
import dino.banch.ui.activity.CleverWebViewNoTitleActivity;
import dino.banch.ui.fragment.base.BaseMainFragment;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.utils.HttpToHttpsUtil;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentT2 extends BaseMainFragment {

    private View inflate;
    /**
     * Keyed by group title. The TreeMap sorts by title, so display order has to come from
     * dataOrderMap. A title that appears again replaces the earlier list stored under it.
     */
    private TreeMap<String, List<SchoolListBean>> dataTreeMap;//存放数据的dataTreeMap 对象
    /**
     * Keys are "0", "1", ... as strings, in the order the groups arrived. A HashMap keeps no order
     * of its own, so initViews rebuilds the sequence by asking for String.valueOf(i). Both maps
     * stay null until the first response containing "data" is parsed.
     */
    private HashMap<String, String> dataOrderMap;//按顺序存放标题

    @Override
    protected String offerFragmentTitle() {
        // Tab title handed to BaseMainFragment.
        return "应用";
    }

    @Override
    protected View onCompFragmentCreateView(LayoutInflater inflater, ViewGroup container,
                                            Bundle savedInstanceState) {
        // inflate must be assigned before initData runs, because the request callback later calls
        // initViews, which looks up the section container inside this view.
        inflate = inflater.inflate(R.layout.fragment_t2, container, false);
        // The view is returned with no sections yet; they are added only when the response
        // arrives.
        initData();
        return inflate;
    }

    /**
     * Builds one section per recorded group. It returns early when no response has been parsed
     * yet, since both maps start out null.
     */
    private void initViews() {
        if (dataOrderMap == null || dataTreeMap == null) {
            return;
        }
        LinearLayout fragment_t2_ll_container = (LinearLayout) inflate.findViewById(R.id.fragment_t2_ll_container);
        Log.d("banc", "initViews: dataOrderMap.size() " + String.valueOf(dataOrderMap.size()));
        Log.d("banc", "initViews: dataTreeMap.size() " + String.valueOf(dataTreeMap.size()));
        // Iterating by index rather than over the map keeps the server's group order. With
        // dataOrderMap {"0"→"A", "1"→"C"}, section A is added before section C.
        for (int i = 0; i < dataOrderMap.size(); i++) {
            String orderKey = String.valueOf(i);
            String title = dataOrderMap.get(orderKey);
            // Inflated with no parent and attached later by addView, once its tiles are filled.
            LinearLayout ll_item = (LinearLayout) LayoutInflater.from(mMainActivity).inflate(R.layout
                    .fragment_t2_ll_item, null);
            TextView fragment_t2_ll_item_tv_title = (TextView) ll_item.findViewById(R.id
                    .fragment_t2_ll_item_tv_title);
            fragment_t2_ll_item_tv_title.setText(title);
            LinearLayout fragment_t2_ll_item_ll_con = (LinearLayout) ll_item.findViewById(R.id
                    .fragment_t2_ll_item_ll_con);
            if (dataTreeMap == null || dataTreeMap.size() <= 0) {
                continue;
            }
            for (String key : dataTreeMap.keySet()) {
            }
            for (String key : dataTreeMap.keySet()) {
                Log.d("banc", "initViews: keyTitle " + title + "  dataTreeMap  key  " + key + "  value " +
                        String.valueOf(dataTreeMap.get(key)));
            }
            // An empty title cannot be looked up, so that index is skipped.
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            // If one response holds the same title twice, both index entries point at the last
            // list stored under that title, so that list is shown in two sections.
            List<SchoolListBean> schoolListBeans = dataTreeMap.get(title);
            // A group with no entries is skipped entirely, so no header without tiles is added.
            if (schoolListBeans == null || schoolListBeans.size() <= 0) {
                Log.d("banc", "initViews: schoolListBeans==null schoolListBeans==null schoolListBeans==null ");
                continue;
            }
            fillDataData(fragment_t2_ll_item_ll_con, schoolListBeans);
            // The section is added to the container only after its rows are built.
            fragment_t2_ll_container.addView(ll_item);
        }

    }

    /**
     * Splits a group's entries into rows of up to four and appends each row to the section's inner
     * container, in list order.
     */
    private void fillDataData(LinearLayout fragment_t2_ll_item_ll_con, List<SchoolListBean> schoolListBeans) {
        if (schoolListBeans == null || schoolListBeans.size() == 0) {
            return;
        }
        for (int i = 0; i < schoolListBeans.size(); i++) {
        }
        // 每行最多四项，最多三行
        if (schoolListBeans.size() >= 1 && schoolListBeans.size() < 4) {
            LinearLayout ll_school_item_one_line1 = cerctHorizontalViews(schoolListBeans.subList(0, schoolListBeans
                    .size()));
            fragment_t2_ll_item_ll_con.addView(ll_school_item_one_line1);
        } else if (schoolListBeans.size() >= 4) {
            LinearLayout ll_school_item_one_line1 = cerctHorizontalViews(schoolListBeans.subList(0, 4));
            fragment_t2_ll_item_ll_con.addView(ll_school_item_one_line1);
        }
        // For 5 to 8 entries the second row takes everything from index 4 on. Larger lists take
        // exactly 4..7 here. An exact 8 matches the first condition, so the else branch only runs
        // above 8.
        if (schoolListBeans.size() > 4 && schoolListBeans.size() <= 8) {
            LinearLayout ll_school_item_one_line1 = cerctHorizontalViews(schoolListBeans.subList(4, schoolListBeans
                    .size()));
            fragment_t2_ll_item_ll_con.addView(ll_school_item_one_line1);
        } else if (schoolListBeans.size() >= 8) {
            // 4,5,6,7
            LinearLayout ll_school_item_one_line1 = cerctHorizontalViews(schoolListBeans.subList(4, 8));
            fragment_t2_ll_item_ll_con.addView(ll_school_item_one_line1);
        }
        // The third row takes whatever follows index 8, for lists of 9 to 12 entries.
        if (schoolListBeans.size() > 8 && schoolListBeans.size() <= 12) {
            LinearLayout ll_school_item_one_line1 = cerctHorizontalViews(schoolListBeans.subList(8, schoolListBeans
                    .size()));
            fragment_t2_ll_item_ll_con.addView(ll_school_item_one_line1);
        }
    }

    /**
     * 固定一行的对象
     */
    private LinearLayout cerctHorizontalViews(List<SchoolListBean> schoolListBeans) {
        // Inflates a fresh four-slot row layout each call and fills the slots from the left with
        // the given entries. Only the first four entries are ever read.
        LinearLayout ll_school_item_one_line = (LinearLayout) LayoutInflater.from(mMainActivity).inflate(R.layout
                .ll_school_item_one_line, null);
        TextView textView1 = (TextView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_tv_t1);
        TextView textView2 = (TextView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_tv_t2);
        TextView textView3 = (TextView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_tv_t3);
        TextView textView4 = (TextView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_tv_t4);
        ImageView iv_t1 = (ImageView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_iv_t1);
        ImageView iv_t2 = (ImageView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_iv_t2);
        ImageView iv_t3 = (ImageView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_iv_t3);
        ImageView iv_t4 = (ImageView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_iv_t4);
        // The nested checks fill slot n only when there are at least n entries. With 3 entries,
        // the fourth TextView and ImageView keep what the layout defines and get no listener or
        // icon.
        if (schoolListBeans.size() >= 1) {
            SchoolListBean schoolListBean1 = schoolListBeans.get(0);
            textSetTextAndDrawableTop(textView1, iv_t1, schoolListBean1.subtitle, schoolListBean1.url,
                    schoolListBean1.nativehead, schoolListBean1.icon, schoolListBean1.needParam);
            if (schoolListBeans.size() >= 2) {
                SchoolListBean schoolListBean2 = schoolListBeans.get(1);
                textSetTextAndDrawableTop(textView2, iv_t2, schoolListBean2.subtitle, schoolListBean2.url,
                        schoolListBean2.nativehead, schoolListBean2.icon, schoolListBean2.needParam);
                if (schoolListBeans.size() >= 3) {
                    SchoolListBean schoolListBean3 = schoolListBeans.get(2);
                    textSetTextAndDrawableTop(textView3, iv_t3, schoolListBean3.subtitle, schoolListBean3.url,
                            schoolListBean3.nativehead, schoolListBean3.icon, schoolListBean3.needParam);
                    if (schoolListBeans.size() >= 4) {
                        SchoolListBean schoolListBean4 = schoolListBeans.get(3);
                        textSetTextAndDrawableTop(textView4, iv_t4, schoolListBean4.subtitle, schoolListBean4.url,
                                schoolListBean4.nativehead, schoolListBean4.icon, schoolListBean4.needParam);
                    }
                }

            }
        }
        // Returned unattached; the caller adds it to the section.
        return ll_school_item_one_line;
    }

    private void fillData(LinearLayout fragment_t2_ll_item_ll_con, List<SchoolListBean> schoolListBeans) {
        if (schoolListBeans == null || schoolListBeans.size() == 0) {
            return;
        }
        int k = schoolListBeans.size() / 4;
        if (schoolListBeans.size() % 4 != 0) {
            k += 1;
        }
        for (int i = 0; i < k; i++) {//每次循环生成一行，最多四项
            LinearLayout ll_school_item_one_line = (LinearLayout) LayoutInflater.from(mMainActivity).inflate(R.layout
                    .ll_school_item_one_line, null);
            TextView textView1 = (TextView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_tv_t1);
            TextView textView2 = (TextView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_tv_t2);
            TextView textView3 = (TextView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_tv_t3);
            TextView textView4 = (TextView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_tv_t4);
            ImageView iv_t1 = (ImageView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_iv_t1);
            ImageView iv_t2 = (ImageView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_iv_t2);
            ImageView iv_t3 = (ImageView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_iv_t3);
            ImageView iv_t4 = (ImageView) ll_school_item_one_line.findViewById(R.id.ll_school_item_one_line_iv_t4);
            if (i == 0) {
                if (schoolListBeans.size() >= 1) {
                    textSetTextAndDrawableTop(textView1, iv_t1, schoolListBeans.get(i * 4).subtitle, schoolListBeans
                                    .get(i * 4).url, schoolListBeans.get(i * 4).nativehead

                            , schoolListBeans.get(i * 4).icon, schoolListBeans.get(i * 4).needParam);
                    if (schoolListBeans.size() >= 2) {
                        textSetTextAndDrawableTop(textView2, iv_t2, schoolListBeans.get(i * 4 + 1).subtitle,
                                schoolListBeans.get(i * 4 + 1).url, schoolListBeans.get(i * 4 + 1).nativehead,
                                schoolListBeans.get(i * 4 + 1).icon, schoolListBeans.get(i * 4 + 1).needParam);

                        if (schoolListBeans.size() >= 3) {
                            textSetTextAndDrawableTop(textView3, iv_t3, schoolListBeans.get(i * 4 + 2).subtitle,
                                    schoolListBeans.get(i * 4 + 2).url, schoolListBeans.get(i * 4 + 2).nativehead,
                                    schoolListBeans.get(i * 4 + 2).icon, schoolListBeans.get(i * 4 + 2).needParam);

                            if (schoolListBeans.size() >= 4) {
                                textSetTextAndDrawableTop(textView4, iv_t4, schoolListBeans.get(i * 4 + 3).subtitle,
                                        schoolListBeans.get(i * 4 + 3).url, schoolListBeans.get(i * 4 + 3).nativehead,
                                        schoolListBeans.get(i * 4 + 3).icon, schoolListBeans.get(i * 4 + 3)
                                                .needParam);
                            }
                        }

                    }
                }


            } else if (i >= 1) {
                LinearLayout ll_school_item_one_line2 = (LinearLayout) LayoutInflater.from(mMainActivity).inflate
                        (R.layout.ll_school_item_one_line, null);

                if (i != k - 1) {
                    textSetTextAndDrawableTop(textView1, iv_t1, schoolListBeans.get(i * 4).subtitle, schoolListBeans
                                    .get(i * 4).url, schoolListBeans.get(i * 4).nativehead

                            , schoolListBeans.get(i * 4).icon, schoolListBeans.get(i * 4).needParam);
                    textSetTextAndDrawableTop(textView2, iv_t2, schoolListBeans.get(i * 4 + 1).subtitle,
                            schoolListBeans.get(i * 4 + 1).url, schoolListBeans.get(i * 4 + 1).nativehead,
                            schoolListBeans.get(i * 4 + 1).icon, schoolListBeans.get(i * 4 + 1).needParam);

                    textSetTextAndDrawableTop(textView3, iv_t3, schoolListBeans.get(i * 4 + 2).subtitle,
                            schoolListBeans.get(i * 4 + 2).url, schoolListBeans.get(i * 4 + 2).nativehead,
                            schoolListBeans.get(i * 4 + 2).icon, schoolListBeans.get(i * 4 + 2).needParam);

                    textSetTextAndDrawableTop(textView4, iv_t4, schoolListBeans.get(i * 4 + 3).subtitle,
                            schoolListBeans.get(i * 4 + 3).url, schoolListBeans.get(i * 4 + 3).nativehead,
                            schoolListBeans.get(i * 4 + 3).icon, schoolListBeans.get(i * 4).needParam);
                }

                if (schoolListBeans.size() % 4 >= 1) {
                    textSetTextAndDrawableTop(textView1, iv_t1, schoolListBeans.get(i * 4).subtitle, schoolListBeans
                                    .get(i * 4).url, schoolListBeans.get(i * 4).nativehead

                            , schoolListBeans.get(i * 4).icon, schoolListBeans.get(i * 4).needParam);
                    if (schoolListBeans.size() % 4 >= 2) {
                        textSetTextAndDrawableTop(textView2, iv_t2, schoolListBeans.get(i * 4 + 1).subtitle,
                                schoolListBeans.get(i * 4 + 1).url, schoolListBeans.get(i * 4 + 1).nativehead,
                                schoolListBeans.get(i * 4 + 1).icon, schoolListBeans.get(i * 4 + 1).needParam);

                        if (schoolListBeans.size() % 4 >= 3) {
                            textSetTextAndDrawableTop(textView3, iv_t3, schoolListBeans.get(i * 4 + 2).subtitle,
                                    schoolListBeans.get(i * 4 + 2).url, schoolListBeans.get(i * 4 + 2).nativehead,
                                    schoolListBeans.get(i * 4 + 2).icon, schoolListBeans.get(i * 4 + 2).needParam);

                            if (schoolListBeans.size() % 4 >= 4) {
                                textSetTextAndDrawableTop(textView4, iv_t4, schoolListBeans.get(i * 4 + 3).subtitle,
                                        schoolListBeans.get(i * 4 + 3).url, schoolListBeans.get(i * 4 + 3).nativehead,
                                        schoolListBeans.get(i * 4 + 3).icon, schoolListBeans.get(i * 4 + 3)
                                                .needParam);
                            }
                        }

                    }
                }
            }
            fragment_t2_ll_item_ll_con.addView(ll_school_item_one_line);
        }
    }

    /**
     * 设置标题、点击事件，并把图标加载到ImageView
     */
    private void textSetTextAndDrawableTop(TextView tv, final ImageView imageView, String title, final String url,
                                           final String nativehead, String icon, final String needParam) {
        tv.setText(title);
        // Every filled slot gets the list-item selector background, whether or not it becomes
        // clickable.
        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_color_list_item));
        // An entry without a subtitle still shows its icon, but neither view gets a click
        // listener.
        if (!TextUtils.isEmpty(title)) {
            // The text and the icon lead to the same target; each gets its own listener instance,
            // built from the same values.
            tv.setOnClickListener(clickTextViewItem(url, nativehead, title, needParam));
            imageView.setOnClickListener(clickTextViewItem(url, nativehead, title, needParam));
        }
        // When the entry has no icon, a fixed literal is used instead of an empty string, because
        // Picasso rejects an empty path.
        String finalIcon = "icon";
        if (!TextUtils.isEmpty(icon)) {
            finalIcon = icon;
        }
        finalIcon = HttpToHttpsUtil.httpToHttps(finalIcon);
        // Picasso loads the image asynchronously into the ImageView. The same small background
        // image covers both the wait and a failed load.
        Picasso.with(mMainActivity)
                .load(finalIcon)
                .placeholder(R.mipmap.icon_little_bg)//加载过程中显示的图片
                .error(R.mipmap.icon_little_bg)//图片加载失败显示的图片
                .into(imageView);
    }

    /**
     * The returned listener captures the entry's values at build time, so later changes to the
     * bean do not affect it.
     */
    private View.OnClickListener clickTextViewItem(final String url, final String nativehead, final String title,
                                                   final String needParam) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" opens the page without a title bar and passes an empty title. "1" opens it
                // with the entry's subtitle as the title. Any other value, null included, makes
                // the click do nothing; calling equals on the constant tolerates a null
                // nativehead.
                if ("0".equals(nativehead)) {

                    CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(mMainActivity, "",
                            url, needParam);
                } else if ("1".equals(nativehead)) {

                    CleverWebViewActivity.startCleverWebViewActivity(mMainActivity, title, url, needParam);
                }
            }
        };
    }

    /**
     * Posts userId and token to the application-list endpoint. All parsing and view building
     * happen later, in the callback.
     */
    private void initData() {
        // The progress dialog is created once and reused by later calls. It is passed to the
        // callback together with the activity.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(mMainActivity, false, null);
        }
        Map<String, Object> dataPostKey_ValueHashMap = new HashMap<>();
        // When the cached user id is empty, anewInstanceLonginAccountData is called on the
        // activity before the id and token are read below.
        if (TextUtils.isEmpty(mMainActivity.instanceLonginAccount.userid)) {
            mMainActivity.anewInstanceLonginAccountData();
        }
        // String.valueOf turns a null id into the text "null" rather than throwing.
        dataPostKey_ValueHashMap.put("userId", String.valueOf(mMainActivity.instanceLonginAccount.userid));
        dataPostKey_ValueHashMap.put("token", mMainActivity.instanceLonginAccount.token);
        new PostOkHttpClient("appLication/list.jhtml", dataPostKey_ValueHashMap, new GetOkHttpCallback
                (mMainActivity, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String response) {
                try {
                    // A body that is not valid JSON throws here and jumps to the catch, leaving
                    // both maps as they were before this response.
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("banc", "应用界面返回数据" + response);
                    // Without a "data" key, the previous maps are kept (still null on a first
                    // load), and initViews draws from them.
                    if (jsonObject.has("data")) {

                        // The maps are replaced rather than cleared, and num starts again, so this
                        // response is numbered from "0" regardless of earlier loads.
                        dataTreeMap = new TreeMap<>();
                        dataOrderMap = new HashMap<>();
                        num = 0;

                        JSONArray data = jsonObject.getJSONArray("data");
                        // Declared outside the loop, title carries over: an item without "title"
                        // reuses the previous title. An item without "rows" (or with empty rows)
                        // has no list and is skipped.
                        String title = null;
                        List<SchoolListBean> schoolListBeans = null;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObjectArrayItem = data.getJSONObject(i);
                            // Reset for each item, so an item without rows does not inherit the
                            // previous item's list.
                            schoolListBeans = null;
                            if (jsonObjectArrayItem.has("title")) {
                                title = jsonObjectArrayItem.getString("title");
                            }
                            if (jsonObjectArrayItem.has("rows")) {
                                JSONArray rows = jsonObjectArrayItem.getJSONArray("rows");
                                if (rows != null && rows.length() != 0) {
                                    schoolListBeans = new ArrayList<>();
                                    // Each row object becomes one bean. A key missing from a row
                                    // leaves that field at the bean's default value.
                                    for (int j = 0; j < rows.length(); j++) {
                                        SchoolListBean schoolListBean = new SchoolListBean();
                                        JSONObject rowsJsonObject = rows.getJSONObject(j);
                                        if (rowsJsonObject.has("icon")) {
                                            schoolListBean.icon = rowsJsonObject.getString("icon");
                                        }
                                        if (rowsJsonObject.has("nativehead")) {
                                            schoolListBean.nativehead = rowsJsonObject.getString("nativehead");
                                        }
                                        if (rowsJsonObject.has("subtitle")) {
                                            schoolListBean.subtitle = rowsJsonObject.getString("subtitle");
                                        }
                                        if (rowsJsonObject.has("url")) {
                                            schoolListBean.url = rowsJsonObject.getString("url");
                                        }
                                        if (rowsJsonObject.has("needParam")) {
                                            schoolListBean.needParam = rowsJsonObject.getString("needParam");
                                        }

                                        schoolListBeans.add(schoolListBean);
                                    }
                                }
                            }
                            // A group is recorded only if it has a title and at least one entry,
                            // and num advances only then, so the index keys stay contiguous. For
                            // items A (rows), B (no rows) and C (rows), the result is "0"→A and
                            // "1"→C. This matters because initViews stops at dataOrderMap.size().
                            if (!TextUtils.isEmpty(title) && schoolListBeans != null && schoolListBeans.size() > 0) {
                                dataOrderMap.put(String.valueOf(num), title);
                                num++;
                                // Recorded in the same step as the index entry, so every recorded
                                // index has a list under its title.
                                dataTreeMap.put(title, schoolListBeans);
                                Log.d("banc", "onGetResponseSuccess: dataOrderMap  dataOrderMap 111 " + String
                                        .valueOf(num) + " val " + title);
                                Log.d("banc", "onGetResponseSuccess:  dataTreeMap  dataTreeMap 222 " + title + " val "
                                        + schoolListBeans.get(0));
                            }
                        }
                    }

                } catch (JSONException e) {
                    // If a malformed item stops parsing partway, the groups recorded before it
                    // stay in the new maps and are still shown.
                    e.printStackTrace();
                }
                // Called after a successful parse and after a caught JSON error alike. Its null
                // check covers the case where no maps were ever built.
                initViews();
            }
        });
    }

    /**
     * Next key for dataOrderMap; set back to 0 whenever a new response replaces dataOrderMap, so
     * every load numbers its groups from "0", as initViews reads them.
     */
    int num = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the group counter; each parsed response also starts it at "0" again.
        num = 0;
    }
}
