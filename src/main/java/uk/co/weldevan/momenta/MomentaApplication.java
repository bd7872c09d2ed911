package uk.co.weldevan.momenta;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

public class MomentaApplication extends Application {

	/**
	 * When true, Back in the questionnaire always leaves it. Nothing sets it.
	 */
	public static boolean reviewResults;

	private static boolean sPreviousPage;
	private static String sFirstLastName;

	@Override
	public void onCreate() {
		super.onCreate();
		// ActiveAndroid must be initialised before any Model class such as Question is read or
		// saved. Application.onCreate runs before any activity.
		ActiveAndroid.initialize(this);
	}

	public static void setPreviousPage(boolean previousPage) {
		sPreviousPage = previousPage;
	}

	public static void setFirst_last_name(String firstLastName) {
		sFirstLastName = firstLastName;
	}
}
