/*
 * String keys for an activation flag and a per-install unique id.
 */
package hr.fenmera.adeokds.model;

public class SharedPreferencesKeys {

    public static final String IS_ACTIVATED = "is_activated";
    public static final String INSTALL_UNIQUE_ID = "install_unique_id";

}
