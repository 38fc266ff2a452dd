/*
 * Stores on/off switches for notifications, sound, vibration, two location options and per-id
 * location flags in a private SharedPreferences file whose name the caller picks. Each getter
 * reads a boolean that defaults to true when nothing has been saved. Each setter writes through
 * the single Editor created in the constructor and commits at once.
 */
package find.com.findyou.findyou.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lint expects edit() to be committed in the same method; here the Editor lives in a field and
 * each setter commits it.
 */
@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtil {

	private SharedPreferences mSharedPreferences;
	/**
	 * Shared by every setter; each put is followed directly by commit, so no change stays pending
	 * between calls.
	 */
	private SharedPreferences.Editor editor;
	private String SHARED_KEY_NOTIFY = "shared_key_notify";
	private String SHARED_KEY_VOICE = "shared_key_sound";
	private String SHARED_KEY_VIBRATE="shared_key_vibrate";
	private String SHARED_KEY_LOCATION1="shared_key_location1";
	private String SHARED_KEY_LOCATION2="shared_key_location2";
	/**
	 * Used as a prefix with the id appended, so each id gets its own key, e.g. id "7" gives
	 * "shared_key_locationf7".
	 */
	private String SHARED_KEY_LOCATIONf="shared_key_locationf";

	public SharePreferenceUtil(Context context, String name) {
		mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	public boolean isAllowPushNotify() {
		return mSharedPreferences.getBoolean(SHARED_KEY_NOTIFY, true);
	}

	public void setPushNotifyEnable(boolean isChecked) {
		editor.putBoolean(SHARED_KEY_NOTIFY, isChecked);
		editor.commit();
	}

	public boolean isAllowLocationf(String id) {
		// Any id never set reads as true; a null id is appended as the text "null" and shares one
		// key.
		return mSharedPreferences.getBoolean(SHARED_KEY_LOCATIONf+id, true);
	}
	public void setAllowLocationfEnable(boolean isChecked,String id) {
		editor.putBoolean(SHARED_KEY_LOCATIONf+id, isChecked);
		editor.commit();
	}
	public boolean isAllowVoice(){
		return mSharedPreferences.getBoolean(SHARED_KEY_VOICE, true);
	}
	public boolean isAllowLocation1(){
		return mSharedPreferences.getBoolean(SHARED_KEY_LOCATION1, true);
		
	}
	public boolean isAllowLocation2(){
		return mSharedPreferences.getBoolean(SHARED_KEY_LOCATION2, true);
		
	}
	public void setAllowLocation1Enable(boolean isChecked) {
		editor.putBoolean(SHARED_KEY_LOCATION1, isChecked);
		editor.commit();
	}
	public void setAllowLocation2Enable(boolean isChecked) {
		editor.putBoolean(SHARED_KEY_LOCATION2, isChecked);
		editor.commit();
	}
	public void setAllowVoiceEnable(boolean isChecked) {
		editor.putBoolean(SHARED_KEY_VOICE, isChecked);
		editor.commit();
	}
	public boolean isAllowVibrate(){
		return mSharedPreferences.getBoolean(SHARED_KEY_VIBRATE, true);
	}
	public void setAllowVibrateEnable (boolean isChecked){
		editor.putBoolean(SHARED_KEY_VIBRATE, isChecked);
		editor.commit();
	}

}
