package com.velritix.basiccore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.settings);

	    // Get all available storage locations.
	    // Find the entries for the storage root preference, and fill them.
	    ListPreference storage =
	    	(ListPreference)findPreference("storage");
	    String[] storageLocations = FileHelper.getStoragePaths();
	    String[] entries = new String[storageLocations.length];
	    for (int i = 0; i < storageLocations.length; i++) {
	    	String location = storageLocations[i];
	    	// The display name is the last '/' field of each path; a path ending in '/' would give
	    	// an empty field.
	    	int nParts = DelimitedText.countFields(location, '/');
	    	entries[i] = DelimitedText.getField(location, nParts - 1, '/');
	    }
	    storage.setEntries(entries);
	    // Entries and values come from the same index, so each label stays paired with its full
	    // path.
	    storage.setEntryValues(storageLocations); 
	}

	public static String getEditor(Context context) {
		SharedPreferences preferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString("editor", "default");
	}

	public static String getStorageDir(Context context) {
		SharedPreferences preferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		String storage = preferences.getString("storage", "");
		// An empty stored value falls back to the external storage root.
		if (storage.length() <= 0)
			storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		return storage;
	}
	
	public static boolean isRootDataEnabled(Context context) {
		SharedPreferences preferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("rootdata", false);
	}
	
	public static boolean isTextToSpeechEnabled(Context context) {
		SharedPreferences preferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("texttospeech", false);
	}
	
	public static boolean isVibrateOnTouch(Context context)
	{
		SharedPreferences preferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		// Vibration on touch and automatic variable initialization are on unless turned off, while
		// the other boolean settings are off by default.
		return preferences.getBoolean("vibrateontouch", true);
	}
	
	public static boolean isAutoInitVariables(Context context)
	{
		SharedPreferences preferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("autoinitvariables", true);
	}
}
