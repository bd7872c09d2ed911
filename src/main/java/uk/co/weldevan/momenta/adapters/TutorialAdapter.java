/*
 * Supplies a fixed list of thirteen tutorial rows, reusing the row_about_generic layout. Each
 * row's title and message come by position from paired tut_title and tut_message string resources.
 * getCount bounds the positions to the thirteen cases the switch handles.
 */
package uk.co.weldevan.momenta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import uk.co.weldevan.momenta.R;

public class TutorialAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public TutorialAdapter(final Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_about_generic, parent, false);
		}

		TextView title = (TextView) convertView.findViewById(R.id.expandable_toggle_button);
		TextView message = (TextView) convertView.findViewById(R.id.row_about_generic_message);

		// Position n maps to resources numbered n + 1; for example, position 12 shows tut_title_13
		// and tut_message_13. Both texts are set in every case, so recycled rows never keep
		// earlier text.
		switch (position) {
		case 0:
			title.setText(R.string.tut_title_1);
			message.setText(R.string.tut_message_1);
			break;

		case 1:
			title.setText(R.string.tut_title_2);
			message.setText(R.string.tut_message_2);
			break;

		case 2:
			title.setText(R.string.tut_title_3);
			message.setText(R.string.tut_message_3);
			break;

		case 3:
			title.setText(R.string.tut_title_4);
			message.setText(R.string.tut_message_4);
			break;

		case 4:
			title.setText(R.string.tut_title_5);
			message.setText(R.string.tut_message_5);
			break;

		case 5:
			title.setText(R.string.tut_title_6);
			message.setText(R.string.tut_message_6);
			break;

		case 6:
			title.setText(R.string.tut_title_7);
			message.setText(R.string.tut_message_7);
			break;

		case 7:
			title.setText(R.string.tut_title_8);
			message.setText(R.string.tut_message_8);
			break;

		case 8:
			title.setText(R.string.tut_title_9);
			message.setText(R.string.tut_message_9);
			break;

		case 9:
			title.setText(R.string.tut_title_10);
			message.setText(R.string.tut_message_10);
			break;

		case 10:
			title.setText(R.string.tut_title_11);
			message.setText(R.string.tut_message_11);
			break;

		case 11:
			title.setText(R.string.tut_title_12);
			message.setText(R.string.tut_message_12);
			break;

		case 12:
			title.setText(R.string.tut_title_13);
			message.setText(R.string.tut_message_13);
			break;

		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Must equal the number of switch cases; a larger count would give rows whose text the
		// switch leaves unset.
		return 13;
	}

	@Override
	public Object getItem(final int position) {
		// Rows carry no data object and all share id 0, so content is driven only by position.
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}
}
