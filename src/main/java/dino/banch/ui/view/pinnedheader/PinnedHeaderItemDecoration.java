/*
 * Draws a copy of the section header of the first visible row over the top of a RecyclerView whose
 * adapter is a PinnedHeaderAdapter. On each draw it finds the first row that reaches below the top
 * padding, walks back to the nearest position that isPinnedPosition accepts, and draws that
 * header's view. The view is built through the adapter and cached together with its position.
 */
package dino.banch.ui.view.pinnedheader;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 吸顶标题: 把当前第一条可见项所属的标题画在列表顶部
 * (adapter 须是 PinnedHeaderAdapter)
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private View mHeaderView;
    private int mHeaderPosition = -1;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!(parent.getAdapter() instanceof PinnedHeaderAdapter) || parent.getChildCount() == 0) {
            return;
        }
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) parent.getAdapter();
        // 第一条可见项 (底边在列表顶部以下)
        View first = parent.getChildAt(0);
        for (int i = 0; i < parent.getChildCount(); i++) {
            first = parent.getChildAt(i);
            if (first.getBottom() > parent.getPaddingTop()) {
                break;
            }
        }
        // 从第一条可见项往上找最近的标题
        int position = parent.getChildAdapterPosition(first);
        // Example: first visible row 7 with headers at 0 and 5 walks down to 5. A NO_POSITION (-1)
        // from a row being removed skips the loop and returns below.
        while (position >= 0 && !adapter.isPinnedPosition(position)) {
            position--;
        }
        if (position < 0) {
            return;
        }
        if (position != mHeaderPosition) {
            // The view comes from the adapter's own create and bind calls but is never attached to
            // the RecyclerView, so it must be measured and laid out here before it is drawn.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            mHeaderView = holder.itemView;
            mHeaderPosition = position;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST));
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
        }
        c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop());
        mHeaderView.draw(c);
        c.restore();
    }
}
