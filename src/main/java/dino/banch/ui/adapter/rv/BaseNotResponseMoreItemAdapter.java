/*
 * Shows a list of NotResponseDataBean entries in a RecyclerView as three row kinds: a null entry
 * becomes a progress footer, an entry with isHead set becomes a title row that is reported as
 * pinned, and any other entry becomes an item row built by the subclass. The constructor attaches
 * a scroll listener to the given RecyclerView. On each scroll it reads the LinearLayoutManager's
 * item count and last visible position. When the final row is on screen and no load is pending, it
 * calls the load-more listener and sets isLoading. The caller must call setLoaded once the new
 * data is in, or no later scroll can start another load.
 */
package dino.banch.ui.adapter.rv;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dino.banch.R;
import dino.banch.bean.NotResponseDataBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.ProgressBarViewHolder;
import dino.banch.ui.adapter.rv.holder.NotResponseTitleHolder;
import dino.banch.ui.view.pinnedheader.PinnedHeaderAdapter;

import java.util.List;

/**
 * 滑动到最后一条时加载更多
 * 必须继承此 类
 * 实现getHolder方法
 */
public abstract class BaseNotResponseMoreItemAdapter<T> extends PinnedHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any code other than
     * VIEW_ITEM or VIEW_TITLE as the progress footer.
     */
    private static final int VIEW_PROG = 1;
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_TITLE = 2;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up here; a null
     * element marks the footer slot.
     */
    private final List<NotResponseDataBean> mPersonList;
    private RecyclerView mRecyclerView;

    private int visibleThreshold = 5;
    /**
     * Refreshed from the layout manager on every scroll callback before the trigger check reads
     * it.
     */
    private int lastVisibleItemPosition;
    private int totalItemCount;
    /**
     * Gate for load-more: set true when a load is triggered and cleared only by setLoaded.
     */
    private boolean isLoading;
    private OnLoadMoreDataListener mMoreDataListener;

    /**
     * Registers the scroll listener at once, so the RecyclerView must be non-null here and must
     * use a LinearLayoutManager by its first scroll, because the listener casts to that type.
     */
    public BaseNotResponseMoreItemAdapter(List<NotResponseDataBean> personList, RecyclerView recyclerView) {
        mPersonList = personList;
        mRecyclerView = recyclerView;
        addOnScrollListenerPacked();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        if (mPersonList != null && mPersonList.size() > 0) {
            return mPersonList.size();
        } else {
            return 0;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A null element is the footer, otherwise isHead picks the kind; e.g. [head, item, null]
        // gives VIEW_TITLE, VIEW_ITEM, VIEW_PROG.
        NotResponseDataBean notResponseDataBean = mPersonList.get(position);
        if (notResponseDataBean == null) {
            return VIEW_PROG;
        } else {
            if (notResponseDataBean.isHead) {
                return VIEW_TITLE;
            } else {
                return VIEW_ITEM;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Item and title holders come from the subclass; every other type inflates the shared
        // footer layout.
        if (viewType == VIEW_ITEM) {
            viewHolder = getHolder(viewGroup);
        } else if (viewType == VIEW_TITLE) {
            viewHolder = getTitleHolder(viewGroup);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_test_item_footer, viewGroup, false);
            viewHolder = new ProgressBarViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, not on the view type, checking BaseViewHolder first,
        // then the title holder, then the footer.
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder personViewHolder = (BaseViewHolder) holder;
            personViewHolder.bindData(mPersonList.get(position));

        } else if (holder instanceof NotResponseTitleHolder) {
            NotResponseTitleHolder personTitleHolder = (NotResponseTitleHolder) holder;
            personTitleHolder.bindData(mPersonList.get(position));
        } else if (holder instanceof ProgressBarViewHolder) {
            ProgressBarViewHolder progressViewHolder = (ProgressBarViewHolder) holder;
            // The footer has no data to bind; only its progress bar is set to indeterminate.
            progressViewHolder.pb.setIndeterminate(true);
        }
    }


    public abstract BaseViewHolder getHolder(ViewGroup viewGroup);

    protected abstract NotResponseTitleHolder getTitleHolder(ViewGroup viewGroup);

    /**
     * 移除监听器
     */
    public void removeOnScrollListenerPacked() {
        // Once removed, scrolling no longer reaches the load-more check.
        mRecyclerView.removeOnScrollListener(onScrollListener);
    }

    /**
     * 添加监听器
     */
    public void addOnScrollListenerPacked() {
        mRecyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * 加载完毕
     * 当数据加载完毕之后调用
     */
    public void setLoaded() {
        // Re-arms the scroll trigger; until it is called, reaching the end again does nothing.
        isLoading = false;
    }

    public void setOnMoreDataLoadListener(OnLoadMoreDataListener listener) {
        mMoreDataListener = listener;
    }

    /**
     * 移除加载更多的监听
     */
    public void removeOnMoreDataLoadListener() {
        // Even with no listener the trigger still sets isLoading, so setLoaded is still needed
        // before later triggers can fire.
        mMoreDataListener = null;
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Casts to LinearLayoutManager, so any other layout manager throws ClassCastException
            // on the first scroll.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // 这个是全部的条数
            totalItemCount = linearLayoutManager.getItemCount();
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            Log.d("ssss", "onScrolled totalItemCount =  " + "全部数据条数 " + totalItemCount + "-----");
            Log.d("ssss", "onScrolled: visibleThreshold  伐值 :" + visibleThreshold);
            //这2个表示完全可见的
            int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            Log.d("ssss", "onScrolled: firstVisibleItemPosition " + "可见的第一条 " + "111 =" + linearLayoutManager.findFirstVisibleItemPosition());
            Log.d("ssss", "onScrolled: lastVisibleItemPosition " + "可见的最后一条  " + "222 =" + lastVisibleItemPosition);
            Log.d("ssss", "onScrolled: firstCompletelyVisibleItemPosition " + "完全可见的第一条 " + "333 =" + firstCompletelyVisibleItemPosition);
            Log.d("ssss", "onScrolled: lastCompletelyVisibleItemPosition " + "完全可见的最后一条 " + "444 =" + lastCompletelyVisibleItemPosition);

            // Fires when the last visible index is the final row: with totalItemCount 20 and
            // lastVisibleItemPosition 19, 19 + 1 == 20 triggers once, and isLoading stays true
            // until setLoaded.
            if (!isLoading && totalItemCount == (lastVisibleItemPosition + 1)) {
                if (mMoreDataListener != null) {
                    mMoreDataListener.loadMoreData();
                    Log.d("ssss", "onScrolled: 触发加载数据 --------");
                }
                isLoading = true;
            }
        }
    };

    public interface OnLoadMoreDataListener {
        /**
         * 加载更多数据
         */
        void loadMoreData();
    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Title rows, the entries with isHead set, are the positions reported as pinned.
        return getItemViewType(position) == VIEW_TITLE;
    }
}
