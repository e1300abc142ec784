/*
 * Empty config type that a service takes through setConfig.
 */
package conversion.api;

public class ServiceConfig {
}
