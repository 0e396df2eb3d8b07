/*
 * Holds a progress bar row of a RecyclerView list, finding its bar once at creation so every later
 * bind can reuse it.
 */
package dino.banch.ui.adapter.rv.basics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import dino.banch.R;

/**
 * ProgressBar的ViewHolder
 */

public class ProgressBarViewHolder extends RecyclerView.ViewHolder {
    public final ProgressBar pb;

    public ProgressBarViewHolder(View itemView) {
        super(itemView);
        pb = (ProgressBar) itemView.findViewById(R.id.rv_pb_load_more);
    }
}
