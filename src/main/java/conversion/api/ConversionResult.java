/*
 * Empty type passed to a service's init and returned by getResult.
 */
package conversion.api;

public class ConversionResult {
}
