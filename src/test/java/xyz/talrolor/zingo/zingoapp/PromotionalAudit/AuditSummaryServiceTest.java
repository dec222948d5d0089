/*
 * Checks that AuditSummaryService leaves the audit totals alone when both users have
 * promotion_enabled. A 10-gem gift from ann to bob, who are both promotional, writes no summary;
 * the same gift to cid adds 10 to gems_for_gifts. A call audit between ann and bob is still filed
 * under bob's calls_made with the given id, but gems_total stays at the 10 from the counted gift.
 * The call with cid adds its 40 gems, for 50.
 */
package xyz.talrolor.zingo.zingoapp.PromotionalAudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.model.PrivateCallAudit;

import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;

@RunWith(RobolectricTestRunner.class)
public class AuditSummaryServiceTest {

    @Test
    public void giftsAndCallsBetweenTwoPromotionalUsersAreNotCounted() {
        put("Users/ann", "id", "ann", "name", "Ann", "promotion_enabled", true);
        put("Users/bob", "id", "bob", "name", "Bob", "promotion_enabled", true);
        put("Users/cid", "id", "cid", "name", "Cid");
        // A fresh service instance, built directly with no arguments.
        AuditSummaryService service = new AuditSummaryService();

        service.incrementForGifts("ann", 10L, "bob");
        // Each service call is followed by an idle so its document writes and callbacks finish
        // before the assertion.
        ShadowLooper.idleMainLooper();
        assertFalse(doc("Audit_Summary/ann").exists());
        service.incrementForGifts("ann", 10L, "cid");
        ShadowLooper.idleMainLooper();
        assertEquals(10L, (long) doc("Audit_Summary/ann").getLong("gems_for_gifts"));

        // ann's stored document is turned into a User, so the service sees her promotion_enabled
        // flag.
        User ann = doc("Users/ann").toObject(User.class);
        // The last argument, 40, is the gem amount checked in the totals; the string is the id
        // under which the audit is stored.
        service.addToPrivateCallAuditDatabaseAndIncrement(new PrivateCallAudit(Timestamp.now(), 90, 2, ann, doc("Users/bob").toObject(User.class), 40L), "both-promo");
        ShadowLooper.idleMainLooper();
        assertTrue(doc("Private_Call_Audit/bob/calls_made/both-promo").exists());
        // Still 10: the gift to cid counted towards gems_total, and the call between two
        // promotional users added nothing.
        assertEquals(10L, (long) doc("Audit_Summary/ann").getLong("gems_total"));
        service.addToPrivateCallAuditDatabaseAndIncrement(new PrivateCallAudit(Timestamp.now(), 90, 2, ann, doc("Users/cid").toObject(User.class), 40L), "one-promo");
        ShadowLooper.idleMainLooper();
        // 10 from the gift plus 40 from the call with the non-promotional cid gives 50.
        assertEquals(50L, (long) doc("Audit_Summary/ann").getLong("gems_total"));
    }
}
