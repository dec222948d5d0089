/*
 * Robolectric tests of CensoredWords.getCensoredMessage: a message that trips any rule comes back
 * as stars only, one per character of the whole message and at most 100, while clean text and null
 * pass through unchanged.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CensoredWordsTest {

    @Test
    public void flaggedMessageIsReplacedWholeByStarsUpTo100() {
        // "add me on skype" is 15 characters and gives 15 stars; "SNAP" and the upper-case URL
        // show matching ignores case.
        assertEquals("***************", CensoredWords.getCensoredMessage("add me on skype"));
        assertEquals("*******", CensoredWords.getCensoredMessage("my SNAP"));
        assertEquals("***********", CensoredWords.getCensoredMessage("visit a.com"));
        // Nine and ten digits are flagged, while seven and eleven digits below are kept.
        assertEquals("**************", CensoredWords.getCensoredMessage("call 123456789"));
        assertEquals("***************", CensoredWords.getCensoredMessage("call 9876543210"));
        assertEquals("***********************", CensoredWords.getCensoredMessage("see HTTPS://EXAMPLE.COM"));
        StringBuilder longText = new StringBuilder("snap");
        while (longText.length() < 250) {
            longText.append(" hello");
        }
        assertEquals(100, CensoredWords.getCensoredMessage(longText.toString()).length());
    }

    @Test
    public void cleanTextAndNullAreKept() {
        assertEquals("hello there, how are you", CensoredWords.getCensoredMessage("hello there, how are you"));
        assertEquals("1234567", CensoredWords.getCensoredMessage("1234567"));
        assertEquals("12345678901", CensoredWords.getCensoredMessage("12345678901"));
        assertNull(CensoredWords.getCensoredMessage(null));
    }
}
