/*
 * Rebuilds the local question and orphan tables from two XML files named in string resources, and
 * uses a stored timestamp to decide whether content is due for a refresh. The rebuild runs in a
 * background AsyncTask. It first deletes every stored Question and ProfileOrphans row, then parses
 * the questions file and the orphans file in that order, each with its own parser and handler. The
 * refresh check reads the last refresh time from PreferenceClass and compares it with the current
 * time.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.mimminito.minimizeutils.xml.MinimizeXMLParser;

import java.util.Calendar;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.ProfileOrphans;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.xmlparsers.OrphanHandler;
import uk.co.weldevan.momenta.xmlparsers.QuestionHandler;

public class ContentUtils {

	private static final String TAG = ContentUtils.class.getSimpleName();

	/**
	 * Nothing is returned or reported to the caller, and every caught failure is only printed. A
	 * caller cannot tell when, or whether, population finished.
	 */
	public static void populateQuestionsOrphansDatabase(final Context context) {

		//Start form Async Task
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					//Drop old information
					new Delete().from(Question.class).execute(); 
					// Both deletes run before any parsing. If a later parse step throws, the
					// tables have already been cleared and are not restored.
					new Delete().from(ProfileOrphans.class).execute();

					//Generate Questions
					MinimizeXMLParser questionParser = new MinimizeXMLParser();
					QuestionHandler questionHandler = new QuestionHandler();

					questionParser.setElementHandler(questionHandler);
					//Convert Questions to InputSource
					questionParser.parse(Utils.loadFileAsInputSource(context, context.getResources().getString(R.string.questions_file_path)));

					//Generate Orphans
					MinimizeXMLParser profileParser = new MinimizeXMLParser();
					OrphanHandler orphanHandler = new OrphanHandler();

					profileParser.setElementHandler(orphanHandler);
					// Orphans are parsed only after the questions parse returns without throwing.
					profileParser.parse(Utils.loadFileAsInputSource(context, context.getResources().getString(R.string.orphans_file_path)));

					//DEBUG
					Log.d(TAG, "***Database Populated***");

				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (FactoryConfigurationError e) {
					// FactoryConfigurationError extends Error, so without this clause the final
					// Exception clause would not catch it.
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * Checks if the content is due for a refresh
	 * @return true if need to be refreshed
	 */
	public static boolean requireForceRefreshData(Context context) {

		// Defaults to false, so a stored value of -1 skips the comparison and returns false.
		boolean result = false;
		long lastRefreshDate = PreferenceClass.getLastContentRefreshDate(context);
		if (lastRefreshDate !=-1) {
			Calendar requiredRefreshCal = Calendar.getInstance();
			requiredRefreshCal.setTimeInMillis(lastRefreshDate);
			// The refresh is due 20 days after the last one. With a last refresh at noon on day 1,
			// it becomes due at noon on day 21, and only a time strictly after that returns true.
			requiredRefreshCal.add(Calendar.DATE, 20);
			Log.d(TAG, "Required Refresh Date: " + requiredRefreshCal.getTime().toString());
			Calendar nowCal = Calendar.getInstance();
			Log.d(TAG, "Now Calendar: " + nowCal.getTime().toString());
			if (nowCal.after(requiredRefreshCal)) {
				result = true;
			}
		}
		
		return result;
	}
	
	

}
