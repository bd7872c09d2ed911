/*
 * Sends analytics events to Flurry, each one an event name plus a string map of details taken from
 * preferences and Person fields. Most puts sit in try blocks that swallow exceptions, so a failing
 * lookup or a null person drops those keys while the event itself is still logged.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import uk.co.weldevan.momenta.model.Person;

public class FlurryHelper {


    public static void trackUnableToProfile(Context context, Person person) {
        Map<String, String> event = new HashMap<String, String>();
        try {
            event.put("company", PreferenceClass.getUserCompany(context));
        } catch (Exception ignored) {}
        // HashMap accepts null values, so this try only matters when person is null or reading the
        // field throws; DISC_Result is then left out.
        try {
            event.put("DISC_Result", person.discResult);
        } catch (Exception ignored) {}
        FlurryAgent.logEvent("Unable_to_profile_person", event);
    }

    public static void trackPersonProfiled(Context context, Person person, boolean newProfile) {
        Map<String, String> event = new HashMap<String, String>();
        try {
            event.put("company", PreferenceClass.getUserCompany(context));
        } catch (Exception ignored) {}
        try {
            event.put("profile", person.profileTitleName);
            event.put("username", person.username);
        } catch (Exception ignored) {}

        // newProfile only picks between the two event names; the details map is the same either
        // way.
        if(newProfile) {
            FlurryAgent.logEvent("New_person_profiled", event);
        } else {
            FlurryAgent.logEvent("Existing_person_profile_altered", event);
        }
    }

    public static void trackLogin(Context context, String username) {
        Map<String, String> event = new HashMap<String, String>();
        // Unlike the other methods, the company lookup here is outside any try block, so an
        // exception from it stops the event from being logged.
        event.put("company", PreferenceClass.getUserCompany(context));
        try {
            event.put("username", username);
        } catch (Exception ignored) {}

        FlurryAgent.logEvent("Log_In", event);
    }

    public static void trackAppStart(Context context, boolean loginRequired) {
        Map<String, String> event = new HashMap<String, String>();
        try {
            event.put("loginRequired", loginRequired ? "YES" : "NO");
            event.put("username", PreferenceClass.getUserName(context));
            event.put("company", PreferenceClass.getUserCompany(context));
        } catch (Exception ignored) {}
        // These events share the Log_In name with trackLogin; only these carry the loginRequired
        // entry of YES or NO.
        FlurryAgent.logEvent("Log_In", event);
    }

    public static void trackHighlightingRuleInvoked(String category) {
        Map<String, String> event = new HashMap<String, String>();
        event.put("Category", category);
        FlurryAgent.logEvent("Highlighting_Rule_Invoked", event);
    }


}
