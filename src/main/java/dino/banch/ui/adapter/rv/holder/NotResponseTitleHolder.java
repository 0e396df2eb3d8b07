/*
 * Group title row for the not-responded list. Unlike the other holders it extends
 * RecyclerView.ViewHolder directly, inflating its own layout and handling its own row click.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.bean.NotResponseDataBean;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;

public class NotResponseTitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final Context context ;
    public RecyclerViewItemListener myAdapterListener;//item的点击事件

    public NotResponseTitleHolder(Context context, RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.recycler_view_item_not_response_title, parent, false));
        this.myAdapterListener = myAdapterListener;
        // The click listener is attached once here in the constructor, so every later bind reuses
        // it.
        itemView.setOnClickListener(this);
        this.context = context;
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // With a null listener a click does nothing; otherwise the current adapter position, which
        // can be NO_POSITION (-1), is passed on.
        if (myAdapterListener != null) {
            myAdapterListener.onItemClick(getAdapterPosition());
        }
    }


    public void bindData(NotResponseDataBean data) {
        TextView title = (TextView) itemView.findViewById(R.id.item_not_response_title_tv_ittle);

        String bjmc = data.bjmc;
        int childNum = data.childNum;
        if (!TextUtils.isEmpty(bjmc)) {
            // For bjmc "X" and childNum 3 the title reads "X (3人)"; an empty bjmc clears the title
            // instead.
            title.setText(bjmc.concat(" (").concat(String.valueOf(childNum).concat("人)")));
        } else {
            title.setText("");
        }

    }
}
