// Stands in for StickyListHeaders' list view (se.emilsjolander.stickylistheaders): a ListView whose rows carry
// their section header, with the header of the top row held over the list.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

public class StickyListHeadersListView extends FrameLayout {
    private final WrappedList mList;
    private StickyListHeadersAdapter mAdapter;
    private View mHeader;
    private boolean mAreHeadersSticky = true;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new WrappedList(context);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                updateHeader();
            }
        });
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        if (mHeader != null) removeView(mHeader);
        mHeader = null;
        mList.setAdapter(adapter == null ? null : new Wrapper(adapter));
        updateHeader();
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener == null ? null : (parent, view, position, id) ->
                listener.onItemClick(parent, view instanceof Row ? ((Row) view).item : view, position, id));
    }

    public void setAreHeadersSticky(boolean sticky) {
        mAreHeadersSticky = sticky;
        updateHeader();
    }

    /** The list is always drawn under the sticky header here, as its one caller asks. */
    public void setDrawingListUnderStickyHeader(boolean under) {
    }

    public void setDivider(Drawable divider) {
        mList.setDivider(divider);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        mList.setVerticalScrollBarEnabled(enabled);
    }

    public void setSelection(int position) {
        mList.setSelection(position);
    }

    public void addHeaderView(View v) {
        mList.addHeaderView(v);
    }

    public boolean removeHeaderView(View v) {
        return mList.removeHeaderView(v);
    }

    public int getHeaderViewsCount() {
        return mList.getHeaderViewsCount();
    }

    /** Lays out the rows now (after setSelection or a data change) and refreshes the sticky header. */
    public void onLayoutChildren() {
        mList.layoutNow();
        updateHeader();
    }

    /**
     * Only swaps in the header of the first visible row, counting past the list's header views.
     * Unlike the library, it does not push the sticky header up as the next section's header
     * reaches it. The first row's own copy of that header also stays visible under it.
     */
    private void updateHeader() {
        int pos = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
        View header = null;
        if (mAreHeadersSticky && mAdapter != null && pos >= 0 && pos < mAdapter.getCount()) {
            header = mAdapter.getHeaderView(pos, mHeader, this);
        }
        if (header != mHeader) {
            if (mHeader != null) removeView(mHeader);
            mHeader = header;
            if (header != null) addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private static class WrappedList extends ListView {
        WrappedList(Context context) {
            super(context);
        }

        void layoutNow() {
            layoutChildren();
        }
    }

    /** One list row: the section header when the row starts a section, then the item. */
    private static class Row extends LinearLayout {
        View header, item;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    private class Wrapper extends BaseAdapter {
        private final StickyListHeadersAdapter adapter;

        Wrapper(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                public void onChanged() {
                    notifyDataSetChanged();
                    updateHeader();
                }

                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        public int getCount() {
            return adapter.getCount();
        }

        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            View item = adapter.getView(position, row.item, row);
            View header = null;
            if (position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
                header = row.header = adapter.getHeaderView(position, row.header, row);
            }
            row.removeAllViews();
            if (header != null) row.addView(header, rowParams(header));
            row.addView(item, rowParams(item));
            row.item = item;
            return row;
        }

        private LinearLayout.LayoutParams rowParams(View v) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lp != null ? lp.height : LayoutParams.WRAP_CONTENT);
        }
    }
}
