/*
 * Supplies a fixed list of six question-and-answer rows. Each row is inflated from the shared
 * row_about_generic layout, and its title and message text are picked by position from paired
 * string resources. getCount is what limits the list to the six positions the switch handles.
 */
package uk.co.weldevan.momenta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import uk.co.weldevan.momenta.R;

public class AboutAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public AboutAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is. Every handled position sets both texts, so content
		// left from another position is overwritten.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_about_generic, parent, false);
		}

		TextView title = (TextView) convertView.findViewById(R.id.expandable_toggle_button);
		TextView message = (TextView) convertView.findViewById(R.id.row_about_generic_message);

		switch (position) {
		case 0:
			title.setText(R.string.faq_title_1);
			message.setText(R.string.faq_message_1);
			break;

		case 1:
			title.setText(R.string.faq_title_2);
			message.setText(R.string.faq_message_2);
			break;

		case 2:
			title.setText(R.string.faq_title_3);
			message.setText(R.string.faq_message_3);
			break;

		case 3:
			title.setText(R.string.faq_title_4);
			message.setText(R.string.faq_message_4);
			break;

		case 4:
			title.setText(R.string.faq_title_5);
			message.setText(R.string.faq_message_5);
			break;

		case 5:
			title.setText(R.string.faq_title_6);
			message.setText(R.string.faq_message_6);
			break;
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Must match the number of cases in getView; a higher count would give rows whose text the
		// switch leaves unset.
		return 6;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}
}
