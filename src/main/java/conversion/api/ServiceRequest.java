/*
 * Empty request type that a service takes through setRequest.
 */
package conversion.api;

public class ServiceRequest {
}
