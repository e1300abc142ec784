/*
 * Callbacks for the service's init outcome and header result.
 */
package conversion.api;

import org.json.JSONObject;

public interface ConversionListener {
    void onInitResult(boolean b, String s, String s1, String s2, String s3, String s4, String s5);

    void onHeaderResult(boolean b, JSONObject jsonObject);
}
