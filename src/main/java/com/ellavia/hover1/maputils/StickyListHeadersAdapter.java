/*
 * Extends ListAdapter with a header view and a string header id for each row position.
 */
package com.ellavia.hover1.maputils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    public View getHeaderView(int position, View convertView, ViewGroup parent);

    public String getHeaderId(int position);

}
