/*
 * Supplies the server address the activities and messaging service build request URLs from, taken
 * from the portal.link system property with a built-in default, plus fixed preference, broadcast
 * and notification keys shared by the other classes.
 */
package u.climaxadmin;

public class Config {
    protected String link=System.getProperty("portal.link", "https://adminportal.example/");

    /**
     * Field initialisers run in source order, so link is already set here; baseurl is link with
     * "admin/" appended.
     */
    protected String baseurl=link+"admin/";

    Config() {}

    public String getBaseurl() {
        return baseurl;
    }
    public String getLink() {
        return link;
    }
    public static final String TOPIC_GLOBAL = "global";
    public static final String SHARED_PREF = "ubm_firebase";

    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
}
