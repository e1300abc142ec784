/*
 * Wraps another JsonCallback so that, after the wrapped callback has updated a header object, the
 * header gets a click_id field from this instance if it still lacks one.
 */
package app.convert.reporter;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import conversion.api.JsonCallback;

public class ClickIdCallback implements JsonCallback {

    public JsonCallback delegate;
    public final String clickId;

    public ClickIdCallback(String clickId, JsonCallback callback) {
        this.clickId = clickId;
        this.delegate = callback;
    }

    @Override
    public void updateHeader(JSONObject jsonObject) {
        try {
            // The delegate runs before the fill-in, so any click_id it writes is kept, and a null
            // delegate is skipped.
            if (delegate != null) {
                delegate.updateHeader(jsonObject);
            }

            // Fill in the click id only when the header has none yet
            if (jsonObject != null && TextUtils.isEmpty(jsonObject.optString("click_id"))) {
                jsonObject.put("click_id", clickId);
                Log.d("ClickIdHeaderTimelyCall", "updateHeader: " + clickId);
            }
        } catch (Throwable th) {
            // Any failure, including a JSONException from put, is logged here and not rethrown.
            Log.e("ClickIdHeaderTimelyCall", "updateHeader: ", th);
        }
    }
}
