/*
 * Adapter that lists activity records under sticky headers grouped by calendar day, with section
 * indexing for fast scrolling. The constructor scans mList once to record where each day begins
 * (mDate_location) and the raw timestamp at each of those rows (mDate_list). The SectionIndexer
 * methods answer from those two arrays, while header ids and header views are computed from each
 * row's own timestamp. getView binds distance, top speed and duration per row and attaches a click
 * handler that packs the record and its location points into a Bundle and opens
 * ActivitiesToHistory. The day arrays do not refresh on their own: clear() empties them and
 * restore() recomputes them from mList.
 */
package com.ellavia.hover1.maputils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavia.hover1.R;
import com.ellavia.hover1.map.ActivitiesToHistory;
import com.ellavia.hover1.utils.ChangeToHour;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListViewAdapters extends BaseAdapter
        implements StickyListHeadersAdapter, SectionIndexer {
    private final Context mContext;
    /**
     * Kept by reference, so later edits the caller makes to this list are seen here; restore()
     * must then be called to rebuild the day arrays.
     */
    private List<ActivitiesInfo.ActivitiesBean> mList;
    private LayoutInflater mInflater;
    /**
     * Replaced with a fresh array on each row click, so points from earlier clicks do not pile up.
     */
    private JSONArray mLocationArray;
    /**
     * Ascending start index of each day run; the first entry is 0 whenever the list is non-empty.
     */
    private int[] mDate_location;
    /**
     * Parallel to mDate_location: entry k is the unformatted timeInterval string of the row at
     * mDate_location[k].
     */
    private String[] mDate_list;
    /**
     * Factor applied to both the top speed and the distance before they are shown.
     */
    private double num=0.6;
    private JSONObject jsonObject;

    public MyListViewAdapters(Context mContext, List<ActivitiesInfo.ActivitiesBean> mList) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        this.mList = mList;
        // Must run before getDate(), which sizes and fills its result from mDate_location.
        mDate_location = getLocationDate();
        mDate_list = getDate();
        mLocationArray = new JSONArray();
    }

    private String[] getDate() {
        String[] result = new String[mDate_location.length];
        for (int i = 0; i < mDate_location.length; i++) {
            String date = mList.get(mDate_location[i]).getTimeInterval();
            result[i] = date;
        }
        return result;
    }


    // Positions in mList where a new calendar day starts
    private int[] getLocationDate() {
        if (mList.isEmpty()) {
            return new int[0];
        }
        ArrayList<Integer> list = new ArrayList<>();
        // timeInterval holds seconds, so it is multiplied by 1000 for the millisecond-based
        // formatter; a non-numeric value makes Long.valueOf throw.
        String date = ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(0).getTimeInterval()) * 1000);
        list.add(0);
        int i = 1;
        while (i < mList.size()) {
            if (!ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(i).getTimeInterval()) * 1000).equals(date)) {
                date = ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(i).getTimeInterval()) * 1000);
                list.add(i);
            }
            i++;
        }

        int[] result = new int[list.size()];
        for (int i1 = 0; i1 < list.size(); i1++) {
            result[i1] = list.get(i1);
        }
        return result;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        Log.d("listadapter", position + "");

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        float max_speed ;
        // Recycled rows already carry their ViewHolder as a tag, so findViewById runs only when a
        // row is first inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.activities_listview_item,
                    viewGroup, false);
            holder.tv_speed = (TextView) view.findViewById(R.id.listview_item_speed);
            holder.tv_distance = (TextView) view.findViewById(R.id.listview_item_distance);
            holder.tv_time = (TextView) view.findViewById(R.id.listview_item_time);
            holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (i >= 0) {

            ActivitiesInfo.ActivitiesBean bean = mList.get(i);
            String distance_result=bean.getDistance();
            Log.d("MyListViewAdapters","distance_result=="+distance_result);
            max_speed= (float) (Double.valueOf(bean.getTopSpeed())*num);
            if (distance_result!=null){
                // The string is divided by 1000 and then scaled by num, e.g. "2500" gives 2.5,
                // then 1.5, shown as "1.5 Miles".
                float distance = (float) (Double.valueOf(distance_result)/1000.0);

                holder.tv_distance.setText(String.format("%.1f", distance*num) + " Miles");
            }else {
                holder.tv_distance.setText("0.0 Miles");

            }

            holder.tv_speed.setText(String.format("%.1f", max_speed) + " MPH (top speed)");
            // getTime must parse as an int; ChangeToHour.change turns it into the displayed
            // duration text.
            String time = ChangeToHour.change(Integer.valueOf(bean.getTime()));
            holder.tv_time.setText(time);

            // A new listener is set on every bind because recycled views would otherwise keep the
            // position of the row they last showed.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("aaa", "1111111111111111" + i);

                    if (v.getId() == R.id.rl_item) {
                        ActivitiesInfo.ActivitiesBean bean = mList.get(i);
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivitiesToHistory.class);
                        // If an ActivitiesToHistory is already on the task's back stack, the
                        // activities above it are finished instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();

                        bundle.putString("distance", bean.getDistance());
                        bundle.putString("topSpeed", bean.getTopSpeed());
                        bundle.putString("avg_speed", bean.getAvgSpeed());
                        bundle.putString("time", bean.getTime());
                        bundle.putString("timeInterval", bean.getTimeInterval());
                        List<ActivitiesInfo.ActivitiesBean.LocationBean> location = bean.getLocation();
                        Log.d("MyListViewAdapters","location=="+location);
                        // A null location list shows a toast; an empty non-null list neither
                        // starts the activity nor shows a toast.
                        if (location!=null) {
                            mLocationArray = new JSONArray();
                            for (int j = 0; j < location.size(); j++) {
                                ActivitiesInfo.ActivitiesBean.LocationBean bean_location = location.get(j);
                                double altitude = Double.valueOf(bean_location.getAltitude());
                                double longitude = Double.valueOf(bean_location.getLongitude());
                                double latitude = Double.valueOf(bean_location.getLatitude());
                                jsonObject = changeDataToJson(altitude, longitude, latitude);
                                mLocationArray.put(jsonObject);
                            }
                            if (mLocationArray.length() > 0) {
                                // Only reached for a non-empty array, which changeJsonToData needs
                                // because it writes the closing bracket together with the last
                                // element.
                                bundle.putString("JsonArray", changeJsonToData(mLocationArray));
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        }else {
                            Toast.makeText(mContext,"The Location is null!",Toast.LENGTH_SHORT).show();

                        }

                    }
                }
            });
        }

        return view;
    }

    public String changeJsonToData(JSONArray jsonArray) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        // Values are inserted unquoted, so the doubles stored by changeDataToJson come out as JSON
        // numbers; an element whose keys cannot be read is skipped after its stack trace is
        // printed.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = (JSONObject) jsonArray.get(i);
                String altitude = object.getString("altitude");
                String longtitude = object.getString("longitude");
                String latitude = object.getString("latitude");
                if (i == jsonArray.length() - 1) {
                    stringBuilder.append("{\"altitude\":" + altitude + ",\"longitude\":" + longtitude + ",\"latitude\":" + latitude + "}]");

                } else {
                    stringBuilder.append("{\"altitude\":" + altitude + ",\"longitude\":" + longtitude + ",\"latitude\":" + latitude + "},");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return stringBuilder.toString();
    }

    public JSONObject changeDataToJson(double altitude, double longitude, double latitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("altitude", altitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Object[] getSections() {
        return mDate_list;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With no rows there are no sections, so 0 is returned for any index.
        if (mDate_location.length == 0) {
            return 0;
        }
        // Out-of-range indexes are clamped, e.g. with [0,2,5] index 7 becomes 2 and returns 5.
        if (sectionIndex >= mDate_location.length) {
            sectionIndex = mDate_location.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }

        return mDate_location[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index just before the first boundary greater than position, e.g. with
        // [0,2,5] position 3 stops at index 2 and returns 1; positions at or past the last
        // boundary get the last section, and an empty array gives -1.
        for (int i = 0; i < mDate_location.length; i++) {
            if (position < mDate_location[i]) {
                return i - 1;
            }
        }
        return mDate_location.length - 1;
    }

    public void clear() {
        // Swaps in a new empty list rather than clearing the caller's list, so the caller's data
        // is left untouched.
        mList = new ArrayList<>();
        mDate_location = new int[0];
        mDate_list = new String[0];
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the day boundaries and sections from whatever mList holds now, then redraws.
     */
    public void restore() {
        mDate_location = getLocationDate();
        mDate_list = getDate();
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (view == null) {
            holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.activities_listview_head,
                    viewGroup, false);
            holder.tv_week = (TextView) view.findViewById(R.id.listview_item_week);
            holder.tv_date = (TextView) view.findViewById(R.id.listview_item_date);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // Shows the weekday and date of the row at position; every row of a day yields the same
        // text.
        String time = mList.get(position).getTimeInterval();
        String week = ChangeToHour.changeTimeToWeek(Long.valueOf(time) * 1000);
        String week_date = ChangeToHour.changeTimeToDate(Long.valueOf(time) * 1000);
        holder.tv_week.setText(week);
        holder.tv_date.setText(week_date);

        return view;
    }

    @Override
    public String getHeaderId(int i) {
        // The formatted calendar date serves as the id, so all rows on the same day share one id.
        String time = ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(i).getTimeInterval()) * 1000);
        return time;
    }

    class HeaderViewHolder {
        public TextView tv_week;
        public TextView tv_date;

    }

    class ViewHolder {
        public TextView tv_speed;
        public TextView tv_distance;
        public TextView tv_time;
        public RelativeLayout rl_item;

    }
}
