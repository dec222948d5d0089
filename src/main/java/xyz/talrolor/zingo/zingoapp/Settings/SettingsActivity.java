/*
 * Shows one switch backed by a custom preference file and stores 1 or 0 each time the switch is
 * toggled.
 */
package xyz.talrolor.zingo.zingoapp.Settings;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

/**
 * Hides or shows the chat list of CallChatActivity: "chats_invisible"/"visibility" is 1 when
 * hidden, 0 when shown.
 */
public class SettingsActivity extends OnlineOfflineActivity {

    Switch hide_chats_switch;
    SharedPrefUtil sharedPrefUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sharedPrefUtil = new SharedPrefUtil("chats_invisible", this);
        hide_chats_switch = findViewById(R.id.hide_chats_switch);
        // Any stored value other than 1 starts the switch off.
        hide_chats_switch.setChecked(sharedPrefUtil.getLongFromCustomPreference("visibility") == 1);
        // Attached after setChecked, so setting the initial state does not fire the listener and
        // write the value back.
        hide_chats_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saved on every toggle, with no save button or confirmation.
                sharedPrefUtil.addLongToCustomPreference("visibility", isChecked ? 1L : 0L);
            }
        });
    }
}
