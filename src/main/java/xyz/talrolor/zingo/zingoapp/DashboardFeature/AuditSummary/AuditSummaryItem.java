/*
 * Holds one audit document's values for a single user; AuditSummaryActivity builds it from each
 * snapshot and AuditSummaryAdapter shows it. Each count is a boxed Long and the flag a boxed
 * Boolean, so a field missing from the document stays null instead of turning into zero or false.
 * Of these values the adapter reads only the user, gems_total and promotion_enabled. The rest are
 * carried along and appear in toString.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.AuditSummary;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;

public class AuditSummaryItem {
    /**
     * Built with Gson from the document's nested user map. It supplies the name, thumbnail and id
     * that the row shows and that the click handlers and the flag write use.
     */
    User user;
    Long rounded_minutes_of_private_calls;
    Long seconds_of_private_calls;
    Long number_of_private_calls;
    Long number_of_random_matches;
    Long gems_for_messages;
    Long gems_for_gifts;
    Long gems_for_private_calls;
    Long gems_for_random_matches;
    /**
     * The sort key of both queries and the number shown on each row. A null here leaves the row
     * blank.
     */
    Long gems_total;
    /**
     * Null when the document has no flag. The toggle treats null like false, so the first click on
     * such a row sets it to true.
     */
    Boolean promotion_enabled;

    /**
     * Leaves every field null; values can then be filled in through the setters.
     */
    public AuditSummaryItem() {
    }

    /**
     * Takes the values in the order the activity reads them from the snapshot. Each argument is
     * stored as given, so nulls stay null.
     */
    public AuditSummaryItem(User user, Long rounded_minutes_of_private_calls, Long seconds_of_private_calls, Long number_of_private_calls, Long number_of_random_matches, Long gems_for_messages, Long gems_for_gifts, Long gems_for_private_calls, Long gems_for_random_matches, Long gems_total, Boolean promotion_enabled) {
        this.user = user;
        this.rounded_minutes_of_private_calls = rounded_minutes_of_private_calls;
        this.seconds_of_private_calls = seconds_of_private_calls;
        this.number_of_private_calls = number_of_private_calls;
        this.number_of_random_matches = number_of_random_matches;
        this.gems_for_messages = gems_for_messages;
        this.gems_for_gifts = gems_for_gifts;
        this.gems_for_private_calls = gems_for_private_calls;
        this.gems_for_random_matches = gems_for_random_matches;
        this.gems_total = gems_total;
        this.promotion_enabled = promotion_enabled;
    }



    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Long getRounded_minutes_of_private_calls() {
        return rounded_minutes_of_private_calls;
    }

    public void setRounded_minutes_of_private_calls(Long rounded_minutes_of_private_calls) {
        this.rounded_minutes_of_private_calls = rounded_minutes_of_private_calls;
    }

    public Long getSeconds_of_private_calls() {
        return seconds_of_private_calls;
    }

    public void setSeconds_of_private_calls(Long seconds_of_private_calls) {
        this.seconds_of_private_calls = seconds_of_private_calls;
    }

    public Long getNumber_of_private_calls() {
        return number_of_private_calls;
    }

    public void setNumber_of_private_calls(Long number_of_private_calls) {
        this.number_of_private_calls = number_of_private_calls;
    }

    public Long getNumber_of_random_matches() {
        return number_of_random_matches;
    }

    public void setNumber_of_random_matches(Long number_of_random_matches) {
        this.number_of_random_matches = number_of_random_matches;
    }

    public Long getGems_for_messages() {
        return gems_for_messages;
    }

    public void setGems_for_messages(Long gems_for_messages) {
        this.gems_for_messages = gems_for_messages;
    }

    public Long getGems_for_gifts() {
        return gems_for_gifts;
    }

    public void setGems_for_gifts(Long gems_for_gifts) {
        this.gems_for_gifts = gems_for_gifts;
    }

    public Long getGems_for_private_calls() {
        return gems_for_private_calls;
    }

    public void setGems_for_private_calls(Long gems_for_private_calls) {
        this.gems_for_private_calls = gems_for_private_calls;
    }

    public Long getGems_for_random_matches() {
        return gems_for_random_matches;
    }

    public void setGems_for_random_matches(Long gems_for_random_matches) {
        this.gems_for_random_matches = gems_for_random_matches;
    }

    /**
     * Can be null, and bind checks for that before building the row text.
     */
    public Long getGems_total() {
        return gems_total;
    }

    public void setGems_total(Long gems_total) {
        this.gems_total = gems_total;
    }

    /**
     * Can be null, and bind then shows an empty label instead of P or N.
     */
    public Boolean getPromotion_enabled() {
        return promotion_enabled;
    }

    public void setPromotion_enabled(Boolean promotion_enabled) {
        this.promotion_enabled = promotion_enabled;
    }

    @Override
    public String toString() {
        // Prints every field, with the user through its own toString. bind logs this string for
        // each row it fills.
        return "AuditSummaryItem{" +
                "user=" + user +
                ", rounded_minutes_of_private_calls=" + rounded_minutes_of_private_calls +
                ", seconds_of_private_calls=" + seconds_of_private_calls +
                ", number_of_private_calls=" + number_of_private_calls +
                ", number_of_random_matches=" + number_of_random_matches +
                ", gems_for_messages=" + gems_for_messages +
                ", gems_for_gifts=" + gems_for_gifts +
                ", gems_for_private_calls=" + gems_for_private_calls +
                ", gems_for_random_matches=" + gems_for_random_matches +
                ", gems_total=" + gems_total +
                ", promotion_enabled=" + promotion_enabled +
                '}';
    }
}
