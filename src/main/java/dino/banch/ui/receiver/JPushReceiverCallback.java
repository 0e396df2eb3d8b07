/*
 * Response callback tied to a JPushReceiver. It passes the context and progress dialog to
 * GetOkHttpContextCallback and keeps the receiver reference, but it ignores a successful response
 * body.
 */
package dino.banch.ui.receiver;

import android.content.Context;

import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.zcore.GetOkHttpContextCallback;

class JPushReceiverCallback extends GetOkHttpContextCallback {
    final JPushReceiver jPushReceiver;

    JPushReceiverCallback(JPushReceiver jPushReceiver, Context context, CustomProgressDialog progressDialog) {
        super(context, progressDialog);
        this.jPushReceiver = jPushReceiver;
    }

    @Override
    protected void onGetResponseSuccess(String response) {

    }

}
