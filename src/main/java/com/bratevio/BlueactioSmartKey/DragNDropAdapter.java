package com.bratevio.BlueactioSmartKey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of text for DragNDropListView over the caller's own list, which a drop or a removal
 * changes in place.
 */
public class DragNDropAdapter extends BaseAdapter implements DropListener, RemoveListener {
	private final int[] ids;
	private final int[] layouts;
	private final LayoutInflater inflater;
	private final ArrayList<String> content;

	public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs, ArrayList<String> content) {
		this.inflater = LayoutInflater.from(context);
		this.layouts = itemLayouts;
		this.ids = itemIDs;
		this.content = content;
	}

	public int getCount() {
		return content.size();
	}

	public String getItem(int position) {
		return content.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(layouts[0], parent, false);
		((TextView) row.findViewById(ids[0])).setText(content.get(position));
		return row;
	}

	/** Moves the row at from to to. */
	public void onDrop(int from, int to) {
		String row = content.remove(from);
		content.add(to, row);
		notifyDataSetChanged();
	}

	public void onRemove(int which) {
		if (which >= 0 && which < content.size()) {
			content.remove(which);
			notifyDataSetChanged();
		}
	}
}
