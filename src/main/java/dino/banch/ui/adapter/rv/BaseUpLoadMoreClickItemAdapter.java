/*
 * Shows a generic list in a RecyclerView in which non-null entries become item rows from the
 * subclass's getHolder and null entries become progress rows. The constructor attaches a scroll
 * listener to the given RecyclerView. On every scroll, if the row at position 0 is completely
 * visible and no load is pending, the listener calls the load-more callback and sets isLoading.
 * Loading is thus driven by reaching the top of the list rather than the bottom. The caller must
 * call setLoaded after each load finishes to allow the next one.
 */
package dino.banch.ui.adapter.rv;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dino.banch.R;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.ProgressBarViewHolder;

import java.util.List;

/**
 * [Recyclerview滑动到第一条时加载更多]
 * <p/>
 * 作用：处理 应对有footerView 加载更多
 * 必须继承此 类
 * 实现getHolder方法
 */
public abstract class BaseUpLoadMoreClickItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: a non-null element is VIEW_ITEM and a null element is VIEW_PROG.
     */
    private static final int VIEW_PROG = 1;
    private static final int VIEW_ITEM = 0;
    /**
     * Kept by reference, not copied; a null element marks where a progress row is drawn.
     */
    private final List<T> mPersonList;
    private RecyclerView mRecyclerView;
    private int visibleThreshold = 5;
    private int lastVisibleItemPosition;
    private int totalItemCount;
    /**
     * Gate for load-more: set when a load is triggered and cleared only by setLoaded.
     */
    private boolean isLoading;
    private OnLoadMoreDataListener mMoreDataListener;

    /**
     * Registers the listener immediately, so the RecyclerView must be non-null and must use a
     * LinearLayoutManager, because the scroll handler casts to that type.
     */
    public BaseUpLoadMoreClickItemAdapter(List<T> personList, RecyclerView recyclerView) {
        mPersonList = personList;
        mRecyclerView = recyclerView;
        //recycler的滑动监听
        addOnScrollListenerPacked();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (mPersonList != null) {
            return mPersonList.size();
        } else {
            return 0;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // E.g. [null, a, b] gives VIEW_PROG, VIEW_ITEM, VIEW_ITEM, so a null at index 0 puts the
        // spinner at the top.
        return mPersonList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            Log.d("ssss", "onCreateViewHolder: i: " + viewType);
            viewHolder = getHolder(viewGroup);
        } else {
            // Any type other than VIEW_ITEM inflates the progress layout.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_test_item_footer, viewGroup, false);
            viewHolder = new ProgressBarViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class; a progress holder receives no data.
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder personViewHolder = (BaseViewHolder) holder;
            personViewHolder.bindData(mPersonList.get(position));
        } else if (holder instanceof ProgressBarViewHolder) {
            ProgressBarViewHolder progressViewHolder = (ProgressBarViewHolder) holder;
            progressViewHolder.pb.setIndeterminate(true);
        }
    }


    public abstract BaseViewHolder getHolder(ViewGroup viewGroup);

    /**
     * 移除监听器
     */
    public void removeOnScrollListenerPacked() {
        // After removal, reaching the top no longer triggers a load.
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
        // Re-arms the trigger; until it is called, reaching the top again does nothing.
        isLoading = false;
    }

    public void setOnMoreDataLoadListener(OnLoadMoreDataListener listener) {
        mMoreDataListener = listener;
    }

    /**
     * 移除加载更多的监听
     */
    public void removeOnMoreDataLoadListener() {
        // The trigger still sets isLoading without a listener, so setLoaded is needed before later
        // triggers can fire.
        mMoreDataListener = null;
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Fails with ClassCastException if the RecyclerView uses another layout manager.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // 这个是全部的条数
            totalItemCount = linearLayoutManager.getItemCount();
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            Log.d("ssss", "onScrolled totalItemCount =  " + "全部数据条数 " + totalItemCount + "-----");
            Log.d("ssss", "onScrolled: visibleThreshold  伐值 :" + visibleThreshold);
            //这2个表示完全可见的
            int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            //向上翻，所以以第一条为准

            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();


            Log.d("ssss", "onScrolled: firstVisibleItemPosition " + "可见的第一条 " + "111 =" + firstVisibleItemPosition);
            Log.d("ssss", "onScrolled: lastVisibleItemPosition " + "可见的最后一条  " + "222 =" + lastVisibleItemPosition);
            Log.d("ssss", "onScrolled: firstCompletelyVisibleItemPosition " + "完全可见的第一条 " + "333 =" + firstCompletelyVisibleItemPosition);
            Log.d("ssss", "onScrolled: lastCompletelyVisibleItemPosition " + "完全可见的最后一条 " + "444 =" + lastCompletelyVisibleItemPosition);

            // Only a fully visible first row counts: a row 0 that is partly scrolled off leaves
            // firstCompletelyVisibleItemPosition at 1 or more and does not fire, while bringing
            // row 0 fully on screen fires once and blocks further loads until setLoaded.
            if (!isLoading && (firstCompletelyVisibleItemPosition == 0)) {
                if (mMoreDataListener != null) {
                    mMoreDataListener.loadMoreData();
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

}
