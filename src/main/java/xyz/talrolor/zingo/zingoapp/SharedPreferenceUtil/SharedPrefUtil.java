/*
 * Stores and reads string and long values by key in one named SharedPreferences file opened in
 * private mode. Each write opens an editor, puts a single value, then calls both apply and commit
 * on it.
 */
package xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

    SharedPreferences sharedPreference;

    //Constructor
    public SharedPrefUtil(String name,Context context){
        sharedPreference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    public void addStringToCustomPreference(String key,String value){
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(key,value);
        editor.apply();
        editor.commit();
    }
    public void addLongToCustomPreference(String key,Long value){
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putLong(key,value);
        editor.apply();
        editor.commit();
    }
    public String getStringFromCustomPreference(String key){
        // A key that was never written reads back as the literal text "default".
        return sharedPreference.getString(key,"default");
    }
    public Long getLongFromCustomPreference(String key){
       // The two long getters differ only in the value returned for a missing key: 0 here, 99 in
       // the second.
       return sharedPreference.getLong(key,0);
    }
    public Long getLongFromCustomPreference2(String key){
        return sharedPreference.getLong(key,99);
    }
}
