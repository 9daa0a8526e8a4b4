/*
 * AdeoKDSException subtype carrying only a message, for a missing parameter.
 */
package hr.fenmera.adeokds.exception;

public class ParameterNotFoundException extends AdeoKDSException {

    public ParameterNotFoundException(String message){
        super(message);
    }
}
