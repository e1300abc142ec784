package xq_d.xq_e.xq_d.xq_f;

import android.app.Activity;

/**
 * State the game sets for the cloud-phone pops: the current activity, the logged-in user and the
 * game's ids.
 */
public class xq_d_2 {
    public static Activity hy_f;
    public static User xq_e;
    // gameId, appId, appKey
    public static String a;
    public static String b;
    public static String c;

    public static class User {
        public String token;
        public String uid;

        public User(String token, String uid) {
            this.token = token;
            this.uid = uid;
        }
    }
}
