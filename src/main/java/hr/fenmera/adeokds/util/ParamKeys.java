package hr.fenmera.adeokds.util;

/**
 * Keys of the parameters that the cloud hands out and of the settings in the default
 * SharedPreferences. Renaming a value orphans entries already stored under the old key. The
 * private constructor blocks instantiation.
 */
public class ParamKeys {

    private ParamKeys() {
    }

    //------------------ KDS
    public static final String ORG_UNIT_ORDER_MANAGER_ADDRESS = "org_unit_order_manager_address";

    public static final String KDS_NAME = "kds_name";
    public static final String KDS_CODE = "kds_code";
    public static final String KDS_INTEGRATION_ID = "kds_integration_id";
    public static final String KDS_IS_ACTIVE = "kds_is_active";
    public static final String KDS_IS_MAIN = "kds_is_main";
    /**
     * Stored as a string. PreferenceUtil parses it to int.
     */
    public static final String KDS_SERVER_PORT = "kds_server_port";
    public static final String KDS_MAIN_IP = "kds_main_ip";
    public static final String KDS_MAIN_PORT = "kds_main_port";

    /**
     * Both are stored as strings and parsed to int by PreferenceUtil.
     */
    public static final String KDS_MAX_NUM_OF_ROWS_TO_DISPLAY = "kds_max_num_of_rows_to_display";
    public static final String KDS_NUM_OF_COLUMNS_TO_DISPLAY = "kds_num_of_columns_to_display";

    /**
     * Holds the numeric value of a DisplayNameType as a string.
     */
    public static final String DISPLAY_NAME_TYPE = "display_name_type";

    //------------------ KDS_TYPE
    public static final String KDS_TYPE_NAME = "kds_type_name";
    public static final String KDS_TYPE_CODE = "kds_type_code";

    public static final String KDS_TYPE_INTEGRATION_ID = "kds_type_integration_id";

    //------------------
    public static final String CURRENT_VERSION_APK_URL = "current_version_apk_url";


    public static final String LAST_SYNC_DATE_TIME = "last_sync_date_time";

}
