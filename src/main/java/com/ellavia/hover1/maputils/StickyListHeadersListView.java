/*
 * Wraps a ListView in a SwipeRefreshLayout to show ride records grouped by header id, with a
 * pinned copy of the current group's header painted over the top of the list. Pull-to-refresh and
 * a tappable footer both call into the IXListViewListener, and callers end each with stopRefresh
 * or stopLoadMore. setAdapter wraps the adapter so that rows carry their own section headers.
 * dispatchDraw rebuilds the pinned header whenever the first visible row's id changes. Scroll
 * events go to an optional listener and trigger a redraw.
 */
package com.ellavia.hover1.maputils;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 骑行纪录列表：按天分组，当天的头部悬停在列表顶部；下拉刷新，点底部加载更多
 */
public class StickyListHeadersListView extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final ListView mList;
    private final TextView mFooter;
    private IXListViewListener mListener;
    private AbsListView.OnScrollListener mScrollListener;
    private StickyListHeadersAdapter mAdapter;
    /**
     * The cached pinned header view and the id it was built for. setAdapter clears both so that
     * the next draw rebuilds them.
     */
    private View mHeader;
    private String mHeaderId;
    private String mRefreshTime;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        // The list reports scrolls here so that they can be forwarded and the pinned header
        // redrawn.
        mList.setOnScrollListener(this);
        addView(mList);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(0, 30, 0, 30);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Shows progress until the caller calls stopLoadMore. Nothing happens when no
                    // listener is set.
                    mFooter.setText("Loading...");
                    mListener.onLoadMore();
                }
            }
        });
        // Sets the footer's first text.
        stopLoadMore();
        // Pull-to-refresh stays off until setPullRefreshEnable(true).
        setEnabled(false);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
    }

    public void setMyScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        // Removes the footer first, so enabling it again never adds it twice.
        mList.removeFooterView(mFooter);
        if (enable) {
            mList.addFooterView(mFooter);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        mHeader = null;
        mHeaderId = null;
        // Adapters that also implement SectionIndexer get SectionIndexerAdapterWrapper, and all
        // others get AdapterWrapper.
        mList.setAdapter(adapter instanceof SectionIndexer
                ? new SectionIndexerAdapterWrapper(getContext(), adapter)
                : new AdapterWrapper(getContext(), adapter));
    }

    public void stopRefresh() {
        setRefreshing(false);
    }

    public void stopLoadMore() {
        mFooter.setText(mRefreshTime == null ? "Load more" : "Load more (updated " + mRefreshTime + ")");
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
        stopLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Forces dispatchDraw so the pinned header follows each scroll.
        invalidate();
    }

    /** Draws the header of the first visible row's day over the top of the list. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = mList.getFirstVisiblePosition();
        // Nothing is drawn when the list is empty or the first visible position is past the data,
        // for example when only the footer shows.
        if (mAdapter == null || first >= mAdapter.getCount()) {
            return;
        }
        String id = mAdapter.getHeaderId(first);
        // Rebuilds only when the first row's id changes. It passes the old view in for reuse and
        // lays the header out at the full list width.
        if (!id.equals(mHeaderId)) {
            mHeaderId = id;
            mHeader = mAdapter.getHeaderView(first, mHeader, this);
            mHeader.measure(MeasureSpec.makeMeasureSpec(mList.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
        }
        canvas.save();
        // Drawn at the list's top-left in this layout's coordinates, after the list has drawn, so
        // it sits on top.
        canvas.translate(mList.getLeft(), mList.getTop());
        mHeader.draw(canvas);
        canvas.restore();
    }
}
