/*
 * Lets the user write a comment on one article and posts it to the server. startNewCommentActivity
 * packs the article title and id into the Intent under the keys that initIntentData reads back,
 * and onCreate shows the title and wires the send button. A tap on send trims the text and either
 * warns about empty input or hands it to addContent. addContent posts the text with the user id
 * and token, and closes the screen once the reply carries a data field.
 */
package dino.banch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.base.BaseNormalToolBarActivity;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.zcore.GetOkHttpCallback;
import dino.banch.zcore.PostOkHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写评论: a comment on one article, sent like SimpleWebViewActivity's inline comment.
 */
public class NewCommentActivity extends BaseNormalToolBarActivity implements View.OnClickListener {

    /**
     * Filled from the Intent by initIntentData. intentContentId is sent as contentId, so the
     * server knows which article the comment belongs to.
     */
    private String intentTitle;
    private String intentContentId;
    private EditText et_content;

    /**
     * The extra keys used here must stay equal to the ones read in initIntentData.
     */
    public static void startNewCommentActivity(Context context, String title, String contentId) {
        Intent intent = new Intent(context, NewCommentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("contentId", contentId);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        intentTitle = intent.getStringExtra("title");
        intentContentId = intent.getStringExtra("contentId");
    }

    @Override
    protected String offerActivityTitle() {
        return "写评论";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);
        TextView tv_title = (TextView) findViewById(R.id.new_comment_tv_title);
        et_content = (EditText) findViewById(R.id.new_comment_et_content);
        Button btn_send = (Button) findViewById(R.id.new_comment_btn_send);
        tv_title.setText(intentTitle);
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_comment_btn_send:
                // Trimmed so that input of only spaces, such as "   ", becomes empty and is
                // refused by the check below.
                String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToastShort(this, "评价内容不能为空");
                } else {
                    addContent(content);
                }
                break;
        }
    }

    /**
     * 增加评论
     */
    private void addContent(String content) {
        // The dialog is made on the first send and reused for any later send from this screen.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this, false, null);
        }
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("creatBy", instanceLonginAccount.userid);//用户id
        postParams.put("token", instanceLonginAccount.token);
        postParams.put("content", content);//评论内容
        postParams.put("contentId", intentContentId);//文章id
        new PostOkHttpClient("cmsComment/addComment.jhtml", postParams, new GetOkHttpCallback(this, customProgressDialog) {
            @Override
            protected void onGetResponseSuccess(String responseText) {
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // The screen closes only when the reply has a data field, and that field's
                    // text is shown as the toast. A reply without it leaves the typed comment in
                    // place, so it can be sent again.
                    if (jsonObject.has("data")) {
                        showToastShort(NewCommentActivity.this, jsonObject.getString("data"));
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the screen stays open.
                    e.printStackTrace();
                    Log.d("banc", LOGTAG + "onGetResponseSuccess: " + e.toString());
                }
            }
        });
    }
}
