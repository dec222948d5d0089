/*
 * Checks the call helpers directly, with no screen: ring and In_Call validity windows, minute
 * rounding, and the helpers that detect a new init string or channel name.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.talrolor.zingo.zingoapp.Utils.InitProviderUtil;
import xyz.talrolor.zingo.zingoapp.Utils.InitialCallMessageProviderUtil;
import xyz.talrolor.zingo.zingoapp.Utils.MiscUtils;

/** The rules the calls rest on: how old a ringing call or an In_Call entry may be, and minutes as charged in the audit. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /**
     * A fixed moment of 1,000,000 s; the helpers take the current time in milliseconds.
     */
    static final Timestamp AT_1000000 = new Timestamp(1000000, 0);

    @Test
    public void aCallRingsFor30WholeSecondsAndAnInCallEntryHoldsFor600() {
        assertTrue(TimeValidityCheckerUtil.checkIfTimeValid(1000030999L, AT_1000000));
        // 1000031000 ms is exactly 31 s after the timestamp and no longer valid, while 999 ms
        // earlier still is; a ring lasts for 30 whole seconds.
        assertFalse(TimeValidityCheckerUtil.checkIfTimeValid(1000031000L, AT_1000000));
        assertTrue(TimeValidityCheckerUtil.checkIfTimeValidInCallDb(1000600999L, AT_1000000));
        // Likewise an In_Call entry is valid up to 600.999 s and stops at 601 s.
        assertFalse(TimeValidityCheckerUtil.checkIfTimeValidInCallDb(1000601000L, AT_1000000));
        // A current time 1000 s before the stored one still counts as valid.
        assertTrue(TimeValidityCheckerUtil.checkIfTimeValidInCallDb(999000000L, AT_1000000));
    }

    @Test
    public void secondsRoundUpToWholeMinutes() {
        assertEquals(0, MiscUtils.roundOffSecondsToNearestMinute(0));
        assertEquals(1, MiscUtils.roundOffSecondsToNearestMinute(1));
        assertEquals(1, MiscUtils.roundOffSecondsToNearestMinute(60));
        // Seconds are rounded up: 60 gives 1, 61 gives 2, and 0 stays 0.
        assertEquals(2, MiscUtils.roundOffSecondsToNearestMinute(61));
    }

    @Test
    public void aNameEqualToTheStoredOneIsNotNewEvenFromAnotherSource() {
        // Each value is first reported as new and then, passed again as a separate String object
        // with the same content, as not new, so values are compared by content; the second
        // assertion relies on the first in the same test.
        assertTrue(InitProviderUtil.isDifferentThanStoredInitString(new String("init-a")));
        assertFalse(InitProviderUtil.isDifferentThanStoredInitString(new String("init-a")));
        assertTrue(InitialCallMessageProviderUtil.isDifferentThanStoredChannelName(new String("channel-a")));
        assertFalse(InitialCallMessageProviderUtil.isDifferentThanStoredChannelName(new String("channel-a")));
        // A null channel name is reported as new.
        assertTrue(InitialCallMessageProviderUtil.isDifferentThanStoredChannelName(null));
    }
}
