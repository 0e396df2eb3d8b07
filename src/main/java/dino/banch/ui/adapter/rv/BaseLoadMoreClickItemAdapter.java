/*
 * Binds a list to a RecyclerView and asks for more data when the user scrolls to its last row.
 * Real items are drawn by the holder that a subclass returns from getHolder, and a null entry in
 * the list is drawn as a progress footer. The scroll listener calls
 * OnLoadMoreDataListener.loadMoreData once and then waits until setLoaded clears isLoading. The
 * caller therefore changes the list, notifies the adapter and calls setLoaded.
 */
package dino.banch.ui.adapter.rv;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dino.banch.R;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.ProgressBarViewHolder;

import java.util.List;

/**
 * [Recyclerview滑动到最后一条时加载更多]
 * <p/>
 * 作用：处理 应对有footerView 加载更多
 * 必须继承此 类
 * 实现getHolder方法
 */
public abstract class BaseLoadMoreClickItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_PROG = 1;
    private static final int VIEW_ITEM = 0;
    /**
     * The list is held by reference, so the caller mutates it and notifies the adapter.
     */
    private final List<T> mPersonList;
    private RecyclerView mRecyclerView;
    /**
     * True from the moment a load is triggered until setLoaded is called.
     */
    private boolean isLoading;
    private OnLoadMoreDataListener mMoreDataListener;

    public BaseLoadMoreClickItemAdapter(List<T> personList, RecyclerView recyclerView) {
        mPersonList = personList;
        mRecyclerView = recyclerView;
        //recycler的滑动监听
        mRecyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public int getItemCount() {
        if (mPersonList != null) {
            return mPersonList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row at the end of the list.
        return mPersonList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            viewHolder = getHolder(viewGroup);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_test_item_footer, viewGroup, false);
            viewHolder = new ProgressBarViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder personViewHolder = (BaseViewHolder) holder;
            // Footer rows hold null data and use ProgressBarViewHolder, so only item rows reach
            // bindData.
            personViewHolder.bindData(mPersonList.get(position));
        } else if (holder instanceof ProgressBarViewHolder) {
            ProgressBarViewHolder progressViewHolder = (ProgressBarViewHolder) holder;
            progressViewHolder.pb.setIndeterminate(true);
        }
    }

    public abstract BaseViewHolder getHolder(ViewGroup viewGroup);

    /**
     * 加载完毕
     * 当数据加载完毕之后调用
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnMoreDataLoadListener(OnLoadMoreDataListener listener) {
        mMoreDataListener = listener;
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast needs the RecyclerView to use a LinearLayoutManager or a subclass of it;
            // any other layout manager throws ClassCastException on the first scroll.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // 这个是全部的条数
            int totalItemCount = linearLayoutManager.getItemCount();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // 最后一条可见时加载更多; isLoading 在 setLoaded 之前挡住重复加载
            if (!isLoading && totalItemCount == (lastVisibleItemPosition + 1)) {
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
