/*
 * Acts as the shared base for the tablet screens. It fades screens in and out, locks them to
 * landscape, and wires a seven-button side menu. Subclasses call setContentView in their own
 * onCreate. The menu is only wired in onResume, which runs after onCreate, so by then the subclass
 * layout is in place and its menu buttons can be found. Each button either starts another screen
 * or, for logout, shows a confirmation dialog.
 */
package uk.co.weldevan.momenta.tablet;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.utils.DialogUtils;

public class ActivityTabBase extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		// The fade transition and the landscape lock are set right after the superclass has
		// created the activity, before the subclass sets its view.
		super.onCreate(arg0);
		
		// Override transition (fade in)
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		// Lock orientation to landscape
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	@Override
	protected void onPause() {
		// Override transition (fade out)
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Sets the fade as the transition for whatever screen replaces this one as it pauses.
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the listeners are attached again each time. A layout without
		// one of the seven slide_menu ids gives a null view and fails when its listener is set.
		initSideMenu();
	}

	/*
	 * Side menu
	 */
	private void initSideMenu() {

		// Every screen extending this class must have all seven of these views in its layout.
		ImageView homeButton = (ImageView) findViewById(R.id.slide_menu_home);
		ImageView createProfileButton = (ImageView) findViewById(R.id.slide_menu_create_profile);
		ImageView tutorialButton = (ImageView) findViewById(R.id.slide_menu_tutorial);
		ImageView savedProfilesButton = (ImageView) findViewById(R.id.slide_menu_saved_profile);
		ImageView settingsButton = (ImageView) findViewById(R.id.slide_menu_settings);
		ImageView aboutButton = (ImageView) findViewById(R.id.slide_menu_about);
		ImageView logoutButton = (ImageView) findViewById(R.id.slide_menu_logout);

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityTabBase.this, ActivityTabHome.class);
				// With CLEAR_TOP, if ActivityTabHome is already in the back stack, the screens
				// above it are closed and it comes to the front, rather than a second copy being
				// pushed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		createProfileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityTabBase.this, ActivityTabCreateProfileStart.class));
			}
		});

		tutorialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityTabBase.this, ActivityTabTutorial.class));
			}
		});

		savedProfilesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityTabBase.this, ActivityTabSavedProfiles.class));
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings button opens VideoAdminTabActivity.
				startActivity(new Intent(ActivityTabBase.this, VideoAdminTabActivity.class));
			}
		});

		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityTabBase.this, ActivityTabAbout.class));
			}
		});

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout itself is left to the dialog. This screen only asks for the confirmation.
				DialogUtils.showConfirmLogoutDialog(ActivityTabBase.this);
			}
		});
	}
}
