package conversion.api;

public class AppLogSdk {
    /** The analytics service that ConversionRequest.init was given. */
    public static ConversionService instance;
}
