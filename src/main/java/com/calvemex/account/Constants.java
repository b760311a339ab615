/*
 * Static settings shared across the account code: request base addresses, a storage key and an app
 * id, which GAME_ID reuses.
 */
package com.calvemex.account;

public class Constants {
  public final static String BASE_URL = "https://api.game.example";

  public final static String KEY = "user_info";

  public final static String WX_APP_ID = "YOUR_WX_APP_ID";
  public final static String GAME_ID = WX_APP_ID;
  public final static String WX_BASE_URL = "https://api.weixin.qq.com/cgi-bin/";
}
