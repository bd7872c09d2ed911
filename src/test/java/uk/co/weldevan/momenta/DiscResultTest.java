package uk.co.weldevan.momenta;

import android.content.Context;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.ProfileOrphans;
import uk.co.weldevan.momenta.model.QuestionHighlight;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.tasks.ParseAssessmentContentTask;
import uk.co.weldevan.momenta.utils.ContentUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of Person.generateProfile. A slider value v (0..120) counts v-60 pushed 40 away from 0, summed
 * per attribute over its four questions (D 1, 5, 9, 13; I 2, 6, ...).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscResultTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	/** Signs in; questions and orphans from the assets, content rows from the stand-in, as the app loads them. */
	static void seed(Context app) throws Exception {
		TestSupport.signIn(app);
		ContentUtils.populateQuestionsOrphansDatabase(app);
		final boolean[] parsed = {false};
		GBEHelper.getInstance().getAllAsync("AssessmentContent", new GBEHelper.GenericResponseListener() {
			public void onStart() {
			}

			public void onDownloadSuccess(String response) {
				new ParseAssessmentContentTask() {
					@Override
					protected void onPostExecute(Void aVoid) {
						parsed[0] = true;
					}
				}.execute(response);
			}

			public void onDownloadError(Exception e) {
				throw new AssertionError(e);
			}
		}, true);
		// The parse task runs after the download, so wait for it and for all 68 orphans from the
		// assets.
		TestSupport.await(() -> parsed[0] && new Select().from(ProfileOrphans.class).execute().size() == 68);
	}

	@Before
	public void seed() throws Exception {
		seed(mApp);
	}

	/** Slider values of questions 1..16 with the given value for every D, I, S and C question. */
	static int[] answers(int d, int i, int s, int c) {
		int[] values = new int[16];
		for (int n = 0; n < 16; n++) {
			// Question n+1 belongs to attribute n % 4 (D, I, S, C), so D holds questions 1, 5, 9
			// and 13.
			values[n] = new int[] {d, i, s, c}[n % 4];
		}
		return values;
	}

	/** "SIC-D" answers but with Dominance 100, 80, -80, -100, which trips the highlighting rule. */
	static int[] tripping() {
		int[] values = answers(70, 40, 30, 50);
		values[0] = 120;
		values[4] = 100;
		values[8] = 20;
		values[12] = 0;
		return values;
	}

	private static Person person(int... values) throws Exception {
		Person person = new Person();
		person.setFname("P");
		person.save();
		QuestionResult result = new QuestionResult();
		result.person = person;
		String[] attributes = {"Dominance", "Influence", "Steadiness", "Conscientiousness"};
		for (int n = 1; n <= 16; n++) {
			// Reflection fills the public fields question1Score to question16Score, and their
			// attributes cycle in the same D, I, S, C order.
			QuestionResult.class.getField("question" + n + "Score").setInt(result, values[n - 1]);
			QuestionResult.class.getField("question" + n + "Attribute").set(result, attributes[(n - 1) % 4]);
		}
		result.save();
		return person;
	}

	/** The stored result, or "none: " and the kept one when generateProfile fails. */
	private String profile(int... values) throws Exception {
		Person person = person(values);
		// On failure, discResult is whatever was kept, "" in these tests.
		return person.generateProfile(mApp) ? person.discResult : "none: " + person.discResult;
	}

	@Test
	public void resultWithContentOrMappedThroughTheOrphans() throws Exception {
		// S -280, I -240, C -200, D 200: "SIC-D" has content.
		Person pioneer = person(answers(70, 40, 30, 50));
		assertTrue(pioneer.generateProfile(mApp));
		assertEquals("SIC-D", pioneer.discResult);
		assertEquals("The Pioneer", pioneer.profileTitleName);
		// D -280, I -240, S 200, C 240: "DI-SC" has none, its orphan alternative has.
		assertEquals("IDS-C", profile(answers(30, 40, 70, 80)));

		// Every result the rules can give has content, directly or through its orphan.
		List<String> results = new ArrayList<String>();
		// 24 letter orders, each with the line after the first, second or third letter, give 72
		// results.
		permute("", "DISC", results);
		for (String letters : results) {
			for (int line = 1; line <= 3; line++) {
				String result = letters.substring(0, line) + "-" + letters.substring(line);
				ProfileOrphans orphan = new Select().from(ProfileOrphans.class).where("OrphanName = ?", result).executeSingle();
				// An orphan result is looked up through its alternative, as for "DI-SC".
				String shown = orphan == null ? result : orphan.getOrphan_alternative();
				assertNotNull(result, new Select().from(ContentTable.class).where("Profile = ?", shown).executeSingle());
			}
		}
	}

	private static void permute(String prefix, String rest, List<String> out) {
		if (rest.isEmpty()) {
			out.add(prefix);
		}
		for (int i = 0; i < rest.length(); i++) {
			permute(prefix + rest.charAt(i), rest.substring(0, i) + rest.substring(i + 1), out);
		}
	}

	@Test
	public void tiesAreSplitInAFixedOrder() throws Exception {
		// All four at 200: D ends highest.
		assertEquals("SIC-D", profile(answers(70, 70, 70, 70)));
		// All four at -200: C ends highest.
		assertEquals("IDS-C", profile(answers(50, 50, 50, 50)));
		// D -200, S -240, I and C 200: I ends above C.
		assertEquals("CDS-I", profile(answers(50, 70, 40, 70)));
	}

	@Test
	public void allScoresBelowOrAboveTheLine() throws Exception {
		// D -400, I -360, S -300: with C at -248 the line goes before the highest, at -252 there is no result.
		assertEquals("IDS-C", profile(answers(0, 10, 25, 38)));
		assertEquals("none: ", profile(answers(0, 10, 25, 37)));
		// I 300, S 360, C 400: with D at 248 the line goes after the lowest, at 252 there is no result.
		assertEquals("IDS-C", profile(answers(82, 95, 110, 120)));
		assertEquals("none: ", profile(answers(83, 95, 110, 120)));
	}

	@Test
	public void highlightingRuleFlagsTheAttributesQuestions() throws Exception {
		int[] values = tripping();
		Person person = person(values);
		// The first call fails and marks the person adjustable; the next call with the same
		// answers succeeds.
		assertFalse(person.generateProfile(mApp));
		assertTrue(person.isAdjustable());
		QuestionHighlight highlight = QuestionHighlight.getInstance();
		assertTrue(highlight.isQuestion1Highlighted() && highlight.isQuestion5Highlighted()
				&& highlight.isQuestion9Highlighted() && highlight.isQuestion13Highlighted());
		assertFalse(highlight.isQuestion2Highlighted() || highlight.isQuestion16Highlighted());
		// Once adjustable, the same answers give a profile.
		assertTrue(person.generateProfile(mApp));
		// Dominance sums to 100 + 80 - 80 - 100 = 0 here, yet the result is still "SIC-D".
		assertEquals("SIC-D", person.discResult);

		// Dominance 79 or -79 at most is short of it; 0 counts below the line; one below is not enough.
		int[][] dominance = {{99, 99, 20, 59}, {120, 100, 21, 59}, {120, 120, 60, 20}, {120, 100, 20, 61}};
		boolean[] fires = {false, false, true, false};
		for (int k = 0; k < dominance.length; k++) {
			for (int q = 0; q < 4; q++) {
				// Only the Dominance slots (indexes 0, 4, 8, 12) change, and each case starts from
				// the previous case's array.
				values[q * 4] = dominance[k][q];
			}
			Person p = person(values);
			// Each case uses a fresh person, so no adjustable mark carries over from earlier
			// calls.
			assertEquals("case " + k, fires[k], p.checkAndHighlightQuestions(p.getQuestionsForPerson()));
		}
	}
}
