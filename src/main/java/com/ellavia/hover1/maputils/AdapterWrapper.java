/*
 * Adapts a StickyListHeadersAdapter for a plain ListView. Counts, items and ids pass straight
 * through. Each row that starts a new header id gets that header stacked above its item view.
 * Data-set changes from the delegate are forwarded so that the ListView refreshes.
 */
package com.ellavia.hover1.maputils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 包装StickyListHeadersAdapter：每天的第一条纪录上方带上当天的头部
 */
class AdapterWrapper extends BaseAdapter {

    final StickyListHeadersAdapter mDelegate;
    private final Context mContext;

    AdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
        mContext = context;
        mDelegate = delegate;
        // The ListView observes the wrapper, not the delegate, so without this observer it would
        // never hear of the delegate's changes.
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** A row starts a section when its header id differs from the row before it. */
    boolean isSectionStart(int position) {
        // Ids are compared with equals, so ids A, A, B put headers on rows 0 and 2.
        return position == 0 || !mDelegate.getHeaderId(position).equals(mDelegate.getHeaderId(position - 1));
    }

    @Override
    public int getCount() {
        return mDelegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDelegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDelegate.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new container is built on each call. convertView is not reused and null goes to the
        // delegate, so every row is inflated afresh.
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        if (isSectionStart(position)) {
            row.addView(mDelegate.getHeaderView(position, null, row));
        }
        row.addView(mDelegate.getView(position, null, row));
        return row;
    }
}
