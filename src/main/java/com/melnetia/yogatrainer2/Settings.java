/*
 * Builds the settings screen from the preferences XML and wires two of its entries. The "upgrade"
 * category is enabled when splashScreen.isFullVersion is false. Tapping the "shareFriend" screen
 * starts an ACTION_SEND intent that carries a fixed subject and the mail text.
 */
package com.melnetia.yogatrainer2;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class Settings extends PreferenceActivity {
	String mail = "I am doing Yoga! Check it out here http://www.cyrket.com/search?q=com.melnetia.yogatrainer";
	PreferenceScreen shareWithFriend;
	PreferenceCategory upgrade;
	
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		shareWithFriend = (PreferenceScreen)findPreference("shareFriend");
		upgrade = (PreferenceCategory)findPreference("upgrade");
		
		if(!splashScreen.isFullVersion)
		{
			// Nothing here disables the category in the full version, so it keeps whatever state
			// the XML gives it.
			upgrade.setEnabled(true);
		}
		
		shareWithFriend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference){
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Greetings from Yoga Trainer!");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mail);
                startActivity(emailIntent);
                
				// Returning false reports the click as not handled, so the preference's default
				// click handling still runs after the send intent starts.
				return false;   
			}



		});
	}
	
}
