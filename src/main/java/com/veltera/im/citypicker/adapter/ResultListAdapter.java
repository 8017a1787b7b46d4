/*
 * Lists search results as one name per row, reusing the city item layout with its letter header
 * hidden. changeData swaps in a new list and refreshes the view, and a null list shows no rows.
 */
package com.veltera.im.citypicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltera.im.R;
import com.veltera.im.citypicker.model.City;

import java.util.List;

/**
 * 搜索结果: one row per city name.
 */
public class ResultListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<City> mCities;

    public ResultListAdapter(Context context, List<City> cities) {
        this.inflater = LayoutInflater.from(context);
        this.mCities = cities;
    }

    /**
     * The list is held by reference, so later changes to it show on the next refresh.
     */
    public void changeData(List<City> cities) {
        mCities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public City getItem(int position) {
        // The list only calls this for positions below getCount, so a null list never reaches
        // here.
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cp_item_city, parent, false);
            // The header is hidden only when the row is inflated; recycled rows stay hidden
            // because nothing here shows it again.
            convertView.findViewById(R.id.tv_item_city_letter).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_city_name)).setText(getItem(position).getName());
        return convertView;
    }
}
