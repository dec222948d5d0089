/*
 * Holds one user's profile, account flags and purchase counters as a plain mutable record whose
 * package-visible fields are read and written by the constructors, the getter and setter pairs,
 * toString and convertUserToLikeUser. Ten constructors fill different subsets of the fields, and
 * any field a constructor skips keeps Java's default: null for the String, Boolean, Long and
 * Timestamp fields and 0 for the int fields. Each field has exactly one getter and one setter, and
 * none of them validates or converts its value. convertUserToLikeUser passes a fixed subset of the
 * fields plus a caller-supplied Timestamp to LikeUser, and toString renders every field.
 */
package xyz.talrolor.zingo.zingoapp.LoginandRegister;

import com.google.firebase.Timestamp;

import xyz.talrolor.zingo.zingoapp.RandomVideoChatFeature.LikeUser;

/**
 * equals and hashCode are not overridden, so two User objects holding the same id are equal only
 * if they are the same instance, and collections compare them by identity.
 */
public class User {

    /**
     * Nothing in this class requires id to be non-null or unique; it is whatever the constructor
     * or setId was given.
     */
    String id;
    String name;
    /**
     * birth_year and age are stored independently. No code here derives one from the other, so
     * each changes only through a constructor that takes it or through its own setter.
     */
    int birth_year;
    String gender;
    String device_token;
    String fb_id;
    String image;
    String user_name;
    String thumb_image;
    String country;
    /**
     * online and the flag fields are Boolean wrappers, so they have three states: null, true and
     * false. Unboxing a null one, as in if (user.getOnline()), throws NullPointerException, so
     * callers should handle null before testing the value.
     */
    Boolean online;
    /**
     * joined holds the Firebase Timestamp reference it was given.
     */
    Timestamp joined;
    String trans_lang;
    String trans_lang_code;
    /**
     * gems and gems_spent are ints and read as 0 when no constructor set them, unlike the Long
     * purchase counters below, which read as null.
     */
    int gems;
    String l_name;
    /**
     * Only the two longest constructors and setNew_users_enabled reach new_users_enabled, so an
     * object built with any shorter constructor reports it as null.
     */
    Boolean grid_enabled;
    /**
     * priority is the only non-Boolean value in the flag group. It defaults to 0 for the
     * 16-argument constructor and the no-argument constructor.
     */
    int priority;
    Boolean dashboard_enabled;
    Boolean promotion_enabled;
    Boolean status_enabled;
    Boolean dashboard_pu_enabled;
    Boolean content_creation_enabled;
    String bio;
    String share_id;
    int age;
    int gems_spent;
    /**
     * recent_gems_purchase, times_purchased and total_gems_purchased are Long objects, so an unset
     * counter is null rather than 0, and adding to it without a null check throws on unboxing.
     */
    Long recent_gems_purchase;
    Long times_purchased;
    Long total_gems_purchased;
    /**
     * The amount is kept as text, and nothing here parses it into a number.
     */
    String recent_purchase_amount;
    Timestamp recent_purchase_timestamp;
    Boolean new_users_enabled;
    /**
     * language and language_code are set only by the 35-argument constructor and their setters.
     * The 33-argument constructor leaves both null.
     */
    String language;
    String language_code;



    /**
     * Sets all 35 fields positionally, but in a different order from the declarations: after
     * l_name come bio, share_id, age, gems_spent, the five purchase fields, the two language
     * strings, the seven Boolean flags, and finally priority. Many neighbouring arguments share a
     * type, so swapping, for example, status_enabled and dashboard_pu_enabled still compiles and
     * stores each value in the other's field.
     */
    public User(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, String trans_lang, String trans_lang_code, int gems, String l_name, String bio, String share_id, int age, int gems_spent, Long recent_gems_purchase, Long times_purchased, Long total_gems_purchased, String recent_purchase_amount, Timestamp recent_purchase_timestamp, String language, String language_code, Boolean grid_enabled, Boolean dashboard_enabled, Boolean promotion_enabled, Boolean status_enabled, Boolean dashboard_pu_enabled, Boolean content_creation_enabled, Boolean new_users_enabled, int priority) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.trans_lang = trans_lang;
        this.trans_lang_code = trans_lang_code;
        this.gems = gems;
        this.l_name = l_name;
        this.bio = bio;
        this.share_id = share_id;
        this.age = age;
        this.gems_spent = gems_spent;
        this.recent_gems_purchase = recent_gems_purchase;
        this.times_purchased = times_purchased;
        this.total_gems_purchased = total_gems_purchased;
        this.recent_purchase_amount = recent_purchase_amount;
        this.recent_purchase_timestamp = recent_purchase_timestamp;
        this.language = language;
        this.language_code = language_code;
        this.grid_enabled = grid_enabled;
        this.dashboard_enabled = dashboard_enabled;
        this.promotion_enabled = promotion_enabled;
        this.status_enabled = status_enabled;
        this.dashboard_pu_enabled = dashboard_pu_enabled;
        this.content_creation_enabled = content_creation_enabled;
        this.new_users_enabled = new_users_enabled;
        this.priority = priority;
    }

    /**
     * Takes the same arguments as the 35-argument constructor minus language and language_code,
     * which therefore stay null. The two overloads are told apart by arity, 33 versus 35, and at
     * position 26, where this one expects Boolean grid_enabled and the other expects String
     * language.
     */
    public User(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, String trans_lang, String trans_lang_code, int gems, String l_name, String bio, String share_id, int age, int gems_spent, Long recent_gems_purchase, Long times_purchased, Long total_gems_purchased, String recent_purchase_amount, Timestamp recent_purchase_timestamp, Boolean grid_enabled, Boolean dashboard_enabled, Boolean promotion_enabled, Boolean status_enabled, Boolean dashboard_pu_enabled, Boolean content_creation_enabled, Boolean new_users_enabled, int priority) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.trans_lang = trans_lang;
        this.trans_lang_code = trans_lang_code;
        this.gems = gems;
        this.l_name = l_name;
        this.bio = bio;
        this.share_id = share_id;
        this.age = age;
        this.gems_spent = gems_spent;
        this.recent_gems_purchase = recent_gems_purchase;
        this.times_purchased = times_purchased;
        this.total_gems_purchased = total_gems_purchased;
        this.recent_purchase_amount = recent_purchase_amount;
        this.recent_purchase_timestamp = recent_purchase_timestamp;
        this.grid_enabled = grid_enabled;
        this.dashboard_enabled = dashboard_enabled;
        this.promotion_enabled = promotion_enabled;
        this.status_enabled = status_enabled;
        this.dashboard_pu_enabled = dashboard_pu_enabled;
        this.content_creation_enabled = content_creation_enabled;
        this.new_users_enabled = new_users_enabled;
        this.priority = priority;
    }


    /**
     * This constructor and the six that follow it share the same first 16
     * arguments. They differ only in how many Boolean flags follow l_name, always in this order:
     * 18 arguments set grid_enabled, 19 add dashboard_enabled, 20 add promotion_enabled, 21 add
     * status_enabled, 22 add dashboard_pu_enabled, and 23 add content_creation_enabled. Any flag
     * not passed stays null. None of these constructors sets new_users_enabled, bio, share_id,
     * age, gems_spent, the language fields or the purchase fields.
     */
    public User(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, String trans_lang, String trans_lang_code, int gems, String l_name, Boolean grid_enabled, Boolean dashboard_enabled, int priority) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.trans_lang = trans_lang;
        this.trans_lang_code = trans_lang_code;
        this.gems = gems;
        this.l_name = l_name;
        this.grid_enabled = grid_enabled;
        this.dashboard_enabled = dashboard_enabled;
        // In every constructor that takes priority it is the last argument, after all the flags,
        // so each overload differs from its neighbour by one Boolean just before priority.
        this.priority = priority;
    }

    /**
     * This is the only shortened constructor without priority. It leaves priority at 0 and all
     * seven flags null, and its 16 arguments are the prefix that the flag-taking overloads extend.
     */
    public User(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, String trans_lang, String trans_lang_code, int gems, String l_name) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.trans_lang = trans_lang;
        this.trans_lang_code = trans_lang_code;
        this.gems = gems;
        this.l_name = l_name;
    }

    /**
     * Because priority is an int and the flags are Boolean, passing true where priority belongs
     * makes the 18-argument call fail to compile instead of selecting a different overload.
     */
    public User(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, String trans_lang, String trans_lang_code, int gems, String l_name, Boolean grid_enabled, int priority) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.trans_lang = trans_lang;
        this.trans_lang_code = trans_lang_code;
        this.gems = gems;
        this.l_name = l_name;
        this.grid_enabled = grid_enabled;
        this.priority = priority;
    }

    public User(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, String trans_lang, String trans_lang_code, int gems, String l_name, Boolean grid_enabled, Boolean dashboard_enabled, Boolean promotion_enabled, int priority) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.trans_lang = trans_lang;
        this.trans_lang_code = trans_lang_code;
        this.gems = gems;
        this.l_name = l_name;
        this.grid_enabled = grid_enabled;
        this.dashboard_enabled = dashboard_enabled;
        this.promotion_enabled = promotion_enabled;
        this.priority = priority;
    }

    public User(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, String trans_lang, String trans_lang_code, int gems, String l_name, Boolean grid_enabled, Boolean dashboard_enabled, Boolean promotion_enabled, Boolean status_enabled, int priority) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.trans_lang = trans_lang;
        this.trans_lang_code = trans_lang_code;
        this.gems = gems;
        this.l_name = l_name;
        this.grid_enabled = grid_enabled;
        this.dashboard_enabled = dashboard_enabled;
        this.promotion_enabled = promotion_enabled;
        this.status_enabled = status_enabled;
        this.priority = priority;
    }

    public User(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, String trans_lang, String trans_lang_code, int gems, String l_name, Boolean grid_enabled, Boolean dashboard_enabled, Boolean promotion_enabled, Boolean status_enabled, Boolean dashboard_pu_enabled, int priority) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.trans_lang = trans_lang;
        this.trans_lang_code = trans_lang_code;
        this.gems = gems;
        this.l_name = l_name;
        this.grid_enabled = grid_enabled;
        this.dashboard_enabled = dashboard_enabled;
        this.promotion_enabled = promotion_enabled;
        this.status_enabled = status_enabled;
        this.dashboard_pu_enabled = dashboard_pu_enabled;
        this.priority = priority;
    }

    /**
     * Even with all six flags passed, the result still lacks bio, share_id, age, the purchase
     * counters and the language fields. Callers who need them must use a longer constructor or the
     * setters.
     */
    public User(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, String trans_lang, String trans_lang_code, int gems, String l_name, Boolean grid_enabled, Boolean dashboard_enabled, Boolean promotion_enabled, Boolean status_enabled, Boolean dashboard_pu_enabled, Boolean content_creation_enabled, int priority) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.trans_lang = trans_lang;
        this.trans_lang_code = trans_lang_code;
        this.gems = gems;
        this.l_name = l_name;
        this.grid_enabled = grid_enabled;
        this.dashboard_enabled = dashboard_enabled;
        this.promotion_enabled = promotion_enabled;
        this.status_enabled = status_enabled;
        this.dashboard_pu_enabled = dashboard_pu_enabled;
        this.content_creation_enabled = content_creation_enabled;
        this.priority = priority;

    }

    /**
     * Leaves every reference field null and every int 0. Together with the get/set pairs, which
     * follow bean naming such as getBirth_year mapping to a birth_year property, this lets
     * bean-style mappers such as Firestore's create an instance and fill it through the setters.
     */
    public User(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(int birth_year) {
        this.birth_year = birth_year;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getFb_id() {
        return fb_id;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the stored Boolean unchanged, which may be null when no constructor or setter
     * supplied it.
     */
    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Timestamp getJoined() {
        return joined;
    }

    public void setJoined(Timestamp joined) {
        this.joined = joined;
    }

    public String getTrans_lang() {
        return trans_lang;
    }

    public void setTrans_lang(String trans_lang) {
        this.trans_lang = trans_lang;
    }

    public String getTrans_lang_code() {
        return trans_lang_code;
    }

    public void setTrans_lang_code(String trans_lang_code) {
        this.trans_lang_code = trans_lang_code;
    }

    /**
     * Returns 0 both when the stored value is 0 and when nothing ever set it, because an int
     * cannot tell the two apart.
     */
    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public Boolean getGrid_enabled() {
        return grid_enabled;
    }

    public void setGrid_enabled(Boolean grid_enabled) {
        this.grid_enabled = grid_enabled;
    }

    /**
     * Any constructor without a priority parameter leaves this value at 0.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getL_name() {
        return l_name;
    }

    public void setL_name(String l_name) {
        this.l_name = l_name;
    }

    public Boolean getDashboard_enabled() {
        return dashboard_enabled;
    }

    public void setDashboard_enabled(Boolean dashboard_enabled) {
        this.dashboard_enabled = dashboard_enabled;
    }

    public Boolean getPromotion_enabled() {
        return promotion_enabled;
    }

    public void setPromotion_enabled(Boolean promotion_enabled) {
        this.promotion_enabled = promotion_enabled;
    }

    public Boolean getStatus_enabled() {
        return status_enabled;
    }

    public void setStatus_enabled(Boolean status_enabled) {
        this.status_enabled = status_enabled;
    }

    public Boolean getDashboard_pu_enabled() {
        return dashboard_pu_enabled;
    }

    public void setDashboard_pu_enabled(Boolean dashboard_pu_enabled) {
        this.dashboard_pu_enabled = dashboard_pu_enabled;
    }

    public Boolean getContent_creation_enabled() {
        return content_creation_enabled;
    }

    public void setContent_creation_enabled(Boolean content_creation_enabled) {
        this.content_creation_enabled = content_creation_enabled;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    /**
     * Returns null unless the object came from the 33- or 35-argument constructor or
     * setNew_users_enabled was called.
     */
    public Boolean getNew_users_enabled() {
        return new_users_enabled;
    }

    public void setNew_users_enabled(Boolean new_users_enabled) {
        this.new_users_enabled = new_users_enabled;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    /**
     * May return null. Unlike getGems, an unset purchase counter is not reported as 0.
     */
    public Long getRecent_gems_purchase() {
        return recent_gems_purchase;
    }

    public void setRecent_gems_purchase(Long recent_gems_purchase) {
        this.recent_gems_purchase = recent_gems_purchase;
    }

    public Long getTimes_purchased() {
        return times_purchased;
    }

    public void setTimes_purchased(Long times_purchased) {
        this.times_purchased = times_purchased;
    }

    public Long getTotal_gems_purchased() {
        return total_gems_purchased;
    }

    public void setTotal_gems_purchased(Long total_gems_purchased) {
        this.total_gems_purchased = total_gems_purchased;
    }

    public Timestamp getRecent_purchase_timestamp() {
        return recent_purchase_timestamp;
    }

    public void setRecent_purchase_timestamp(Timestamp recent_purchase_timestamp) {
        this.recent_purchase_timestamp = recent_purchase_timestamp;
    }

    /**
     * Returns the raw text, and no numeric form is kept alongside it.
     */
    public String getRecent_purchase_amount() {
        return recent_purchase_amount;
    }

    public void setRecent_purchase_amount(String recent_purchase_amount) {
        this.recent_purchase_amount = recent_purchase_amount;
    }

    public int getGems_spent() {
        return gems_spent;
    }

    public void setGems_spent(int gems_spent) {
        this.gems_spent = gems_spent;
    }

    /**
     * Returns the stored age rather than computing it from birth_year.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Returns null for objects built by the 33-argument constructor, since only the 35-argument
     * one assigns language.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage_code() {
        return language_code;
    }

    public void setLanguage_code(String language_code) {
        this.language_code = language_code;
    }

    /**
     * Passes the first twelve declared fields, id through joined, in declaration order and adds
     * the caller's timestamp as the thirteenth argument. gems, the flags, the purchase fields and
     * the language fields are not passed to LikeUser.
     */
    public LikeUser convertUserToLikeUser(Timestamp timestamp){
        return new LikeUser(id, name, birth_year, gender, device_token, fb_id, image, user_name, thumb_image, country, online, joined, timestamp);
    }

    @Override
    public String toString() {
        // Lists all 35 fields in the 35-argument constructor's order, not the declaration order.
        // String fields are wrapped in single quotes, so a null name prints as name='null', which
        // looks the same as the literal text "null". Numbers, Booleans and Timestamps appear
        // unquoted, with an unset Boolean or Long printing as null and an unset int as 0.
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", birth_year=" + birth_year +
                ", gender='" + gender + '\'' +
                ", device_token='" + device_token + '\'' +
                ", fb_id='" + fb_id + '\'' +
                ", image='" + image + '\'' +
                ", user_name='" + user_name + '\'' +
                ", thumb_image='" + thumb_image + '\'' +
                ", country='" + country + '\'' +
                ", online=" + online +
                ", joined=" + joined +
                ", trans_lang='" + trans_lang + '\'' +
                ", trans_lang_code='" + trans_lang_code + '\'' +
                ", gems=" + gems +
                ", l_name='" + l_name + '\'' +
                ", bio='" + bio + '\'' +
                ", share_id='" + share_id + '\'' +
                ", age=" + age +
                ", gems_spent=" + gems_spent +
                ", recent_gems_purchase=" + recent_gems_purchase +
                ", times_purchased=" + times_purchased +
                ", total_gems_purchased=" + total_gems_purchased +
                ", recent_purchase_amount='" + recent_purchase_amount + '\'' +
                ", recent_purchase_timestamp=" + recent_purchase_timestamp +
                ", language='" + language + '\'' +
                ", language_code='" + language_code + '\'' +
                ", grid_enabled=" + grid_enabled +
                ", dashboard_enabled=" + dashboard_enabled +
                ", promotion_enabled=" + promotion_enabled +
                ", status_enabled=" + status_enabled +
                ", dashboard_pu_enabled=" + dashboard_pu_enabled +
                ", content_creation_enabled=" + content_creation_enabled +
                ", new_users_enabled=" + new_users_enabled +
                ", priority=" + priority +
                '}';
    }
}
