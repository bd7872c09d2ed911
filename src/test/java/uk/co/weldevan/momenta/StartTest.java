/*
 * Checks that the launcher activity, started the way a launcher would start it through
 * StartApp.launch, is the login activity on both screen sizes. The phone must show the flip view,
 * the user-name field, the corner question and the login label. The tablet must show the login and
 * change-password buttons.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.weldevan.momenta.activities.ActivityLogin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void phoneStartsOnTheFlipViewLoginPage() throws Exception {
		Activity activity = StartApp.launch(StartApp.PHONE);
		assertTrue(activity instanceof ActivityLogin);
		assertNotNull(activity.findViewById(R.id.flipView));
		assertNotNull(activity.findViewById(R.id.username_edit));
		assertNotNull(activity.findViewById(R.id.fragment_login_corner_question));
		String text = TestSupport.visibleText(activity.getWindow().getDecorView());
		// The whole visible text is the failure message, so a failing run prints what the screen
		// did show.
		assertTrue(text, text.contains(activity.getString(R.string.label_login)));
	}

	@Test
	public void tabletStartsOnTheLoginFormWithItsOptions() throws Exception {
		Activity activity = StartApp.launch(StartApp.TABLET);
		assertTrue(activity instanceof ActivityLogin);
		assertNotNull(activity.findViewById(R.id.login_button));
		assertNotNull(activity.findViewById(R.id.change_password_button));
	}
}
