/*
 * Stand-in for the PinnedHeaderListView library's list (no registry serves that library), written
 * from this app's callers. It shows a SectionedBaseAdapter and keeps the header of the section at
 * the top pinned above the rows, pushed up by the next header as it arrives. Its item listener gets
 * the section and the position within it; footer rows belong to no section and take no taps.
 */
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	private SectionedBaseAdapter adapter;
	private OnScrollListener scrollListener;
	private View header;
	private int headerOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = (SectionedBaseAdapter) adapter;
		header = null;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void addFooterView(View v) {
		addFooterView(v, null, false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (adapter == null || adapter.getSectionCount() == 0 || getChildCount() == 0
				|| firstVisibleItem >= adapter.getCount()) {
			header = null;
			return;
		}
		int section = adapter.getSectionForPosition(firstVisibleItem);
		header = adapter.getSectionHeaderView(section, header, this);
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, getWidth(), header.getMeasuredHeight());
		headerOffset = 0;
		View next = getChildAt(1);
		if (next != null && firstVisibleItem + 1 < adapter.getCount()
				&& adapter.isSectionHeader(firstVisibleItem + 1)
				&& next.getTop() < header.getMeasuredHeight()) {
			headerOffset = next.getTop() - header.getMeasuredHeight();
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (header != null) {
			canvas.save();
			canvas.translate(0, headerOffset);
			header.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Turns the list's flat position into a section and a position within it.
	 */
	public abstract static class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
			if (listAdapter instanceof HeaderViewListAdapter) {
				listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
			}
			SectionedBaseAdapter sectioned = (SectionedBaseAdapter) listAdapter;
			if (rawPosition >= sectioned.getCount()) {
				return;
			}
			int section = sectioned.getSectionForPosition(rawPosition);
			int position = sectioned.getPositionInSectionForPosition(rawPosition);
			if (position == -1) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, position, id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section,
				int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section,
				long id);
	}
}
