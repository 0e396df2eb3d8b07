/*
 * Binds a notice row: its content text, a time built from the createOn timestamp, and a text color
 * chosen from the isRead flag.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.bean.InformListBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.utils.TimeUtils;

public class InformListHolder extends BaseViewHolder<InformListBean> {
    private final Context context;

    public InformListHolder(Context context, RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(context, parent, R.layout.recycler_view_item_inform_list, myAdapterListener);
        this.context = context;
    }

    @Override
    public void bindData(InformListBean data) {
        TextView des = (TextView) itemView.findViewById(R.id.item_inform_list_tv_des);
        TextView time = (TextView) itemView.findViewById(R.id.item_inform_list_tv_time);
        String isRead = data.isRead;
        // "1" greys both texts and "0" makes them black; any other value, or an empty one, leaves
        // whatever color the recycled row had.
        if (!TextUtils.isEmpty(isRead)) {
            if ("1".equals(isRead)) {
                des.setTextColor(context.getResources().getColor(R.color.text_gray_03));
                time.setTextColor(context.getResources().getColor(R.color.text_gray_03));
            } else if ("0".equals(isRead)) {
                des.setTextColor(context.getResources().getColor(R.color.black));
                time.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        String createOn = data.createOn;
        if (!TextUtils.isEmpty(createOn)) {
            // A createOn that cannot be parsed is logged and left at 0, and 0 is still formatted,
            // so "abc" shows the time for 0; an empty createOn leaves the earlier time text in
            // place.
            long timeStamp = 0;
            try {
                timeStamp = Long.parseLong(createOn);
            } catch (Exception e) {
                Log.d("banc", "bindData: "+e.toString());
            }
            time.setText(TimeUtils.timeStampUtils(timeStamp));
        }
        des.setText(data.content);
    }
}
