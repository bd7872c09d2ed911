/*
 * Persists a person's DISC profile as an ActiveAndroid row and computes it from sixteen stored
 * question scores. generateProfile drives the flow. getQuestionsForPerson loads this person's
 * QuestionResult row and normalises each score. checkAndHighlightQuestions then decides, through
 * the shared QuestionHighlight singleton, whether any attribute's answers conflict enough to send
 * the person back to adjust sliders. Otherwise the per-attribute sums are tie-broken, ordered and
 * turned into a letter code, which is mapped through ProfileOrphans when ContentTable has no entry
 * for it, then stored in discResult with the content's title.
 */
package uk.co.weldevan.momenta.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import uk.co.weldevan.momenta.utils.FlurryHelper;

@Table(name = "Person")
public class Person extends Model {
    /**
     * Marker values stored in discResult instead of a letter code; isProfiled and isAdjustable
     * compare against them ignoring case.
     */
    private static final String ADJUSTABLE_RESULT = "Adjustable Result";
    private static final String INVALID_RESULT = "Invalid Result";
    private static final String TAG = Person.class.getSimpleName();

    @Column(name = "FirstName")
    public String fname;

    @Column(name = "username")
    public String username;

    /**
     * Starts empty, so a new person is neither profiled nor adjustable; later holds a letter code
     * or one of the two markers above.
     */
    @Column(name = "DISCResult")
    public String discResult = "";

    @Column(name = "profileTitleAndName")
    public String profileTitleName;

    @Column(name = "dirty")
    public boolean dirty;

    /**
     * Defaults to 0; equals compares it together with fname.
     */
    @Column(name = "webId")
    public int webId = 0;

    /**
     * Kept as text; the date comparators parse it with the pattern dd-MMM-yyyy.
     */
    @Column(name = "ProfileDate")
    public String date;

    public String getDate() {
        return date;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getProfileTitleName() {
        return profileTitleName;
    }

    public void setProfileTitleName(String profileTitleName) {
        this.profileTitleName = profileTitleName;
    }

    /**
     * Two persons are equal when first names and webId match; any other object falls back to
     * Model's own equality.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof Person) {
            Person p = (Person) o;
            result = p.getFname().equals(fname) && p.webId == this.webId;
        } else {
            result = super.equals(o);
        }

        return result;
    }

    /**
     * A constant hash stays consistent with equals whatever fname and webId hold.
     */
    @Override
    public int hashCode() {

        return 0;
    }

    /**
     * True only for a real letter code: empty text and both markers all count as not profiled.
     */
    public boolean isProfiled(){
        return !TextUtils.isEmpty(this.discResult) &&
                !this.discResult.equalsIgnoreCase(INVALID_RESULT) &&
                !this.discResult.equalsIgnoreCase(ADJUSTABLE_RESULT);
    }

    //The highlighting rule
    public boolean checkAndHighlightQuestions(ArrayList<BasicNameValuePair> questions) {
        boolean ruleInvoked = false;

        // Each list keeps only entries whose name matches exactly, in question order.
        ArrayList<BasicNameValuePair> dominanceList = getResultsByAttribute(questions, "Dominance");
        ArrayList<BasicNameValuePair> influenceList = getResultsByAttribute(questions, "Influence");
        ArrayList<BasicNameValuePair> steadinessList = getResultsByAttribute(questions, "Steadiness");
        ArrayList<BasicNameValuePair> conscientiousnessList = getResultsByAttribute(questions, "Conscientiousness");

        ArrayList<ArrayList<BasicNameValuePair>> allLists = new ArrayList<ArrayList<BasicNameValuePair>>();
        allLists.add(dominanceList);
        allLists.add(influenceList);
        allLists.add(steadinessList);
        allLists.add(conscientiousnessList);

        QuestionHighlight questionHighlight = QuestionHighlight.getInstance();
        // Every attribute is checked with no early exit, so each one that trips the rule gets its
        // questions highlighted, and the result is true if any did.
        for(ArrayList<BasicNameValuePair> aList: allLists) {
            if(isHighlightRuleInvokedForList(aList, questionHighlight)) {
                ruleInvoked = true;
            }
        }

        return ruleInvoked;
    }

    /**
     * Trips when one attribute's answers pull hard both ways: at least two scores above zero, at
     * least two at or below zero, one at 80 or more and one at -80 or less. With normalised
     * Dominance scores 90, 50, -90, -50 both counts are 2 and both extremes are present, so
     * questions 1, 5, 9 and 13 get highlighted.
     */
    private boolean isHighlightRuleInvokedForList(ArrayList<BasicNameValuePair> results, QuestionHighlight questionHighlight) {
        boolean ruleInvoked = false;
        int negativeScoreCount = 0;
        int positiveScoreCount = 0;

        boolean scoreBetweenMinus80AndMinus100 = false;
        boolean scoreBetweenPlus80AndPlus100 = false;
        for(BasicNameValuePair result: results) {
            if(Float.valueOf(result.getValue()) > 0)  {
                positiveScoreCount++;
            } else {
                // Zero falls in this branch, so a neutral answer (raw 60) counts towards the
                // negative total.
                negativeScoreCount++;
            }

            if(Float.valueOf(result.getValue()) >= 80) {
                scoreBetweenPlus80AndPlus100 = true;
            }

            if(Float.valueOf(result.getValue()) <= -80) {
                scoreBetweenMinus80AndMinus100 = true;
            }
        }

        if(negativeScoreCount >= 2 && positiveScoreCount >= 2 && scoreBetweenMinus80AndMinus100 && scoreBetweenPlus80AndPlus100) {
            // Reached only with at least four entries, all sharing one attribute name, so the last
            // entry just supplies that name.
            BasicNameValuePair lastResult = results.get(results.size() - 1); //last one
            Log.d(TAG, "Highlighting Rule invoked for " + lastResult.getName());
            FlurryHelper.trackHighlightingRuleInvoked(lastResult.getName());
            ruleInvoked = true;
            // The question numbers for each attribute are fixed here, not taken from where the
            // entries sat in the question list.
            if(lastResult.getName().equals("Dominance")) {
                highlightSpecificQuestions(questionHighlight, 1, 5, 9, 13);
            } else if(lastResult.getName().equals("Influence")) {
                highlightSpecificQuestions(questionHighlight, 2, 6, 10, 14);
            } else if(lastResult.getName().equals("Steadiness")) {
                highlightSpecificQuestions(questionHighlight, 3, 7, 11, 15);
            } else if(lastResult.getName().equals("Conscientiousness")) {
                highlightSpecificQuestions(questionHighlight, 4, 8, 12, 16);
            }
        }

        return ruleInvoked;
    }

    /**
     * Sets the flag for each listed question number on the singleton; numbers outside 1 to 16
     * match no case and are ignored.
     */
    private void highlightSpecificQuestions(QuestionHighlight questionHighlight, int... questions) {
        for(int i: questions) {
            switch (i) {
                case 1:
                    questionHighlight.setQuestion1Highlighted(true);
                    break;
                case 2:
                    questionHighlight.setQuestion2Highlighted(true);
                    break;
                case 3:
                    questionHighlight.setQuestion3Highlighted(true);
                    break;
                case 4:
                    questionHighlight.setQuestion4Highlighted(true);
                    break;
                case 5:
                    questionHighlight.setQuestion5Highlighted(true);
                    break;
                case 6:
                    questionHighlight.setQuestion6Highlighted(true);
                    break;
                case 7:
                    questionHighlight.setQuestion7Highlighted(true);
                    break;
                case 8:
                    questionHighlight.setQuestion8Highlighted(true);
                    break;
                case 9:
                    questionHighlight.setQuestion9Highlighted(true);
                    break;
                case 10:
                    questionHighlight.setQuestion10Highlighted(true);
                    break;
                case 11:
                    questionHighlight.setQuestion11Highlighted(true);
                    break;
                case 12:
                    questionHighlight.setQuestion12Highlighted(true);
                    break;
                case 13:
                    questionHighlight.setQuestion13Highlighted(true);
                    break;
                case 14:
                    questionHighlight.setQuestion14Highlighted(true);
                    break;
                case 15:
                    questionHighlight.setQuestion15Highlighted(true);
                    break;
                case 16:
                    questionHighlight.setQuestion16Highlighted(true);
                    break;
            }
        }
    }



    private ArrayList<BasicNameValuePair> getResultsByAttribute(ArrayList<BasicNameValuePair> questions, String attribute) {
        ArrayList<BasicNameValuePair> results = new ArrayList<BasicNameValuePair>();

        for(BasicNameValuePair nvp: questions) {
            if(nvp.getName().equals(attribute)) {
                results.add(nvp);
            }
        }

        return results;
    }

    /**
     * Builds sixteen pairs in question order, each named by the question's attribute and valued by
     * its normalised score as an integer string; generateProfile parses these with Integer.valueOf
     * and the highlight check with Float.valueOf.
     */
    public ArrayList<BasicNameValuePair> getQuestionsForPerson() {
        // Reads the QuestionResult row whose Person column holds this person's id; executeSingle
        // takes just one row.
        QuestionResult questionResult = new Select().from(QuestionResult.class).where("Person = ?", this.getId()).executeSingle();

        ArrayList<BasicNameValuePair> questions = new ArrayList<BasicNameValuePair>();
        questions.add(new BasicNameValuePair(questionResult.question1Attribute, String.valueOf(normaliseValue(questionResult.question1Score))));
        questions.add(new BasicNameValuePair(questionResult.question2Attribute, String.valueOf(normaliseValue(questionResult.question2Score))));
        questions.add(new BasicNameValuePair(questionResult.question3Attribute, String.valueOf(normaliseValue(questionResult.question3Score))));
        questions.add(new BasicNameValuePair(questionResult.question4Attribute, String.valueOf(normaliseValue(questionResult.question4Score))));
        questions.add(new BasicNameValuePair(questionResult.question5Attribute, String.valueOf(normaliseValue(questionResult.question5Score))));
        questions.add(new BasicNameValuePair(questionResult.question6Attribute, String.valueOf(normaliseValue(questionResult.question6Score))));
        questions.add(new BasicNameValuePair(questionResult.question7Attribute, String.valueOf(normaliseValue(questionResult.question7Score))));
        questions.add(new BasicNameValuePair(questionResult.question8Attribute, String.valueOf(normaliseValue(questionResult.question8Score))));
        questions.add(new BasicNameValuePair(questionResult.question9Attribute, String.valueOf(normaliseValue(questionResult.question9Score))));
        questions.add(new BasicNameValuePair(questionResult.question10Attribute, String.valueOf(normaliseValue(questionResult.question10Score))));
        questions.add(new BasicNameValuePair(questionResult.question11Attribute, String.valueOf(normaliseValue(questionResult.question11Score))));
        questions.add(new BasicNameValuePair(questionResult.question12Attribute, String.valueOf(normaliseValue(questionResult.question12Score))));
        questions.add(new BasicNameValuePair(questionResult.question13Attribute, String.valueOf(normaliseValue(questionResult.question13Score))));
        questions.add(new BasicNameValuePair(questionResult.question14Attribute, String.valueOf(normaliseValue(questionResult.question14Score))));
        questions.add(new BasicNameValuePair(questionResult.question15Attribute, String.valueOf(normaliseValue(questionResult.question15Score))));
        questions.add(new BasicNameValuePair(questionResult.question16Attribute, String.valueOf(normaliseValue(questionResult.question16Score))));

        return questions;
    }

    /**
     * True after generateProfile has sent the person back to adjust answers; the next
     * generateProfile run then goes past the highlighting rule.
     */
    public boolean isAdjustable() {
        return !TextUtils.isEmpty(this.discResult) && this.discResult.equalsIgnoreCase(ADJUSTABLE_RESULT);
    }

    /**
     * Generates a DISC profile for the Person.
     *
     * @return true if success, false otherwise.
     */
    public boolean generateProfile(Context context) {

        ArrayList<BasicNameValuePair> questions = this.getQuestionsForPerson();

        // Cleared first so only flags set by this run remain.
        QuestionHighlight.getInstance().reset();

        //check the highlighting rule
        if(checkAndHighlightQuestions(questions) && !isAdjustable()) {
            //invoked highlighting rule
            Log.d(TAG, "Highlighting Rule invoked on sliders");
            FlurryAgent.logEvent("Highlighting_sliders_rule_invoked");
            // Marking the person adjustable and saving before returning false leaves the
            // highlights set for the caller to show; on the next call isAdjustable is true, so a
            // profile is computed even if the rule fires again.
            this.discResult = ADJUSTABLE_RESULT;
            save();
            return false;
        }
        // Reached when the rule did not fire or the person was already adjustable; clearing again
        // drops any highlights the check just set.
        QuestionHighlight.getInstance().reset();

        int dScore = 0;
        int iScore = 0;
        int sScore = 0;
        int cScore = 0;
        // Sums the normalised scores per attribute; pairs with any other name are skipped.
        for (BasicNameValuePair nvp : questions) {

            if (nvp.getName().equals("Dominance")) {
                Log.d(TAG, "Dominance: " + nvp.getValue());
                dScore += Integer.valueOf(nvp.getValue());
            } else if (nvp.getName().equals("Influence")) {
                Log.d(TAG, "Influence: " + nvp.getValue());
                iScore += Integer.valueOf(nvp.getValue());
            } else if (nvp.getName().equals("Steadiness")) {
                Log.d(TAG, "Steadiness: " + nvp.getValue());
                sScore += Integer.valueOf(nvp.getValue());
            } else if (nvp.getName().equals("Conscientiousness")) {
                Log.d(TAG, "Conscientiousness: " + nvp.getValue());
                cScore += Integer.valueOf(nvp.getValue());
            }
        }

        Log.d(TAG, "D: " + dScore + ", I: " + iScore + ", S: " + sScore + ", C:" + cScore);


        // The D, I, S, C positions matter, because adjustEqualResults reads them by index.
        ArrayList<BasicNameValuePair> finalScores = new ArrayList<BasicNameValuePair>();
        finalScores.add(new BasicNameValuePair("D", String.valueOf(dScore)));
        finalScores.add(new BasicNameValuePair("I", String.valueOf(iScore)));
        finalScores.add(new BasicNameValuePair("S", String.valueOf(sScore)));
        finalScores.add(new BasicNameValuePair("C", String.valueOf(cScore)));


        // Ties are split with small fractional offsets; the sums are integers, so distinct sums
        // differ by at least 1 and keep their order.
        finalScores = adjustEqualResults(finalScores);

        // Sort descending
        Collections.sort(finalScores, new Comparator<BasicNameValuePair>() {
            @Override
            public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
                return Float.valueOf(rhs.getValue()).compareTo(Float.valueOf(lhs.getValue()));
            }
        });

        // Reversing the descending sort leaves the list running from lowest score to highest,
        // which the code below relies on.
        Collections.reverse(finalScores);

        StringBuilder builder = new StringBuilder();

        // Mark the first non-negative score with a leading "-"
        boolean wentAboveRecorded = false;
        // With sums D=120, I=-200, S=40, C=-80 the order is I, C, S, D and S is the first score at
        // or above zero, giving "IC-SD": letters before the dash are below zero, letters after it
        // at or above.
        for (BasicNameValuePair nvp : finalScores) {
            if (!(Float.valueOf(nvp.getValue()) < 0) && !wentAboveRecorded) {
                builder.append("-").append(nvp.getName());
                wentAboveRecorded = true;

            } else {
                builder.append(nvp.getName());
            }
        }

        String finalResult = builder.toString();

        // No dash means all four are negative. If the highest, last in the list, is above -250, a
        // dash goes before the fourth letter so that letter counts as above the line; otherwise
        // the code stays dashless.
        if (!finalResult.contains("-")) {
            if (Float.valueOf(finalScores.get(finalScores.size() - 1).getValue()) > -250f) {
                StringBuffer stringBuffer = new StringBuffer(finalResult);
                stringBuffer.insert(3, "-");
                finalResult = stringBuffer.toString();
                Log.d(TAG, "All the results were below the line but the highest score was more than -250 so I've fiddled the figures (DISC: " + finalResult + ")");
            } else {
                Log.d(TAG, "All the results were below the line and the highest score wasn't more than -250 so it's still an invalid result");
            }
        }
        // A leading dash means all four are at or above zero. If the lowest, first in the list, is
        // under 250, the dash moves to after the first letter, putting only that letter below the
        // line; otherwise the leading dash stays and the code is rejected below.
        if (String.valueOf(finalResult.charAt(0)).equals("-")) {
            if (Float.valueOf(finalScores.get(0).getValue()) < 250f) {
                StringBuffer stringBuffer = new StringBuffer(finalResult);
                stringBuffer.delete(0, 1);
                stringBuffer.insert(1, "-");
                finalResult = stringBuffer.toString();
                Log.d(TAG, "All the results were above the line but the lowest score was less than 250 so I've fiddled the figures (DISC: " + finalResult + ")");
            } else {
                Log.d(TAG, "All the results were above the line and the lowest score was less than 250 so it's still an invalid result");
            }
        }

        //Checking Profiles Table For Orphans
        finalResult = this.checkIfOrphan(finalResult);
        Log.d(TAG, "DISC Result: " + finalResult);

        // Rejects a code still led by a dash and the invalid marker without saving, so any earlier
        // discResult stays. A dashless all-negative code is not caught here and goes on only if a
        // ContentTable row or orphan mapping matches it.
        if (finalResult.charAt(0) == '-' || finalResult.equals(INVALID_RESULT)) {
            return false;
        }

        // A second lookup is needed because an orphan alternative from checkIfOrphan is not itself
        // checked against ContentTable.
        ContentTable contentTable = new Select().from(ContentTable.class).where("Profile = ?", finalResult).executeSingle();
        if (contentTable == null) {
            return false;
        }

        this.profileTitleName = contentTable.getProfile_title();

        // A person not yet profiled (empty, adjustable or invalid result) is profiled for the
        // first time; an earlier DISC result means a recalculation.
        if (!isProfiled()) {
            FlurryHelper.trackPersonProfiled(context, this, true);
        } else {
            //The profile has been re-calculated
            FlurryHelper.trackPersonProfiled(context, this, false);
        }

        // discResult is replaced only after the tracking call above, which reads the previous
        // value through isProfiled.
        this.discResult = finalResult;
        this.save();

        return true;
    }

    /**
     * Centres a raw score on 60 and pushes any nonzero result 40 further from zero: 60 gives 0, 61
     * gives 41, 59 gives -41, 100 gives 80 and 20 gives -80. Apart from 0, no result lies between
     * -40 and 40.
     */
    private int normaliseValue(int value) {
        int normalised = value - 60;
        if (normalised < 0) {
            normalised -= 40;
        } else if (normalised > 0) {
            normalised += 40;
        }
        return normalised;
    }

    private ArrayList<BasicNameValuePair> adjustEqualResults(ArrayList<BasicNameValuePair> list) {

        BasicNameValuePair dScoreNVP = list.get(0);
        BasicNameValuePair iScoreNVP = list.get(1);
        BasicNameValuePair sScoreNVP = list.get(2);
        BasicNameValuePair cScoreNVP = list.get(3);

        float dScore = Float.valueOf(dScoreNVP.getValue());
        float iScore = Float.valueOf(iScoreNVP.getValue());
        float sScore = Float.valueOf(sScoreNVP.getValue());
        float cScore = Float.valueOf(cScoreNVP.getValue());

        // In a three-way tie the two moved scores shift away from zero by different amounts; for
        // negatives, D=I=S becomes S above D above I.
        if (dScore == iScore && iScore == sScore) {

            if (dScore < 0) {
                iScore = iScore - 0.0002f;
                dScore = dScore - 0.0001f;
            } else {
                iScore = iScore + 0.0001f;
                dScore = dScore + 0.0002f;
            }
        }

        if (dScore == sScore && sScore == cScore) {
            if (dScore < 0) {
                cScore = cScore - 0.0002f;
                sScore = sScore - 0.0001f;
            } else {
                cScore = cScore + 0.0001f;
                sScore = sScore + 0.0002f;
            }
        }

        if (dScore == iScore && iScore == cScore) {
            if (dScore < 0) {
                dScore = dScore - 0.0002f;
                iScore = iScore - 0.0001f;
            } else {
                dScore = dScore + 0.0002f;
                iScore = iScore + 0.0001f;
            }
        }

        if (iScore == sScore && sScore == cScore) {
            if (iScore < 0) {
                sScore = sScore - 0.0002f;
                cScore = cScore - 0.0001f;
            } else {
                cScore = cScore + 0.0001f;
                iScore = iScore + 0.0002f;
            }
        }

        // Pair checks run on the already nudged values, so a pair that a three-way step split is
        // not touched again.
        if (dScore == iScore) {
            iScore = iScore - 0.0001f;
        }

        if (dScore == sScore) {
            dScore = dScore - 0.0001f;
        }

        if (dScore == cScore) {
            cScore = cScore - 0.0001f;
        }

        if (iScore == sScore) {
            if (sScore < 0) {
                sScore = sScore - 0.0001f;
            } else {
                sScore = sScore + 0.0001f;
            }
        }

        if (iScore == cScore) {
            if (iScore < 0) {
                iScore = iScore - 0.0001f;
            } else {
                iScore = iScore + 0.0001f;
            }
        }

        // S moves half a step, since D or I may already sit a whole step from it (all four equal).
        if (sScore == cScore) {
            if (sScore < 0) {
                sScore = sScore - 0.00005f;
            } else {
                sScore = sScore + 0.00005f;
            }
        }

        Log.d(TAG, "D: " + dScore + ", I: " + iScore + ", S: " + sScore + ", C:" + cScore);

        // The new pairs hold float strings, which is why the sort and sign checks in
        // generateProfile parse with Float.valueOf.
        ArrayList<BasicNameValuePair> tmp = new ArrayList<BasicNameValuePair>();
        tmp.add(new BasicNameValuePair(dScoreNVP.getName(), String.valueOf(dScore)));
        tmp.add(new BasicNameValuePair(iScoreNVP.getName(), String.valueOf(iScore)));
        tmp.add(new BasicNameValuePair(sScoreNVP.getName(), String.valueOf(sScore)));
        tmp.add(new BasicNameValuePair(cScoreNVP.getName(), String.valueOf(cScore)));

        return tmp;

    }

    /**
     * Returns the code unchanged when ContentTable has a row for it. Otherwise it returns the
     * alternative from the ProfileOrphans row whose OrphanName matches, or the invalid marker when
     * there is none.
     */
    private String checkIfOrphan(String profile) {
        List<ContentTable> contentTable = new Select().from(ContentTable.class).where("Profile = ?", profile).execute();
        String result = profile;

        if (contentTable == null || contentTable.isEmpty()) {
            // No content for this profile: map it to its orphan alternative, if any
            ProfileOrphans orphan =  new Select().from(ProfileOrphans.class).where("OrphanName = ?", profile).executeSingle();
            if (orphan == null) {
                Log.e(TAG, "Invalid Result: " + result);
                result = INVALID_RESULT;
            } else {
                result = orphan.getOrphan_alternative();
            }
        }

        return result;
    }

    /**
     * One parser is built per comparator and reused on every compare. A null person, a null date
     * or a parse failure makes the pair compare as equal rather than throw.
     */
    public static Comparator<Person> sortByDateAsc() {
        // MMM is read in the device's default locale, so month abbreviations in stored dates must
        // match it.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

        return new Comparator<Person>() {
            @Override
            public int compare(Person person, Person person2) {
                if (person != null && person2 != null && person.date != null && person2.date != null) {
                    try {
                        Date d1 = sdf.parse(person.date);
                        Date d2 = sdf.parse(person2.date);
                        return d1.compareTo(d2);
                    } catch (Exception e) {
                    }
                }
                return 0;
            }
        };
    }

    /**
     * Same as sortByDateAsc with the comparison reversed, so later dates come first.
     */
    public static Comparator<Person> sortByDateDsc() {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

        return new Comparator<Person>() {
            @Override
            public int compare(Person person, Person person2) {
                if (person != null && person2 != null && person.date != null && person2.date != null) {
                    try {
                        Date d1 = sdf.parse(person.date);
                        Date d2 = sdf.parse(person2.date);
                        return d2.compareTo(d1);
                    } catch (Exception e) {
                    }
                }
                return 0;
            }
        };
    }
}
