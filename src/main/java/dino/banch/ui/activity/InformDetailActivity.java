/*
 * Shows one notice. It reads the id and flags from the intent, posts to inForm/detail.jhtml, and
 * fills the text, time, image thumbnails and reply list from the returned data object. The base
 * setContentView calls initIntentData before initViews runs, so the intent fields are already set
 * when initViews decides whether to show the reply box. Image taps from both the thumbnails and
 * the reply holders go through one listener that opens BigPhotoActivity. Sending a reply posts to
 * inForm/reply.jhtml, hides the reply box and reloads the whole detail, which rebuilds the reply
 * adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.bean.ReplyRecordFormCommentBean;
import dino.banch.ui.adapter.rv.BaseLoadMoreClickItemAdapter;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.holder.ReplyRecordFormCommentHolder;
import dino.banch.ui.parse.ReplyRecordFormCommentJSONParse;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.utils.TimeUtils;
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
 * 通知详情: content, images and reply records; the sender sees who has not replied, a receiver
 * asked to reply can send a text reply.
 */
public class InformDetailActivity extends BaseNormalToolBarActivity implements View.OnClickListener {

    private String intentId;
    /**
     * intentIsReply and intentHfbs are only ever compared with "1", and intentUserCount is only
     * logged.
     */
    private String intentIsReply;
    private String intentHfbs;
    private String intentUserCount;
    private boolean isFromYourself;
    /**
     * Set only when the notice is the user's own and data has notReplyCount; it is passed as a
     * string to NotResponseActivity.
     */
    private int notReplyCount;

    private TextView tv_content;
    private TextView tv_time;
    private LinearLayout ll_iv_con;
    private TextView tv_not_reply;
    private RecyclerView recycler_view;
    private LinearLayout ll_reply_con;
    private EditText et_reply;

    /**
     * The push receiver passes its own Context, so NEW_TASK is added when it is not an Activity.
     */
    public static void startInformDetailActivity(Context context, String id, String isReply, String hfbs,
                                                 String userCount, boolean isFromYourself) {
        Intent intent = new Intent(context, InformDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isReply", isReply);
        intent.putExtra("hfbs", hfbs);
        intent.putExtra("userCount", userCount);
        intent.putExtra("isFromYourself", isFromYourself);
        if (!(context instanceof Activity)) {
            // Without this flag, starting an activity from a non-Activity Context throws at
            // startActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        intentId = intent.getStringExtra("id");
        intentIsReply = intent.getStringExtra("isReply");
        intentHfbs = intent.getStringExtra("hfbs");
        intentUserCount = intent.getStringExtra("userCount");
        // Defaults to false, so a caller that omits the extra is treated as a receiver.
        isFromYourself = intent.getBooleanExtra("isFromYourself", false);
    }

    @Override
    protected String offerActivityTitle() {
        return "通知详情";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the base override, which runs initIntentData before this method reaches
        // initViews.
        setContentView(R.layout.activity_inform_detail);
        initViews();
        netInformDetail();
    }

    private void initViews() {
        tv_content = (TextView) findViewById(R.id.inform_detail_tv_content);
        tv_time = (TextView) findViewById(R.id.inform_detail_tv_time);
        ll_iv_con = (LinearLayout) findViewById(R.id.inform_detail_ll_iv_con);
        tv_not_reply = (TextView) findViewById(R.id.inform_detail_tv_not_reply);
        recycler_view = (RecyclerView) findViewById(R.id.inform_detail_recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ll_reply_con = (LinearLayout) findViewById(R.id.inform_detail_ll_reply_con);
        et_reply = (EditText) findViewById(R.id.inform_detail_et_reply);
        Button btn_reply = (Button) findViewById(R.id.inform_detail_btn_reply);
        tv_not_reply.setOnClickListener(this);
        btn_reply.setOnClickListener(this);
        Log.d("banc", "initViews: id " + intentId + " isReply " + intentIsReply + " hfbs " + intentHfbs
                + " userCount " + intentUserCount + " isFromYourself " + isFromYourself);
        // 需要回复(hfbs "1")且还未回复的接收人才显示回复框
        if (!isFromYourself && "1".equals(intentHfbs) && !"1".equals(intentIsReply)) {
            ll_reply_con.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the notice and its reply records; the server marks it read for this user.
     */
    private void netInformDetail() {
        // One dialog is created lazily and reused by this request and by netReply.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        // Opened from a push the account may not be loaded yet
        if (TextUtils.isEmpty(instanceLonginAccount.userid)) {
            // Refills the shared account from the saved login JSON; if nothing was saved, token
            // and userId go out empty.
            anewInstanceLonginAccountData();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", instanceLonginAccount.token);
        params.put("userId", instanceLonginAccount.userid);
        params.put("id", intentId);
        new PostOkHttpClient("inForm/detail.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Every key is checked with has() first, so a missing field leaves that view
                    // unchanged instead of throwing.
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("content")) {
                            tv_content.setText(data.getString("content"));
                        }
                        if (data.has("createOn")) {
                            // createOn must be a decimal number string. A non-numeric value throws
                            // NumberFormatException, which the catch below handles, and the images
                            // and replies after it are then skipped.
                            tv_time.setText(TimeUtils.timeStampUtils(Long.parseLong(data.getString("createOn"))));
                        }
                        if (data.has("imgpath")) {
                            fillImages(data.getString("imgpath"));
                        }
                        // Only the sender gets here. For a receiver notReplyCount stays 0 and
                        // tv_not_reply is never made visible in this method.
                        if (isFromYourself && data.has("notReplyCount")) {
                            notReplyCount = data.getInt("notReplyCount");
                            tv_not_reply.setText("未回复 " + notReplyCount + " 人");
                            tv_not_reply.setVisibility(View.VISIBLE);
                        }
                        if (data.has("replyList")) {
                            JSONArray replyArray = data.getJSONArray("replyList");
                            List<ReplyRecordFormCommentBean> replyList = new ArrayList<>();
                            for (int i = 0; i < replyArray.length(); i++) {
                                // Each array element becomes one row, in server order.
                                replyList.add(new ReplyRecordFormCommentJSONParse().parseJSONObjectToBean(replyArray.getJSONObject(i)));
                            }
                            // A fresh adapter replaces the old one on every load, so the reload
                            // after a reply shows the full list again instead of appending to it.
                            recycler_view.setAdapter(new BaseLoadMoreClickItemAdapter<ReplyRecordFormCommentBean>(replyList, recycler_view) {
                                @Override
                                public BaseViewHolder getHolder(ViewGroup parent) {
                                    ReplyRecordFormCommentHolder holder = new ReplyRecordFormCommentHolder(
                                            InformDetailActivity.this, null, parent);
                                    // Reply images use the same full-screen listener as the notice
                                    // thumbnails.
                                    holder.setOnClickHolderImageListent(clickHolderImageListent);
                                    return holder;
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // The catch is for Exception rather than only JSONException, so a bad createOn
                    // is logged too.
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        });
    }

    /**
     * One thumbnail per comma-separated path; a tap opens the images full screen.
     */
    private void fillImages(String imgpath) {
        // Cleared first so that a reload does not stack a second set of thumbnails.
        ll_iv_con.removeAllViews();
        // org.json's getString returns the text "null" for a JSON null, so that case is treated
        // the same as having no images.
        if (TextUtils.isEmpty(imgpath) || "null".equals(imgpath)) {
            return;
        }
        // For example, "a.jpg,b.jpg" gives two thumbnails; tapping the second passes position 1
        // together with the whole array.
        String[] imgpaths = imgpath.split(",");
        for (int i = 0; i < imgpaths.length; i++) {
            // Inflated without a parent, so the item root's layout attributes are not applied and
            // addView uses default params.
            View detailLl = LayoutInflater.from(this).inflate(R.layout.iv_inform_detail, null);
            ImageView detailIv = (ImageView) detailLl.findViewById(R.id.iv_inform_detail_iv);
            // Copied to a final local because the anonymous listener cannot capture the changing
            // loop variable.
            final int position = i;
            detailIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHolderImageListent.clickHolderImageListent(position, imgpaths);
                }
            });
            // Glide shows the launcher icon if the load fails.
            Glide.with(this).load(imgpaths[i]).error(R.mipmap.ic_launcher).into(detailIv);
            ll_iv_con.addView(detailLl);
        }
    }

    private ReplyRecordFormCommentHolder.OnClickHolderImageListent clickHolderImageListent =
            new ReplyRecordFormCommentHolder.OnClickHolderImageListent() {
                @Override
                public void clickHolderImageListent(int position, String[] imgpaths) {
                    // Builds captions such as "1/3", "2/3", "3/3" for three images, and position
                    // picks which one opens first.
                    ArrayList<String> urls = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < imgpaths.length; i++) {
                        urls.add(imgpaths[i]);
                        names.add((i + 1) + "/" + imgpaths.length);
                    }
                    BigPhotoActivity.statyBigPhotoActivity(InformDetailActivity.this, urls, names, position);
                }
            };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.inform_detail_tv_not_reply:
                // notReplyCount is set only for the sender, which is the only case in which this
                // view is made visible.
                NotResponseActivity.startNotResponseActivity(this, String.valueOf(notReplyCount), intentId);
                break;
            case R.id.inform_detail_btn_reply:
                // Trimmed, so a reply made only of spaces counts as empty.
                String content = et_reply.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToastShort(this, "回复内容不能为空");
                } else {
                    netReply(content);
                }
                break;
        }
    }

    /**
     * 回复通知, then reloads the detail so the reply shows among the records.
     */
    private void netReply(String content) {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", instanceLonginAccount.token);
        params.put("userId", instanceLonginAccount.userid);
        params.put("informId", intentId);
        params.put("content", content);
        new PostOkHttpClient("inForm/reply.jhtml", params, new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("data")) {
                        // Shows the server's data string as it comes.
                        showToastShort(InformDetailActivity.this, jsonObject.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
                // Runs even if the toast JSON fails to parse: it marks the notice replied, clears
                // and hides the input, then reloads the detail.
                intentIsReply = "1";
                et_reply.setText("");
                ll_reply_con.setVisibility(View.GONE);
                netInformDetail();
            }
        });
    }
}
