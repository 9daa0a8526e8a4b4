/*
 * Result of an activation call: an integer error code, a message and a list of cloud key/value
 * parameters. ErrorCode is a primitive int that defaults to 0 if never set, while the message and
 * list stay null until set, so readers must allow for a null list.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud.model;

import java.util.List;

public class KdsActivateResponse {

    private int ErrorCode;

    private String ErrorMessage;

    private List<CloudParameter> ParameterList;

    public KdsActivateResponse() {
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public List<CloudParameter> getParameterList() {
        return ParameterList;
    }

    public void setParameterList(List<CloudParameter> parameterList) {
        ParameterList = parameterList;
    }
}
