/*
 * AdeoKDSException subtype whose message is the value passed to it.
 */
package hr.fenmera.adeokds.exception;

public class ParameterTypeMismatchException extends AdeoKDSException{

    public ParameterTypeMismatchException(String value){
        super(value);
    }
}
