/*
 * Checked exception for an invalid order entity, carrying a plain message.
 */
package hr.fenmera.adeokds.exception;

public class OrderEntityInvalidException extends Exception {

    public OrderEntityInvalidException(String message){
        super(message);
    }
}
