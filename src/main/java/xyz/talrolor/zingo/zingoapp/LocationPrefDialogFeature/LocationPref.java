package xyz.talrolor.zingo.zingoapp.LocationPrefDialogFeature;

/**
 * One entry of the Location_Prefs list. Only the name is stored there; the other fields are left
 * null by the list builder.
 */
public class LocationPref {

    String name;
    String code;
    String image;
    Long priority;

    public LocationPref(String name, String code, String image, Long priority) {
        this.name = name;
        this.code = code;
        this.image = image;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }
}
