package dino.banch.ui.view.pinnedheader;

import android.support.v7.widget.RecyclerView;

/**
 * 带吸顶标题的adapter, 配合 PinnedHeaderItemDecoration 使用
 */
public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * 该位置的项是否是需要吸顶的标题
     */
    public abstract boolean isPinnedPosition(int position);
}
