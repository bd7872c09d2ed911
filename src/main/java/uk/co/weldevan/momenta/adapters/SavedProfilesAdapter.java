/*
 * Binds saved Person records into rows showing name, date, profile title and a status label. Each
 * row's four TextViews are cached in a ViewHolder kept in the view's tag. Every field is set on
 * each call, with a fallback for missing data, so a recycled row does not keep another person's
 * text.
 */
package uk.co.weldevan.momenta.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.widget.ModelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.Person;

/************************************************************************
 * Adapter displaying saved profiles *
 ***********************************************************************/
public class SavedProfilesAdapter extends ModelAdapter<Person> {

	private LayoutInflater mInflater;

	public SavedProfilesAdapter(final Context context, final List<Person> persons) {
		super(context, 0, persons);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final Person p = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_saved_profile, null);
			holder = new ViewHolder();
			holder.mPersonNameView = (TextView) convertView.findViewById(R.id.row_saved_profile_person_name);
			holder.mDateView = (TextView) convertView.findViewById(R.id.row_saved_profile_date);
			holder.mProfileTitleView = (TextView) convertView.findViewById(R.id.row_saved_profile_profile_title);
			holder.mStatusView = (TextView) convertView.findViewById(R.id.row_saved_profile_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With no stored date, today's date is shown as day, short month name and four-digit year,
		// formatted in the device locale.
		if (!TextUtils.isEmpty(p.getDate())) {
			holder.mDateView.setText(p.getDate());
		} else {

			final Calendar c = Calendar.getInstance();

			final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

			holder.mDateView.setText(sdf.format(c.getTime()));
		}

		// A title that is empty, or is the literal text "null", is shown as "The Not Profiled".
		if ((TextUtils.isEmpty(p.getProfileTitleName())) || (p.getProfileTitleName().equals("null"))) {
			holder.mProfileTitleView.setText("The Not Profiled");
		} else {
			holder.mProfileTitleView.setText(p.getProfileTitleName());
		}

		holder.mPersonNameView.setText(p.getFname());

		// Status comes from two fields. An empty username gives "Legacy", and a username with
		// webId 0 gives "Offline". Any other webId clears the label, which matters when the row is
		// recycled from one that showed a status.
		if (TextUtils.isEmpty(p.username)) {
			holder.mStatusView.setText("Legacy");
		} else {

			if (p.webId == 0) {
				holder.mStatusView.setText("Offline");
			} else {
				holder.mStatusView.setText(null);
			}
		}

		return convertView;
	}

	/**
	 * Caches the four row TextViews so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {

		TextView mPersonNameView;
		TextView mDateView;
		TextView mProfileTitleView;
		TextView mStatusView;
	}
}
