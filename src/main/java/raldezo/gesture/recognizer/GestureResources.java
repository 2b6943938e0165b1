/*
 * Holds Android resource identifiers used by the gesture code. RawIds.sl names the raw resource
 * that GestureStore copies into a temporary gesture library file. The gesture_ string ids supply
 * the hint text shown in the counter view and the message in the failure toast. Each value must
 * match a resource packaged with the app: otherwise Resources.getString or openRawResource
 * resolves a different resource or throws Resources.NotFoundException.
 */
package raldezo.gesture.recognizer;

public final class GestureResources {
    /**
     * Ids passed to Resources.openRawResource.
     */
    public static final class RawIds {
        /**
         * Copied by GestureStore.createTempLibrary into the temporary library file, so its
         * contents are loaded into every NewGestureMode library.
         */
        public static final int sl = 0x7f080000;
    }

    /**
     * Ids passed to TextView.setText or Context.getString.
     */
    public static final class StringIds {
        public static final int app_name = 0x7f09007c;

        public static final int Ia = 0x7f090064;
        public static final int abc_action_bar_home_description = 0x7f090000;
        public static final int abc_action_bar_home_description_format = 0x7f090001;
        public static final int abc_action_bar_home_subtitle_description_format = 0x7f090002;
        public static final int abc_action_bar_up_description = 0x7f090003;
        public static final int abc_action_menu_overflow_description = 0x7f090004;
        public static final int abc_action_mode_done = 0x7f090005;
        public static final int abc_activity_chooser_view_see_all = 0x7f090006;
        public static final int abc_activitychooserview_choose_application = 0x7f090007;
        public static final int abc_capital_off = 0x7f090008;
        public static final int abc_capital_on = 0x7f090009;
        public static final int abc_font_family_body_1_material = 0x7f090066;
        public static final int abc_font_family_body_2_material = 0x7f090067;
        public static final int abc_font_family_button_material = 0x7f090068;
        public static final int abc_font_family_caption_material = 0x7f090069;
        public static final int abc_font_family_display_1_material = 0x7f09006a;
        public static final int abc_font_family_display_2_material = 0x7f09006b;
        public static final int abc_font_family_display_3_material = 0x7f09006c;
        public static final int abc_font_family_display_4_material = 0x7f09006d;
        public static final int abc_font_family_headline_material = 0x7f09006e;
        public static final int abc_font_family_menu_material = 0x7f09006f;
        public static final int abc_font_family_subhead_material = 0x7f090070;
        public static final int abc_font_family_title_material = 0x7f090071;
        public static final int abc_search_hint = 0x7f09000a;
        public static final int abc_searchview_description_clear = 0x7f09000b;
        public static final int abc_searchview_description_query = 0x7f09000c;
        public static final int abc_searchview_description_search = 0x7f09000d;
        public static final int abc_searchview_description_submit = 0x7f09000e;
        public static final int abc_searchview_description_voice = 0x7f09000f;
        public static final int abc_shareactionprovider_share_with = 0x7f090010;
        public static final int abc_shareactionprovider_share_with_application = 0x7f090011;
        public static final int abc_toolbar_collapse_description = 0x7f090012;
        public static final int appbar_scrolling_view_behavior = 0x7f09007d;
        public static final int bottom_sheet_behavior = 0x7f09007e;
        public static final int character_counter_pattern = 0x7f09007f;
        public static final int common_google_play_services_unknown_issue = 0x7f09001b;
        public static final int email = 0x7f090085;
        /**
         * Hint shown when ExistingGestureMode is built from the saved library, which includes
         * RetryMode.
         */
        public static final int gesture_confirm = 0x7f09003e;
        /**
         * Hint set whenever a NewGestureMode is created, including each time RetryMode starts
         * over.
         */
        public static final int gesture_new = 0x7f09003f;
        /**
         * Hint shown after the first drawing is accepted and the user must draw it again.
         */
        public static final int gesture_new_confirm = 0x7f090040;
        /**
         * Text of the toast shown each time NewGestureMode rejects a drawing, after the shake
         * animation starts.
         */
        public static final int gesture_wrong_straight_line = 0x7f090041;
        public static final int mpref_auth = 0x7f090092;
        public static final int password_toggle_content_description = 0x7f090093;
        public static final int path_password_eye = 0x7f090094;
        public static final int path_password_eye_mask_strike_through = 0x7f090095;
        public static final int path_password_eye_mask_visible = 0x7f090096;
        public static final int path_password_strike_through = 0x7f090097;
        public static final int pi = 0x7f090098;
        public static final int pn = 0x7f090099;
        public static final int s1 = 0x7f090026;
        public static final int s2 = 0x7f090027;
        public static final int s3 = 0x7f090028;
        public static final int s4 = 0x7f090029;
        public static final int s5 = 0x7f09002a;
        public static final int s6 = 0x7f09002b;
        public static final int s7 = 0x7f09002c;
        public static final int search_menu_title = 0x7f09002d;
        public static final int status_bar_notification_info_overflow = 0x7f09002e;
        public static final int textFont = 0x7f090062;
    }
}
