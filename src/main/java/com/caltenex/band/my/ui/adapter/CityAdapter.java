/*
 * Supplies the indexed city list using one plain text row for both group titles and city names,
 * each built from the platform's single-line list item. The indexing library decides where the
 * titles go and calls the title or content bind method for each row.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenex.band.my.model.bean.CityInfo;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * 城市列表：按首字母分组，组标题一行，城市一行一个。
 */
public class CityAdapter extends IndexableAdapter<CityInfo> {

    private final LayoutInflater mInflater;

    public CityAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new TextViewHolder(view);
    }

    /**
     * The cast holds because both create methods return TextViewHolder; a new row type would need
     * its own holder and bind path.
     */
    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TextViewHolder) holder).tvText.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CityInfo entity) {
        ((TextViewHolder) holder).tvText.setText(entity.getName());
    }

    /**
     * Looks up android.R.id.text1, the text view inside simple_list_item_1, once per created row,
     * so binding only sets text.
     */
    private static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView tvText;

        TextViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(android.R.id.text1);
        }
    }
}
