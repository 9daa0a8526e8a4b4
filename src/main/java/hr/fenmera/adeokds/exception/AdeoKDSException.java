/*
 * Checked exception that can carry an optional error code and message. getMessage prefers the
 * wrapped cause's message over the stored one, so once a cause is set, a message stored through
 * setMessage is never returned.
 */
package hr.fenmera.adeokds.exception;

/**
 * Base class for AdeoKDS exceptions
 */
public class AdeoKDSException extends Exception {

    private Integer errorCode;
    /**
     * Kept apart from the cause given to super and checked first by getMessage.
     */
    private Throwable cause;
    private String message;


    public AdeoKDSException() {
    }

    public AdeoKDSException(Throwable cause, Integer errorCode) {
        super(cause);

        this.cause = cause;
        this.errorCode = errorCode;
    }
    public AdeoKDSException(Throwable cause) {
        super(cause);

        this.cause = cause;
    }

    public AdeoKDSException(Integer errorCode) {
        super();
        this.errorCode = errorCode;
    }

    /**
     * The message goes only into this field and not to super, so callers get it through the
     * overridden getMessage.
     */
    public AdeoKDSException(String message) {
        super();
        this.message = message;
    }

    @Override
    public String getMessage() {
        if(cause != null){
            return cause.getMessage();
        }

        return message;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }
}
