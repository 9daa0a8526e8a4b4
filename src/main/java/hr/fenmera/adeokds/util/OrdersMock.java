/*
 * Declares an empty class with no fields, methods or constructors.
 */
package hr.fenmera.adeokds.util;

public class OrdersMock {
}
