/*
 * Base config; ConversionSource holds a single click-id origin, StickyBroadcast.
 */
package conversion.core;

public class ConversionConfig {
    public enum ConversionSource {
        StickyBroadcast
    }
}
