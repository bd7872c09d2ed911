/*
 * Tablet home screen: its five buttons each start another tablet screen, and creating it also
 * starts a content download through ContentDownloader. Pressing back sets the static
 * FINISH_ACTIVITY flag on ActivityLogin before normal back handling runs.
 */
package uk.co.weldevan.momenta.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityLogin;
import uk.co.weldevan.momenta.utils.ContentDownloader;

public class ActivityTabHome extends ActivityTabBase {
    private static final String TAG = ActivityTabHome.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_tab_home);

        // These casts assume the layout declares these views as ImageViews; any other type throws
        // ClassCastException here.
        ImageView createProfileButton = (ImageView) findViewById(R.id.activity_tab_home_create_profile_button);
        ImageView reviewProfilesButton = (ImageView) findViewById(R.id.activity_tab_home_review_button);
        ImageView tutorialButton = (ImageView) findViewById(R.id.activity_tab_home_tutorial_button);
        ImageView aboutButton = (ImageView) findViewById(R.id.activity_tab_home_about_button);


        createProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityTabHome.this, ActivityTabCreateProfileStart.class));
            }
        });

        reviewProfilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityTabHome.this, ActivityTabSavedProfiles.class));
            }
        });

        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityTabHome.this, ActivityTabTutorial.class));
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityTabHome.this, ActivityTabAbout.class));
            }
        });

        // The settings button is used without a cast, because setting a click listener only needs
        // a View.
        findViewById(R.id.activity_tab_home_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityTabHome.this, VideoAdminTabActivity.class));
            }
        });

        // This runs on every onCreate, so recreating the screen, such as after a rotation, starts
        // another download.
        new ContentDownloader(this).downloadContent();
    }

    @Override
    public void onBackPressed() {
        // The static flag stays true after this screen finishes, so any code that reads it later
        // sees it set until something resets it.
        ActivityLogin.FINISH_ACTIVITY =true;
        super.onBackPressed();
    }
}
