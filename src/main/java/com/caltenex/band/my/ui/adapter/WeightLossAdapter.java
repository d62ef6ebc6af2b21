/*
 * Turns a list of weight-loss articles into one-line title rows and hands row taps to a single
 * listener. The adapter keeps the list it was given, not a copy. getItemCount and onBindViewHolder
 * both read that same list, so the rows follow whatever the caller adds once the caller notifies
 * the adapter.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenex.band.my.model.bean.WeightLossInfo;

import java.util.List;

/**
 * 减肥文章列表：每行一篇文章的标题，点击一行交给监听者打开。Reads the caller's list, which grows
 * page by page.
 */
public class WeightLossAdapter extends RecyclerView.Adapter<WeightLossAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final List<WeightLossInfo.ListBean> mDatas;
    private OnItemClickListener mClickListener;

    public WeightLossAdapter(Context context, List<WeightLossInfo.ListBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the platform's single-text row, whose TextView has the id text1 that ViewHolder
        // looks up.
        View view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // One listener is made per holder, when the holder is made. The position is read at tap
        // time, so a recycled holder reports the row it shows now. A tap does nothing if it lands
        // while the row is being removed (NO_POSITION) or before a listener is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClick(position, v, holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTitle.setText(mDatas.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(android.R.id.text1);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View itemView, RecyclerView.ViewHolder holder);
    }
}
