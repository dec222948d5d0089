/*
 * Holds a single title, with the no-argument constructor and getter/setter a bean mapper needs.
 */
package xyz.talrolor.zingo.zingoapp.PremiumFeature;

public class Subs {

    String title;

    public Subs() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
