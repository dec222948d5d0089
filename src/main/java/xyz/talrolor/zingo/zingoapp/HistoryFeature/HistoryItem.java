package xyz.talrolor.zingo.zingoapp.HistoryFeature;

import com.google.firebase.Timestamp;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;

/**
 * One History_Users document: the whole matched User as it was stored, plus history_time, the
 * moment of the match.
 */
public class HistoryItem extends User {

    Timestamp history_time;

    public HistoryItem() {
    }

    public Timestamp getHistory_time() {
        return history_time;
    }

    public void setHistory_time(Timestamp history_time) {
        this.history_time = history_time;
    }

    /**
     * The region shown for a met user is the country stored with them.
     */
    public String getRegion() {
        return getCountry();
    }

    /**
     * A plain User with every stored field, without history_time.
     */
    public User convertHistoryItemToUser() {
        return new User(getId(), getName(), getBirth_year(), getGender(), getDevice_token(), getFb_id(), getImage(), getUser_name(), getThumb_image(), getCountry(), getOnline(), getJoined(), getTrans_lang(), getTrans_lang_code(), getGems(), getL_name(), getBio(), getShare_id(), getAge(), getGems_spent(), getRecent_gems_purchase(), getTimes_purchased(), getTotal_gems_purchased(), getRecent_purchase_amount(), getRecent_purchase_timestamp(), getLanguage(), getLanguage_code(), getGrid_enabled(), getDashboard_enabled(), getPromotion_enabled(), getStatus_enabled(), getDashboard_pu_enabled(), getContent_creation_enabled(), getNew_users_enabled(), getPriority());
    }
}
