/*
 * Records one purchase: the buyer as a whole embedded User, two gem amounts, a Firebase Timestamp,
 * an id, and the price amount, product name and currency. Everything is set through setters after
 * the no-argument constructor, and toString prints every field, the user through its own toString.
 */
package xyz.talrolor.zingo.zingoapp.PremiumFeature;

import com.google.firebase.Timestamp;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;

public class RevenueAudit {

    User currentUser;
    /**
     * gems and total_gems are boxed Long: a missing value is null rather than 0, and unboxing it
     * would throw NullPointerException.
     */
    Long gems;
    Long total_gems;
    /**
     * A Firebase Timestamp, holding seconds and nanoseconds, not a java.util.Date.
     */
    Timestamp timestamp;
    String id;
    /**
     * priceAmount is a whole Long and currency is separate text, so the amount only means
     * something together with currency.
     */
    Long priceAmount;
    String productName;
    String currency;

    public RevenueAudit() {
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public Long getGems() {
        return gems;
    }

    public void setGems(Long gems) {
        this.gems = gems;
    }

    public Long getTotal_gems() {
        return total_gems;
    }

    public void setTotal_gems(Long total_gems) {
        this.total_gems = total_gems;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(Long priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "RevenueAudit{" +
                "currentUser=" + currentUser +
                ", gems=" + gems +
                ", total_gems=" + total_gems +
                ", timestamp=" + timestamp +
                ", id='" + id + '\'' +
                ", priceAmount=" + priceAmount +
                ", productName='" + productName + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
