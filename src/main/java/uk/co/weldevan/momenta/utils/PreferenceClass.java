/*
 * Static accessors that read and write app-wide flags and values in the default SharedPreferences,
 * each keyed by the text of a string resource. Every setter saves with commit(), which writes
 * synchronously before returning. Each preference getter supplies a fallback (false, "", 0 or -1)
 * that is returned when the key has never been written. The password is the exception and lives
 * only in a static field for the life of the process. logout() combines several setters with a
 * database delete to return the app to a logged-out state.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.activeandroid.query.Delete;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.ContentTable;

public class PreferenceClass {
	
	/**
	 * Holds no state; every other member is static, so callers never need an instance.
	 */
	public PreferenceClass() {
		
	}
	
	/**
	 * Paired with getIsDatabasePopulated; the flag stays false on a fresh install until this is
	 * called with true.
	 */
	public static void setDatabasePopulated(Context context,boolean isDatabasePopulated) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putBoolean(context.getString(R.string.DATABASE_POPULATED), isDatabasePopulated).commit();
	}
	
	public static boolean getIsDatabasePopulated(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.DATABASE_POPULATED), false);
	}
	
	/**
	 * Setting "" is how logout() clears the token.
	 */
	public static void setUserToken(Context context,String userToken) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putString(context.getString(R.string.USER_TOKEN), userToken).commit();
	}

	public static void setDataDownloaded(Context context,boolean isDownloaded) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putBoolean(context.getString(R.string.DATA_DOWNLOADED), isDownloaded).commit();
    }

	/**
	 * The three seekbar flags are separate keys, so moving one seekbar never changes the others.
	 */
	public static void setSeekbarOneMoved(Context context,boolean isMoved) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        prefs.edit().putBoolean(context.getString(R.string.SEEKBAR_ONE_MOVED), isMoved).commit();
	}
	public static void setSeekbarTwoMoved(Context context,boolean isMoved) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        prefs.edit().putBoolean(context.getString(R.string.SEEKBAR_TWO_MOVED), isMoved).commit();
	}
	public static void setSeekbarThreeMoved(Context context,boolean isMoved) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        prefs.edit().putBoolean(context.getString(R.string.SEEKBAR_THREE_MOVED), isMoved).commit();
	}	
	
	/**
	 * Returns false until setSeekbarOneMoved(context, true) has been saved.
	 */
	public static boolean getSeekBarOneMoved(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.SEEKBAR_ONE_MOVED), false);
	}
	public static boolean getSeekBarTwoMoved(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.SEEKBAR_TWO_MOVED), false);
	}
	public static boolean getSeekBarThreeMoved(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.SEEKBAR_THREE_MOVED), false);
	}	
	
	public static boolean getDataDownloaded(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.DATA_DOWNLOADED), false);
	}	
	
	/**
	 * Defaults to false, which is also the value logout() writes, so a logged-out install reads
	 * the same as a new one.
	 */
	public static boolean getCharactersDownloaded(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.CHARACTERS_DOWNLOADED), false);
	}
	
	public static void setCharactersDownloaded(Context context, boolean charactersDownloaded) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putBoolean(context.getString(R.string.CHARACTERS_DOWNLOADED), charactersDownloaded).commit();
	}

	/**
	 * Returns "" both when no token was ever saved and after logout(), so callers cannot tell
	 * those two cases apart.
	 */
	public static String getUserToken(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getString(context.getString(R.string.USER_TOKEN), "");
	}
	
	public static void setSeenConditions(Context context,boolean hasSeenConditions) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putBoolean(context.getString(R.string.VIEWED_T_AND_C),hasSeenConditions).commit();
	}
	
	public static boolean getSeenConditions(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.VIEWED_T_AND_C), false);
	}
	
	public static void setPersonProfiled(Context context,boolean isProfiled) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putBoolean(context.getString(R.string.PERSON_PROFILED), isProfiled).commit();
	}
	
	/**
	 * Not touched by logout(), so the last username survives a logout.
	 */
	public static void setUserName(Context context,String userName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putString(context.getString(R.string.USERNAME), userName).commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getString(context.getString(R.string.USERNAME), "");
    }

	/**
	 * The password is kept in memory only: the preferences file never holds it, and a copy that
	 * an earlier version stored there is removed.
	 */
	private static String sPassword = "";

	/**
	 * The removal runs on every call and does nothing once the key is gone, so repeated calls are
	 * harmless.
	 */
	public static void setPassword(Context context,String password) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().remove(context.getString(R.string.PASSWORD)).commit();
		sPassword = password;
	}
	
	/**
	 * Returns the in-memory value only, so after the process restarts this is "" until setPassword
	 * runs again.
	 */
	public static String getPassword(Context context) {
		return sPassword;
    }

	/**
	 * Unlike setPassword, this value is written to the preferences file.
	 */
	public static void setNewPassword(Context context,String newPassword) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putString(context.getString(R.string.NEW_PASSWORD), newPassword).commit();
	}
	
	public static String getNewPassword(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getString(context.getString(R.string.NEW_PASSWORD), "");
    }
	
    public static void setPersonResultId(Context context,long personResultId) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    prefs.edit().putLong(context.getString(R.string.PERSON_RESULT_ID), personResultId).commit();
    }
    
    /**
     * Returns 0 when unset, so a stored id of 0 looks the same as no id.
     */
    public static long getPersonResultId(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    return prefs.getLong(context.getString(R.string.PERSON_RESULT_ID), 0);
    }
    
    
    public static void setPersonUniqueId(Context context,long personUniqueId) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    prefs.edit().putLong(context.getString(R.string.PERSON_UNIQUIE_ID), personUniqueId).commit();
    }
    
    public static long getPersonUniqueId(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
              return prefs.getLong(context.getString(R.string.PERSON_UNIQUIE_ID), 0);
    }
	
    /**
     * Returns false until setAcceptedPrivacy(context, true) has been saved.
     */
    public static boolean hasAcceptedPrivacy(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.ACCEPTED_PRIVACY), false);
    }
	
    public static void setAcceptedPrivacy(Context context, boolean accepted) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putBoolean(context.getString(R.string.ACCEPTED_PRIVACY), accepted).commit();
    }


    /**
     * A null company is read back by getUserCompany as the "" default.
     */
    public static void setUserCompany(Context context, String company){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putString(context.getString(R.string.USER_COMPANY), company).commit();
    }

    public static String getUserCompany(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(R.string.USER_COMPANY), "");
    }
    
    
    /**
     * Uses -1 as the unset value, which keeps it apart from a real timestamp of 0.
     */
    public static long getLastContentRefreshDate(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(context.getString(R.string.LAST_REFRESH_DATE), -1);
    }
    
    
    /**
     * The stored long is read back unchanged; the caller decides its unit.
     */
    public static void setLastContentRefreshDate(Context context, long lastContentRefreshDate){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(context.getString(R.string.LAST_REFRESH_DATE), lastContentRefreshDate).commit();
    }
    

    /**
     * Clears the token and in-memory password, resets both download flags so content is fetched
     * again, then deletes every ContentTable row because the Delete has no where clause. Username,
     * company, seekbar, privacy and debug values are left as they are.
     */
    public static void logout(Context context) {
    	setUserToken(context, "");
    	setPassword(context, "");
    	setDataDownloaded(context, false);
    	setCharactersDownloaded(context, false);
    	// Runs the delete on the calling thread.
    	new Delete().from(ContentTable.class).execute();
    }

    /**
     * Read back by inDebugMode, which returns false when this was never called.
     */
    public static void setDebugMode(Context context, boolean enable) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(context.getString(R.string.PREFS_ENABLE_DEBUG), enable).commit();
    }
    
    public static boolean inDebugMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.PREFS_ENABLE_DEBUG), false);
    }

    /**
     * Reads the flag and then marks it, so the first call returns false and every later call
     * returns true. Example: a first call sees the default false, writes true and returns false,
     * and a second call returns true. Call it only when the demo will really be shown, or the demo
     * is lost.
     */
    public static boolean hasDemoedSlidingMenu(Context context) {
        boolean hasDemoed = false;
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        hasDemoed = prefs.getBoolean(context.getString(R.string.PREFS_HAS_DEMOED_SM), false);
        if(hasDemoed == false) {
            prefs.edit().putBoolean(context.getString(R.string.PREFS_HAS_DEMOED_SM), true).commit();
        }
        return hasDemoed;
    }
    
    /**
     * Stores the current time in epoch milliseconds; getLastLogin returns 0 before the first call.
     */
    public static void setLastLogin(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(context.getString(R.string.LAST_LOGIN), System.currentTimeMillis()).commit();
    }

	public static long getLastLogin(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(context.getString(R.string.LAST_LOGIN), 0);
	}
	
	/**
	 * The key is the resource text with the profile appended, so each profile gets its own flag; a
	 * null profile appends the text "null" under Java string concatenation.
	 */
	public static void setCacheVideo (Context context, boolean cacheVideo, String profile) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(context.getString(R.string.CACHE_VIDEO) + profile, cacheVideo).commit();
	}
	
	/**
	 * Uses the same key construction as setCacheVideo, so the profile strings must match exactly.
	 */
	public static boolean getCacheVideo(Context context, String profile) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.CACHE_VIDEO) + profile, false);
	}
}
