/*
 * Feeds a ListView whose first three rows are section blocks (the located city with optional
 * districts, recent cities, hot cities) and whose remaining rows are the cities, shifted down by
 * SECTION_ROWS. The constructor builds letterIndexes once from the order of the city list, so
 * letter headers group correctly only when cities arrive ordered by pinyin. getLetterPosition
 * serves the side letter bar, and getCityView uses the same map to decide which rows show a
 * header. updateLocateState and setCityZoonData change row 0 and refresh the list; every click
 * goes to the single OnCityClickListener, which may be null.
 */
package com.veltera.im.citypicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltera.im.R;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.citypicker.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市列表: row 0 the located city (and the districts of the chosen city, once set), row 1 the
 * recently picked cities, row 2 the hot cities, then every city under its first letter.
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * City i sits at list position i + 3.
     */
    private static final int SECTION_ROWS = 3;
    /** Locate states passed to updateLocateState. */
    public static final int LOCATING = 111;
    public static final int FAILED = 666;
    public static final int SUCCESS = 888;

    private Context mContext;
    private LayoutInflater inflater;
    private List<City> mCities;
    private List<City> mRecentCities;
    private List<City> mHotCities;
    private List<CityZoon> mCityZoons = new ArrayList<>();
    private City mZoonCity;
    private HashMap<String, Integer> letterIndexes = new HashMap<>();
    /**
     * Starting as LOCATING makes row 0 read "正在定位…" and ignore taps until updateLocateState is
     * called.
     */
    private int locateState = LOCATING;
    private City locatedCity;
    private OnCityClickListener onCityClickListener;

    public CityListAdapter(Context context, List<City> cities, List<City> recentCities, List<City> hotCities) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mCities = cities;
        this.mRecentCities = recentCities;
        this.mHotCities = hotCities;
        // "定位" jumps to row 0 and "热门" to row 2; the recent row 1 has no key.
        letterIndexes.put("定位", 0);
        letterIndexes.put("热门", 2);
        for (int i = 0; i < cities.size(); i++) {
            String letter = PinyinUtils.getFirstLetter(cities.get(i).getPinyin());
            if (!letterIndexes.containsKey(letter)) {
                // Only the first city with each letter is kept: "beijing", "baoding", "chengdu"
                // give B->3 and C->5.
                letterIndexes.put(letter, i + SECTION_ROWS);
            }
        }
    }

    /**
     * Shows the districts of city in the first row.
     */
    public void setCityZoonData(List<CityZoon> cityZoons, City city) {
        // Row 0 is redrawn from these; an empty list hides the district block.
        mCityZoons = cityZoons;
        mZoonCity = city;
        notifyDataSetChanged();
    }

    /**
     * With SUCCESS, city must be non-null, since row 0 shows its name.
     */
    public void updateLocateState(int state, City city) {
        locateState = state;
        locatedCity = city;
        notifyDataSetChanged();
    }

    /**
     * The list position of a section ("定位", "热门" or a letter); -1 when no city has that letter.
     */
    public int getLetterPosition(String letter) {
        Integer position = letterIndexes.get(letter);
        // A missing key would unbox null and throw, so it maps to -1.
        return position == null ? -1 : position;
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.onCityClickListener = listener;
    }

    @Override
    public int getCount() {
        // The three section rows are counted even when their lists are empty.
        return mCities.size() + SECTION_ROWS;
    }

    @Override
    public City getItem(int position) {
        // Section rows have no City, so callers must check for null.
        return position < SECTION_ROWS ? null : mCities.get(position - SECTION_ROWS);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types 0–2 are the section rows and type 3 is shared by every city row, so city rows only
        // recycle one another.
        return SECTION_ROWS + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return Math.min(position, SECTION_ROWS);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= SECTION_ROWS) {
            return getCityView(position, convertView, parent);
        }
        // A fresh section view is inflated each time, because newButton appends to content and a
        // reused view would stack buttons.
        View view = inflater.inflate(R.layout.cp_item_section, parent, false);
        TextView title = (TextView) view.findViewById(R.id.tv_section_title);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.layout_section_content);
        if (position == 0) {
            title.setText("定位城市");
            TextView locate = newButton(content);
            // SUCCESS shows the city name, FAILED the retry text, and any other state the locating
            // text.
            locate.setText(locateState == SUCCESS ? locatedCity.getName() : locateState == FAILED ? "定位失败，点击重试" : "正在定位…");
            locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while LOCATING match neither branch and do nothing.
                    if (onCityClickListener == null) {
                        return;
                    }
                    if (locateState == SUCCESS) {
                        onCityClickListener.onCityClick(locatedCity);
                    } else if (locateState == FAILED) {
                        onCityClickListener.onLocateClick();
                    }
                }
            });
            // Districts appear only after setCityZoonData has given a city and at least one
            // district.
            if (mZoonCity != null && mCityZoons.size() > 0) {
                TextView zoonTitle = new TextView(mContext);
                zoonTitle.setText(mZoonCity.getName() + "的区县");
                content.addView(zoonTitle);
                // Every district button passes mZoonCity as read at click time.
                for (final CityZoon zoon : mCityZoons) {
                    TextView button = newButton(content);
                    button.setText(zoon.getName());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onCityClickListener != null) {
                                onCityClickListener.onCityZoonClick(zoon, mZoonCity);
                            }
                        }
                    });
                }
            }
        } else {
            title.setText(position == 1 ? "最近访问" : "热门城市");
            for (final City city : position == 1 ? mRecentCities : mHotCities) {
                TextView button = newButton(content);
                button.setText(city.getName());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCityClickListener != null) {
                            onCityClickListener.onCityClick(city);
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * getItemViewType keeps section views out of convertView, so the letter and name views are
     * always present.
     */
    private View getCityView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cp_item_city, parent, false);
        }
        TextView letter = (TextView) convertView.findViewById(R.id.tv_item_city_letter);
        TextView name = (TextView) convertView.findViewById(R.id.tv_item_city_name);
        final City city = getItem(position);
        String current = PinyinUtils.getFirstLetter(city.getPinyin());
        letter.setText(current);
        // Only the row recorded for the letter shows it: with B->3, row 3 shows "B" and row 4
        // hides it. Both cases are set because the view may be recycled.
        letter.setVisibility(getLetterPosition(current) == position ? View.VISIBLE : View.GONE);
        name.setText(city.getName());
        // Each bind replaces the recycled row's listener, so the tap reports this row's city.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCityClickListener != null) {
                    onCityClickListener.onCityClick(city);
                }
            }
        });
        return convertView;
    }

    /**
     * A city button, three to a line of content.
     */
    private TextView newButton(LinearLayout content) {
        // On an empty content, getChildAt(-1) returns null, which fails instanceof and starts a
        // new line.
        View last = content.getChildAt(content.getChildCount() - 1);
        LinearLayout line;
        // The district title TextView is not a LinearLayout, so district buttons start a fresh
        // line after it; four buttons give lines of 3 and 1.
        if (last instanceof LinearLayout && ((LinearLayout) last).getChildCount() < 3) {
            line = (LinearLayout) last;
        } else {
            line = new LinearLayout(mContext);
            content.addView(line);
        }
        // Passing line gives the button its layout params without attaching it; addView attaches
        // it.
        TextView button = (TextView) inflater.inflate(R.layout.cp_item_city_button, line, false);
        line.addView(button);
        return button;
    }

    /**
     * District taps come with their city, city taps come from any row, and retry taps come only
     * after locating failed.
     */
    public interface OnCityClickListener {
        void onCityZoonClick(CityZoon cityZoon, City city);

        void onCityClick(City city);

        void onLocateClick();
    }
}
