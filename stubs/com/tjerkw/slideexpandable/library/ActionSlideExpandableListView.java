/*
 * Stand-in for SlideExpandableListView (com.tjerkw.slideexpandable.library), written for this project:
 * in each row, R.id.expandable starts hidden and a tap on R.id.expandable_toggle_button shows or hides it.
 */
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.BitSet;

/**
 * Shows or hides the expandable part at once on each tap, unlike the library, which animates the
 * expand and collapse; which rows are open is kept by position in a bit set.
 */
public class ActionSlideExpandableListView extends ListView {

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new ExpandableAdapter(adapter));
	}

	private static class ExpandableAdapter extends BaseAdapter {

		private final ListAdapter mWrapped;
		// Positions whose expandable part is open; recycled rows are set from this.
		private final BitSet mOpen = new BitSet();

		ExpandableAdapter(ListAdapter wrapped) {
			mWrapped = wrapped;
			wrapped.registerDataSetObserver(new DataSetObserver() {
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

		@Override
		public int getCount() {
			return mWrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mWrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mWrapped.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return mWrapped.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mWrapped.getItemViewType(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = mWrapped.getView(position, convertView, parent);
			final View expandable = row.findViewById(R.id.expandable);
			View toggle = row.findViewById(R.id.expandable_toggle_button);
			if (expandable != null) {
				expandable.setVisibility(mOpen.get(position) ? View.VISIBLE : View.GONE);
				if (toggle != null) {
					toggle.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mOpen.flip(position);
							expandable.setVisibility(mOpen.get(position) ? View.VISIBLE : View.GONE);
						}
					});
				}
			}
			return row;
		}
	}
}
