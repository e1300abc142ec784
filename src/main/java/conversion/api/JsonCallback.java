/*
 * Single callback that receives a header JSONObject to add fields to.
 */
package conversion.api;

import org.json.JSONObject;

public interface JsonCallback {
    void updateHeader(JSONObject jsonObject);
}
