/*
 * Holds the device's configuration in memory. loadParameters fills it from two sources, and the
 * getters serve the values afterwards. Display settings and the server port come from preferences
 * through PreferenceUtil. Identity, type, the active and main flags, and the addresses come from
 * the parameter manager. Until loadParameters has run, every field keeps its Java default of null,
 * 0 or false.
 */
package hr.fenmera.adeokds.util;

import android.content.Context;

import hr.fenmera.adeokds.exception.ParameterNotFoundException;
import hr.fenmera.adeokds.exception.ParameterTypeMismatchException;
import hr.fenmera.adeokds.manager.IParamManager;
import hr.fenmera.adeokds.model.DisplayNameType;

public final class BasicData {

    private String kdsCode;
    private String kdsName;
    private String kdsTypeIntegrationId;
    private String kdsTypeCode;
    private String kdsTypeName;
    private boolean kdsIsActive;
    private int kdsServerPort;
    private int kdsNumberOfColumns;
    private int kdsMaxNumberOfRows;
    private DisplayNameType displayNameType;
    private boolean kdsIsMain;
    private String mainKdsIP;
    private String mainKdsPort;
    private String kdsIntegrationId;
    private String xVisioApiUrl;

    public void loadParameters(IParamManager paramManager, Context context) throws ParameterNotFoundException, ParameterTypeMismatchException {

        // Preferences are read first. If a parameter lookup below throws, these four fields are
        // already set, along with any parameters read before the failing one.
        this.kdsMaxNumberOfRows = PreferenceUtil.getKdsMaxNumberOfRows(context);
        this.kdsNumberOfColumns = PreferenceUtil.getKdsNumberOfColumns(context);
        this.kdsServerPort = PreferenceUtil.getKdsServerPort(context);
        this.displayNameType = PreferenceUtil.getDisplayNameType(context);

        this.kdsCode = paramManager.getStringParam(ParamKeys.KDS_CODE);
        this.kdsName = paramManager.getStringParam(ParamKeys.KDS_NAME);
        this.kdsTypeIntegrationId = paramManager.getStringParam(ParamKeys.KDS_TYPE_INTEGRATION_ID);
        this.kdsTypeCode = paramManager.getStringParam(ParamKeys.KDS_TYPE_CODE);
        this.kdsTypeName = paramManager.getStringParam(ParamKeys.KDS_TYPE_NAME);
        // The flags are stored as numbers: only 1 means true, while 0, 2 or any other value gives
        // false.
        this.kdsIsActive = paramManager.getLongParam(ParamKeys.KDS_IS_ACTIVE) == 1;
        this.kdsIsMain = paramManager.getLongParam(ParamKeys.KDS_IS_MAIN) == 1;
        this.mainKdsIP = paramManager.getStringParam(ParamKeys.KDS_MAIN_IP);
        this.mainKdsPort = paramManager.getStringParam(ParamKeys.KDS_MAIN_PORT);
        this.kdsIntegrationId = paramManager.getStringParam(ParamKeys.KDS_INTEGRATION_ID);
        // This is the only lookup given a second argument, here null; all the others pass just the
        // key.
        this.xVisioApiUrl = paramManager.getStringParam(ParamKeys.ORG_UNIT_ORDER_MANAGER_ADDRESS, null);
    }

    public String getKdsIntegrationId() {
        return kdsIntegrationId;
    }

    public String getKdsCode() {
        return kdsCode;
    }

    public String getKdsName() {
        // A main KDS always reports "MAIN", whatever name is stored. The crash handler records
        // this value as well.
        if (kdsIsMain) {
            return "MAIN";
        } else {
            return kdsName;
        }
    }

    public String getKdsTypeIntegrationId() {
        return kdsTypeIntegrationId;
    }

    public String getKdsTypeCode() {
        return kdsTypeCode;
    }

    public String getKdsTypeName() {
        return kdsTypeName;
    }

    public boolean isKdsIsActive() {
        return kdsIsActive;
    }

    public int getKdsServerPort() {
        return kdsServerPort;
    }

    public int getKdsNumberOfColumns() {
        return kdsNumberOfColumns;
    }

    public int getKdsMaxNumberOfRows() {
        return kdsMaxNumberOfRows;
    }

    public DisplayNameType getDisplayNameType() {
        return displayNameType;
    }

    public boolean isKdsIsMain() {
        return kdsIsMain;
    }

    public String getMainKdsIP() {
        return mainKdsIP;
    }

    public String getMainKdsPort() {
        return mainKdsPort;
    }

    public String getxVisioApiUrl() {
        return xVisioApiUrl;
    }
}
