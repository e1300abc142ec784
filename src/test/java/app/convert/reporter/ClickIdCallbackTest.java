/*
 * Checks how ClickIdCallback writes its click id into an event header, both on its own and with a
 * delegate JsonCallback that sets one as well.
 */
package app.convert.reporter;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickIdCallbackTest {

    @Test
    public void fillsClickIdIntoHeaderWithoutOne() {
        JSONObject header = new JSONObject();
        // A null delegate is accepted, and the header then gets the callback's own id under
        // click_id.
        new ClickIdCallback("click-1", null).updateHeader(header);
        assertEquals("click-1", header.optString("click_id"));
    }

    @Test
    public void delegatesClickIdWins() {
        JSONObject header = new JSONObject();
        // When the delegate also sets click_id, the header ends up with the delegate's value.
        new ClickIdCallback("click-1", h -> {
            try {
                h.put("click_id", "from-delegate");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).updateHeader(header);
        assertEquals("from-delegate", header.optString("click_id"));
    }
}
