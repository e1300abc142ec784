/*
 * Callbacks for a loaded device id and OAID; OaidInfo only wraps the OAID string.
 */
package conversion.api;

public interface IdListener {
    void onDeviceIdLoaded(String deviceId, String s1, String s2);

    void onOaidLoaded(OaidInfo oaidInfo);

    class OaidInfo {
        public final String oaid;

        public OaidInfo(String oaid) {
            this.oaid = oaid;
        }
    }
}
