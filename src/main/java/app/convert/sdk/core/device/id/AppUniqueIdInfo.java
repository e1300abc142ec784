/*
 * Immutable pair of an id value and the label saying where it came from.
 */
package app.convert.sdk.core.device.id;

public class AppUniqueIdInfo {
    public final String uniqueId;
    public final String uniqueIdSource;

    public AppUniqueIdInfo(String uniqueId, String uniqueIdSource) {
        this.uniqueId = uniqueId;
        this.uniqueIdSource = uniqueIdSource;
    }
}
