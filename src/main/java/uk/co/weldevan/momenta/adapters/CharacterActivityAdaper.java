/*
 * Shows ContentTable records from the ActiveAndroid ModelAdapter as rows holding each record's
 * activity text. Row views are reused through a ViewHolder stored in the view's tag.
 */
package uk.co.weldevan.momenta.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.widget.ModelAdapter;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.ContentTable;

@SuppressLint("ViewConstructor")
public class CharacterActivityAdaper extends ModelAdapter<ContentTable> {

	public CharacterActivityAdaper(final Context context, final int resource) {

		super(context, resource);

		// The inflater is created only when a non-null context is given.
		if (context != null) {
			mInflater = LayoutInflater.from(context);
		}
	}

	private class ViewHolder {
		TextView titleView;
	}

	private LayoutInflater mInflater;

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;

		// Only a freshly inflated row looks up its TextView. Recycled rows take the cached holder
		// from their tag, so the tag has to be set whenever a row is inflated.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.row_character_activity, parent, false);

			holder.titleView = (TextView) convertView.findViewById(R.id.row_character_activity_title);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ContentTable contentable = getItem(position);

		holder.titleView.setText(contentable.getActivity());

		return convertView;
	}
}
