/* Stand-in for ActiveAndroid (com.activeandroid), written for this project: an ArrayAdapter of models. */
package com.activeandroid.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.activeandroid.Model;

import java.util.Collection;
import java.util.List;

public class ModelAdapter<T extends Model> extends ArrayAdapter<T> {

	public ModelAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public ModelAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
	}

	public ModelAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	/** Replaces the contents with the given items, then notifies once. */
	public void setData(Collection<? extends T> data) {
		setNotifyOnChange(false);
		clear();
		if (data != null) {
			addAll(data);
		}
		notifyDataSetChanged();
	}
}
