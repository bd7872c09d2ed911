package uk.co.weldevan.momenta.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import uk.co.weldevan.momenta.R;

public class SocialUtils {

	/**
	 * Opens the company Twitter page in whichever app handles the URL.
	 */
	public static void showTwitter(Activity activity) {
		// This throws ActivityNotFoundException if no installed app handles the URL.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.twitter_url))));
	}
}
