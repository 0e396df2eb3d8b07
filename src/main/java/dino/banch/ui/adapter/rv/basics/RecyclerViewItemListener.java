/*
 * Callback an adapter receives when one of its list rows is clicked or long-clicked.
 */
package dino.banch.ui.adapter.rv.basics;

/**
 * RecyclerView的每一项的点击事件
 */

public interface RecyclerViewItemListener {
    void onItemClick(int position);
    void onItemLongClick(int position);
}
