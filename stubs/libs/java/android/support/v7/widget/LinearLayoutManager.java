// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, not served here).
// The stand-in RecyclerView always lays out vertically, top to bottom; this answers the visible positions
// from the real positions of its laid-out children.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }

    public int findFirstVisibleItemPosition() {
        return find(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return find(true, true);
    }

    public int findLastVisibleItemPosition() {
        return find(false, false);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return find(false, true);
    }

    private int find(boolean fromStart, boolean completely) {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisible(fromStart, completely);
    }
}
