/*
 * Shows a user's device models in a grid, one cell per DeviceBean, using the model field when the
 * entry is JSON text and the raw string otherwise.
 */
package com.ellavia.hover1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bean.DeviceBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的设备：每格显示一个型号（服务器的 modelArr 项，形如 {"model":"..."}）
 */
public class GridViewAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * This is the caller's own list, held by reference, so its changes appear after
     * notifyDataSetChanged.
     */
    private final List<DeviceBean> list;

    public GridViewAdapter(Context context, List<DeviceBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and a new one is inflated only when none is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_device_item, parent, false);
        }
        String model = list.get(position).getModel();
        try {
            // Example: {"model":"H1"} shows H1. Plain text such as H1 fails to parse and is shown
            // as is. JSON without a model key also throws, so its whole text is shown.
            model = new JSONObject(model).getString("model");
        } catch (JSONException e) {
            // 不是JSON时直接显示
        }
        ((TextView) convertView.findViewById(R.id.device_model)).setText(model);
        return convertView;
    }
}
