/*
 * Immutable holder for one click id, with its nature, the app channel and the ConversionSource
 * value that delivered it. DeviceInfoHelper returns one with empty strings and a null source until
 * a click id is kept.
 */
package app.convert.sdk.core;

import conversion.core.ConversionConfig.ConversionSource;

public class ClickIdInfo {
    public final String clickId;
    public final String clickIdNature;
    public final String appChannel;
    public final ConversionSource source;

    public ClickIdInfo(String clickId, String clickIdNature, String appChannel, ConversionSource source) {
        this.clickId = clickId;
        this.clickIdNature = clickIdNature;
        this.appChannel = appChannel;
        this.source = source;
    }

    /** The source's name, or "" when no click id was received. */
    public String clickIdSource() {
        return source == null ? "" : source.name();
    }
}
