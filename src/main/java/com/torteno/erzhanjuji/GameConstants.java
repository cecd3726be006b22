/*
 * Holds the app key, game id and app secret as shared string constants; sdkPay appends PFU_GAME_ID
 * to each order's passthrough text.
 */
package com.torteno.erzhanjuji;

public class GameConstants {

    // 应用 Key
    public static final String APP_KEY = "YOUR_GAME_KEY";
    public static final String PFU_GAME_ID = "YOUR_GAME_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

}
