/*
 * Subclasses pass their row layout id and fill the row in bindData, which
 * BaseLoadMoreClickItemAdapter calls with each list entry.
 */
package dino.banch.ui.adapter.rv.basics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView的ViewHolder基类: 加载布局, 把整项的点击和长按交给 RecyclerViewItemListener
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(Context context, ViewGroup parent, int layoutId, final RecyclerViewItemListener listener) {
        // The parent supplies the layout params, but attachToRoot is false because the
        // RecyclerView adds the row itself.
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
        // listener 为 null 时不处理整项的点击
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or before layout, so the listener must allow for it.
                    listener.onItemClick(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(getAdapterPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * 把数据显示到这一项上
     */
    public abstract void bindData(T data);
}
