/*
 * Holds one string constant used as a preference key name.
 */
package com.Priverel.GiftMarkeyNew.qupai;

public class AppConfig {
    public static final String PREF_VIDEO_EXIST_USER = "Qupai_has_video_exist_in_user_list_pref";

}
