/*
 * Static ActiveAndroid query helpers for the ContentTable, Person, QuestionResult and Character
 * tables. Each method builds a Select and runs it on the calling thread, so callers should keep
 * them off the UI thread. Some return a list, some return one row through executeSingle, and
 * others filter or reshape the rows in memory. Person lists can be scoped to one username, where
 * rows with a null username count for every user.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.QuestionResult;

public class AAUtils {
	
	
	/**
	 * Loads every row for the person's profile title and returns the first, in query order, whose
	 * template_id equals "d" ignoring case, or null if none does. Each matched row needs a
	 * non-null template_id.
	 */
	public static ContentTable getProfileCheckTable(Person person) {
		List<ContentTable> profileContent =	new Select().from(ContentTable.class).where(
				"Profile_Title = ?",
				person.profileTitleName).execute();
			
		ContentTable profileCheckTable = null;
		
		for(ContentTable contentTable : profileContent) {
			if(contentTable.getTemplate_id().equalsIgnoreCase("d")) {
				profileCheckTable = contentTable;
				break;
			}
		}
			
		return profileCheckTable;		
	}
	
	/**
	 * Same scan, but it needs template "c" and the heading "Understand them", both compared
	 * ignoring case; returns the first match or null.
	 */
	public static ContentTable getUnderstandingTable(Person person) {
		List<ContentTable> profileContent =	new Select().from(ContentTable.class).where(
				"Profile_Title = ?",
				person.profileTitleName).execute();
			
		ContentTable understandingTable = null;
		
		for(ContentTable contentTable : profileContent) {
			if(
					contentTable.getTemplate_id().equalsIgnoreCase("c") &&
					contentTable.getContent_heading().equalsIgnoreCase("Understand them")) {
				understandingTable = contentTable;
				break;
			}
		}
			
		return understandingTable;	
		
	}

	/**
	 * The id is bound as a string; executeSingle gives null when no row matches.
	 */
	public static Person getPerson(Long identifier){
		return new Select().from(Person.class)
				.where("Id = ?",
						String.valueOf(identifier)).executeSingle();
	}
	
	/**
	 * If several people share a first name, executeSingle returns only one of them.
	 */
	public static Person getPersonByName(String personName) {
		return new Select().from(Person.class)
        .where("FirstName = ?",
                personName).executeSingle();
	}
	
    public static uk.co.weldevan.momenta.model.Character getCharacter(String discResult) {
        return new Select().from(uk.co.weldevan.momenta.model.Character.class)
        .where("Profile = ?",
                discResult).executeSingle();
    }
	
	public static QuestionResult getQuestionResult(Long personIdentifier) {
		return new Select().from(QuestionResult.class)
				.where("Person = ?",
						personIdentifier).executeSingle();
	}
	
	
	/**
	 * The bind order is fixed: category fills Activity, profileTitle fills Profile_Title, and
	 * Division "ALL" rows are excluded. sortBy goes into ORDER BY unchanged, so it must be a valid
	 * column expression.
	 */
	public static List<ContentTable> getContentList(Context context, String profileTitle, String category, String sortBy) {

		return new Select().from(ContentTable.class).where("Activity = ? AND "  
                + "Profile_Title = ? AND "  
				+ "Division <> ?", category, profileTitle, "ALL")
				.orderBy(sortBy).execute();
	}
	
	public static ContentTable getContentTable(Long id) {
		return new Select().from(ContentTable.class).where("Id = ?",
				String.valueOf(id)).executeSingle();
	}
	
	public static List<ContentTable> getAllContentTables() {
		return new Select().from(ContentTable.class).execute();
	}
	
	/**
	 * Passes every row through a HashSet. Which rows count as duplicates depends on ContentTable's
	 * equals and hashCode, and the result has no defined order.
	 */
	public static List<ContentTable> getUniqueActivities() {
		List<ContentTable> allContentTables = getAllContentTables();		
		
		Set<ContentTable> contentTableSet = new HashSet<ContentTable>(allContentTables);
		List<ContentTable> uniqueActivityList = new ArrayList<ContentTable>();
		uniqueActivityList.addAll(contentTableSet);
		
		return uniqueActivityList;
	}
	
	/**
	 * The result always has two elements, Selling first and Managing second, each matched by a
	 * substring LIKE. An element is null when no row matches that activity.
	 */
	public static List<ContentTable> getUniqueActivities(String profileTitle) {
		List<ContentTable> uniqueActivityList = new ArrayList<ContentTable>();
		
		ContentTable selling = new Select().from(ContentTable.class).where("profile_title=? and Activity like ?", profileTitle, "%Selling%").executeSingle();
		ContentTable managing = new Select().from(ContentTable.class).where("profile_title=? and Activity like ?", profileTitle, "%Managing%").executeSingle();
		
		uniqueActivityList.add(selling);
		uniqueActivityList.add(managing);
		
		return uniqueActivityList;
	}
	
	/**
	 * Sort position 0 sorts by FirstName ascending, 1 by FirstName descending, 2 by ProfileDate
	 * ascending and 3 by ProfileDate descending; any other value returns rows unordered.
	 */
	public static List<Person> getSavedProfiles(int sortPosition) {
		List<Person> personList;
		switch(sortPosition){
        case 0:
        		personList = new Select().from(Person.class).orderBy("FirstName ASC").execute();
                break;
        case 1:
    			personList = new Select().from(Person.class).orderBy("FirstName DESC").execute();
                break;
        case 2:
        		personList = new Select().from(Person.class).orderBy("ProfileDate ASC").execute();
                break;
        case 3:
        		personList = new Select().from(Person.class).orderBy("ProfileDate DESC").execute();
                break;
        default:
        		personList = new Select().from(Person.class).execute();
		}
		return personList;
	}
	
	/**
	 * Uses the same position mapping, limited to rows whose username is null or equals the given
	 * one. Positions 2 and 3 sort in memory with Person's comparators instead of in SQL.
	 */
	public static List<Person> getSavedProfiles(int sortPosition,
			String username) {
		List<Person> personList;
        switch(sortPosition){
         case 0:
                 personList = new Select().from(Person.class).where("username is null or username = ?", username).orderBy("FirstName ASC").execute();
                 break;
         case 1:
                 personList = new Select().from(Person.class).where("username is null or username = ?", username).orderBy("FirstName DESC").execute();
                 break;
         case 2:
                 personList = new Select().from(Person.class).where("username is null or username = ?", username).execute();
                 Collections.sort(personList, Person.sortByDateAsc());
                 
                 break;
         case 3:
                 personList = new Select().from(Person.class).where("username is null or username = ?", username).execute();
                 Collections.sort(personList, Person.sortByDateDsc());
                 break;
         default:
                 personList = new Select().from(Person.class).where("username is null or username = ?", username).execute();
    		}
		return personList;

	}
	
	/**
	 * Uses the same username scoping and returns true when at least one row has this first name; a
	 * null list counts as false.
	 */
	public static boolean checkNameExists(String username, String firstname) {
		List<Person> personList = new Select()
				.from(Person.class)
				.where("(username is null or username = ?) and FirstName = ?",
						username, firstname)
				.execute();
		
		if(personList != null && personList.size() > 0) {		
			return true;
		}
		
		return false;
	}
}
