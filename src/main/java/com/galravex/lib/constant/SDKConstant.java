package com.galravex.lib.constant;

public class SDKConstant {
    // Whether the customer-service pop has turned the game to portrait
    private static boolean gameCustomerServiceCurrentPortrait;

    public static boolean isGameCustomerServiceCurrentPortrait() {
        return gameCustomerServiceCurrentPortrait;
    }

    public static void setGameCustomerServiceCurrentPortrait(boolean portrait) {
        gameCustomerServiceCurrentPortrait = portrait;
    }
}
