// Stand-in for the ad-conversion SDK's IPIDProvider, which can't be had here. The real one
// reads an id that only that SDK's client provides; this one has none to give.
package com.bytedance.applog.convert;

public class IPIDProvider {

    public static String getClientAnpi() {
        return "";
    }
}
