/*
 * Holds a table of int constants, one per name, and one helper that writes a string into the app's
 * default shared preferences. The constants carry no behavior: callers read them as fixed numbers,
 * and because each one is a compile-time constant, the compiler copies its value into the calling
 * code. The helper does not use the table. It resolves its key through a string resource id that
 * the caller passes, so it needs a Context that can read resources. The class keeps no state
 * between calls apart from these constants.
 */
package com.evvivan.qrbarcodereader.qrgenerator;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, although every member is static and none needs an instance. Each
 * constant is a static final int initialised with a literal, which makes it a compile-time
 * constant. javac inlines the number into each class that reads it, and the constant may appear as
 * a case label in a switch. A changed value here therefore reaches other classes only once they
 * are compiled again.
 */
public final class ViewIds {
    /**
     * Names are listed in ASCII order, so names starting with a capital come before lowercase
     * ones. From here the values climb by one along that order. A value is this first number plus
     * the name's zero-based position in the order: ImageView_image, eighth, is 2131296256 + 7 =
     * 2131296263. Every value stays below Integer.MAX_VALUE (2147483647), so each literal fits an
     * int without a suffix or cast.
     */
    public static final int ALT = 2131296256;
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    public static final int CTRL = 2131296259;
    /**
     * ASCII order compares code points, not letters regardless of case. CTRL precedes
     * CropOverlayView because 'T' (84) is below 'r' (114). A mixed-case name placed by code point
     * keeps the one-step progression between neighbouring values.
     */
    public static final int CropOverlayView = 2131296260;
    public static final int CropProgressBar = 2131296261;
    public static final int FUNCTION = 2131296262;
    public static final int ImageView_image = 2131296263;
    public static final int META = 2131296264;
    public static final int SHIFT = 2131296265;
    public static final int SYM = 2131296266;
    public static final int TOP_END = 2131296267;
    public static final int TOP_START = 2131296268;
    /**
     * The numbered accessibility_custom_action_ names sort as text, not as numbers. After _1 come
     * _10 through _19, and only then _2. So _0 is 2131296270, _10 is 2131296272 and _2 is
     * 2131296282, twelve above _0. No value can be worked out from the numeric suffix alone.
     */
    public static final int accessibility_action_clickable_span = 2131296269;
    public static final int accessibility_custom_action_0 = 2131296270;
    public static final int accessibility_custom_action_1 = 2131296271;
    public static final int accessibility_custom_action_10 = 2131296272;
    public static final int accessibility_custom_action_11 = 2131296273;
    public static final int accessibility_custom_action_12 = 2131296274;
    public static final int accessibility_custom_action_13 = 2131296275;
    public static final int accessibility_custom_action_14 = 2131296276;
    public static final int accessibility_custom_action_15 = 2131296277;
    public static final int accessibility_custom_action_16 = 2131296278;
    public static final int accessibility_custom_action_17 = 2131296279;
    public static final int accessibility_custom_action_18 = 2131296280;
    public static final int accessibility_custom_action_19 = 2131296281;
    public static final int accessibility_custom_action_2 = 2131296282;
    public static final int accessibility_custom_action_20 = 2131296283;
    public static final int accessibility_custom_action_21 = 2131296284;
    public static final int accessibility_custom_action_22 = 2131296285;
    public static final int accessibility_custom_action_23 = 2131296286;
    public static final int accessibility_custom_action_24 = 2131296287;
    public static final int accessibility_custom_action_25 = 2131296288;
    public static final int accessibility_custom_action_26 = 2131296289;
    public static final int accessibility_custom_action_27 = 2131296290;
    public static final int accessibility_custom_action_28 = 2131296291;
    public static final int accessibility_custom_action_29 = 2131296292;
    public static final int accessibility_custom_action_3 = 2131296293;
    public static final int accessibility_custom_action_30 = 2131296294;
    public static final int accessibility_custom_action_31 = 2131296295;
    public static final int accessibility_custom_action_4 = 2131296296;
    public static final int accessibility_custom_action_5 = 2131296297;
    public static final int accessibility_custom_action_6 = 2131296298;
    public static final int accessibility_custom_action_7 = 2131296299;
    public static final int accessibility_custom_action_8 = 2131296300;
    public static final int accessibility_custom_action_9 = 2131296301;
    /**
     * The underscore (95) sorts below every lowercase letter, so action_bar and the action_bar_
     * names precede actions. A name that is a prefix of another, such as action_bar before
     * action_bar_activity_content, sorts first. actions therefore takes 2131296330, one past
     * action_text at 2131296329.
     */
    public static final int action_appsFragment_pop = 2131296302;
    public static final int action_bar = 2131296303;
    public static final int action_bar_activity_content = 2131296304;
    public static final int action_bar_container = 2131296305;
    public static final int action_bar_root = 2131296306;
    public static final int action_bar_spinner = 2131296307;
    public static final int action_bar_subtitle = 2131296308;
    public static final int action_bar_title = 2131296309;
    public static final int action_container = 2131296310;
    public static final int action_context_bar = 2131296311;
    public static final int action_delete = 2131296312;
    public static final int action_divider = 2131296313;
    public static final int action_export_csv = 2131296314;
    public static final int action_export_text = 2131296315;
    public static final int action_generateFragment_to_appsFragment = 2131296316;
    public static final int action_image = 2131296317;
    public static final int action_m_share_raw_via = 2131296318;
    public static final int action_m_share_value_via = 2131296319;
    public static final int action_m_view_barcode = 2131296320;
    public static final int action_menu_divider = 2131296321;
    public static final int action_menu_presenter = 2131296322;
    public static final int action_mode_bar = 2131296323;
    public static final int action_mode_bar_stub = 2131296324;
    public static final int action_mode_close_button = 2131296325;
    public static final int action_note = 2131296326;
    public static final int action_print = 2131296327;
    public static final int action_share_value_via = 2131296328;
    public static final int action_text = 2131296329;
    public static final int actions = 2131296330;
    public static final int activity_chooser_view_content = 2131296331;
    public static final int add = 2131296332;
    public static final int adjust_height = 2131296333;
    public static final int adjust_width = 2131296334;
    public static final int alertTitle = 2131296335;
    public static final int all = 2131296336;
    public static final int always = 2131296337;
    public static final int ani_share = 2131296338;
    public static final int animate = 2131296339;
    public static final int appsFragment = 2131296340;
    public static final int async = 2131296341;
    public static final int auto = 2131296342;
    public static final int automatic = 2131296343;
    public static final int back = 2131296344;
    public static final int background = 2131296345;
    public static final int barcode_field_container = 2131296346;
    public static final int barrier = 2131296347;
    public static final int baseline = 2131296348;
    public static final int beginning = 2131296349;
    public static final int blocking = 2131296350;
    public static final int bottom = 2131296351;
    public static final int bottomContainer = 2131296352;
    public static final int bottomNav = 2131296353;
    public static final int bottom_bar = 2131296354;
    public static final int bottom_separator = 2131296355;
    public static final int browser_actions_header_text = 2131296356;
    public static final int browser_actions_menu_item_icon = 2131296357;
    public static final int browser_actions_menu_item_text = 2131296358;
    public static final int browser_actions_menu_items = 2131296359;
    public static final int browser_actions_menu_view = 2131296360;
    public static final int btnAmazonSearch = 2131296361;
    public static final int btnBack = 2131296362;
    public static final int btnClose = 2131296363;
    public static final int btnDone = 2131296364;
    public static final int btnEbaySearch = 2131296365;
    public static final int btnFav = 2131296366;
    public static final int btnFlash = 2131296367;
    public static final int btnHint = 2131296368;
    public static final int btnMainAction = 2131296369;
    public static final int btnOpenImage = 2131296370;
    public static final int btnPNGExport = 2131296371;
    public static final int btnPrint = 2131296372;
    /**
     * btnShare is listed before btnSettings, but in ASCII order btnSettings comes first ('e' at
     * 101 is below 'h' at 104). The values follow that order: btnSettings holds 2131296373 and
     * btnShare 2131296374. Source position is therefore not a reliable guide to a value here; read
     * the constant by name.
     */
    public static final int btnShare = 2131296374;
    public static final int btnSettings = 2131296373;
    public static final int btn_exit = 2131296375;
    public static final int btn_rate = 2131296376;
    public static final int buttonPanel = 2131296377;
    public static final int cancel_button = 2131296378;
    public static final int cardGenApp = 2131296379;
    public static final int cardGenClipboard = 2131296380;
    public static final int cardGenContact = 2131296381;
    public static final int cardGenDial = 2131296382;
    public static final int cardGenEmail = 2131296383;
    public static final int cardGenSMS = 2131296384;
    public static final int cardGenSocial = 2131296385;
    public static final int cardGenText = 2131296386;
    public static final int cardGenUseShare = 2131296387;
    public static final int cardGenWebsite = 2131296388;
    public static final int cardGenWiFi = 2131296389;
    public static final int cbDontAsk = 2131296390;
    public static final int center = 2131296391;
    public static final int centerCrop = 2131296392;
    public static final int centerInside = 2131296393;
    public static final int center_horizontal = 2131296394;
    public static final int center_vertical = 2131296395;
    public static final int chains = 2131296396;
    public static final int checkbox = 2131296397;
    public static final int checked = 2131296398;
    public static final int chip = 2131296399;
    /**
     * Digits (48 to 57) sort below the underscore. chip1, chip2 and chip3 take 2131296400 to
     * 2131296402, between chip at 2131296399 and chip_group at 2131296403.
     */
    public static final int chip1 = 2131296400;
    public static final int chip2 = 2131296401;
    public static final int chip3 = 2131296402;
    public static final int chip_group = 2131296403;
    public static final int chronometer = 2131296404;
    public static final int clear_text = 2131296405;
    public static final int clip_horizontal = 2131296406;
    public static final int clip_vertical = 2131296407;
    public static final int collapseActionView = 2131296408;
    public static final int column = 2131296409;
    public static final int column_reverse = 2131296410;
    public static final int confirm_button = 2131296411;
    public static final int container = 2131296412;
    public static final int content = 2131296413;
    public static final int contentPanel = 2131296414;
    public static final int coordinator = 2131296415;
    public static final int coordinatorLayout = 2131296416;
    public static final int copyrightNotices = 2131296417;
    public static final int cropImageView = 2131296418;
    public static final int crop_image_menu_crop = 2131296419;
    public static final int crop_image_menu_flip = 2131296420;
    public static final int crop_image_menu_flip_horizontally = 2131296421;
    public static final int crop_image_menu_flip_vertically = 2131296422;
    public static final int crop_image_menu_rotate_left = 2131296423;
    public static final int crop_image_menu_rotate_right = 2131296424;
    public static final int custom = 2131296425;
    public static final int customPanel = 2131296426;
    public static final int cut = 2131296427;
    public static final int dark = 2131296428;
    public static final int date_picker_actions = 2131296429;
    public static final int decor_content_parent = 2131296430;
    public static final int default_activity_button = 2131296431;
    public static final int description = 2131296432;
    public static final int design_bottom_sheet = 2131296433;
    public static final int design_menu_item_action_area = 2131296434;
    public static final int design_menu_item_action_area_stub = 2131296435;
    public static final int design_menu_item_text = 2131296436;
    public static final int design_navigation_view = 2131296437;
    public static final int dialog_button = 2131296438;
    public static final int dimensions = 2131296439;
    public static final int direct = 2131296440;
    public static final int disableHome = 2131296441;
    public static final int done = 2131296442;
    public static final int dropdown_menu = 2131296443;
    public static final int edit_query = 2131296444;
    public static final int emptyDataLayout = 2131296445;
    public static final int end = 2131296446;
    public static final int enterAlways = 2131296447;
    public static final int enterAlwaysCollapsed = 2131296448;
    public static final int exitUntilCollapsed = 2131296449;
    public static final int expand_activities_button = 2131296450;
    public static final int expanded_menu = 2131296451;
    public static final int fab = 2131296452;
    public static final int fab_export_csv = 2131296453;
    public static final int fab_export_txt = 2131296454;
    public static final int fab_print = 2131296455;
    public static final int fade = 2131296456;
    public static final int fill = 2131296457;
    public static final int fill_horizontal = 2131296458;
    public static final int fill_vertical = 2131296459;
    public static final int filled = 2131296460;
    public static final int fitCenter = 2131296461;
    public static final int fitToContents = 2131296462;
    public static final int fixed = 2131296463;
    public static final int flex_end = 2131296464;
    public static final int flex_start = 2131296465;
    public static final int floating = 2131296466;
    public static final int forever = 2131296467;
    public static final int frBarcode = 2131296468;
    public static final int fragment_container_view_tag = 2131296469;
    public static final int generateFragment = 2131296470;
    public static final int ghost_view = 2131296471;
    public static final int ghost_view_holder = 2131296472;
    public static final int gone = 2131296473;
    public static final int graphicOverlay = 2131296474;
    public static final int groupContact = 2131296475;
    public static final int groupProduct = 2131296476;
    public static final int groupSocial = 2131296477;
    public static final int groupWiFi = 2131296478;
    public static final int group_divider = 2131296479;
    public static final int groups = 2131296480;
    public static final int hardware = 2131296481;
    public static final int hideable = 2131296482;
    public static final int historyFragment = 2131296483;
    public static final int home = 2131296484;
    public static final int homeAsUp = 2131296485;
    public static final int icon = 2131296486;
    public static final int icon_frame = 2131296487;
    public static final int icon_group = 2131296488;
    public static final int icon_only = 2131296489;
    public static final int icon_thumb_up = 2131296490;
    public static final int ifRoom = 2131296491;
    public static final int image = 2131296492;
    public static final int indicator_container = 2131296493;
    public static final int info = 2131296494;
    public static final int invisible = 2131296495;
    public static final int italic = 2131296496;
    public static final int item_touch_helper_previous_elevation = 2131296497;
    public static final int ivBarcode = 2131296498;
    public static final int ivIcon = 2131296499;
    public static final int iv_stars = 2131296500;
    public static final int labeled = 2131296501;
    public static final int largeLabel = 2131296502;
    public static final int left = 2131296503;
    public static final int license = 2131296504;
    public static final int licensesLayout = 2131296505;
    public static final int light = 2131296506;
    /**
     * line1 and line3 hold adjacent values, 2131296507 and 2131296508. The table has no gap where
     * a line2 would sort, so a number in a name says nothing about its value.
     */
    public static final int line1 = 2131296507;
    public static final int line3 = 2131296508;
    public static final int listMode = 2131296509;
    public static final int list_item = 2131296510;
    public static final int loading = 2131296511;
    public static final int lottie_layer_name = 2131296512;
    public static final int main = 2131296513;
    public static final int main_nav = 2131296514;
    public static final int masked = 2131296515;
    public static final int message = 2131296516;
    public static final int middle = 2131296517;
    public static final int mini = 2131296518;
    public static final int month_grid = 2131296519;
    public static final int month_navigation_bar = 2131296520;
    public static final int month_navigation_fragment_toggle = 2131296521;
    public static final int month_navigation_next = 2131296522;
    public static final int month_navigation_previous = 2131296523;
    public static final int month_title = 2131296524;
    public static final int mtrl_calendar_day_selector_frame = 2131296525;
    public static final int mtrl_calendar_days_of_week = 2131296526;
    public static final int mtrl_calendar_frame = 2131296527;
    public static final int mtrl_calendar_main_pane = 2131296528;
    public static final int mtrl_calendar_months = 2131296529;
    public static final int mtrl_calendar_selection_frame = 2131296530;
    public static final int mtrl_calendar_text_input_frame = 2131296531;
    public static final int mtrl_calendar_year_selector_frame = 2131296532;
    public static final int mtrl_card_checked_layer_id = 2131296533;
    public static final int mtrl_child_content_container = 2131296534;
    public static final int mtrl_internal_children_alpha_tag = 2131296535;
    public static final int mtrl_picker_fullscreen = 2131296536;
    public static final int mtrl_picker_header = 2131296537;
    public static final int mtrl_picker_header_selection_text = 2131296538;
    public static final int mtrl_picker_header_title_and_selection = 2131296539;
    public static final int mtrl_picker_header_toggle = 2131296540;
    public static final int mtrl_picker_text_input_date = 2131296541;
    public static final int mtrl_picker_text_input_range_end = 2131296542;
    public static final int mtrl_picker_text_input_range_start = 2131296543;
    public static final int mtrl_picker_title_text = 2131296544;
    public static final int multiply = 2131296545;
    public static final int my_nav_host_fragment = 2131296546;
    public static final int name = 2131296547;
    public static final int nav_controller_view_tag = 2131296548;
    public static final int nav_host_fragment_container = 2131296549;
    public static final int navigation_header_container = 2131296550;
    public static final int nested_scroll_view = 2131296551;
    public static final int never = 2131296552;
    public static final int next = 2131296553;
    public static final int noScroll = 2131296554;
    public static final int none = 2131296555;
    public static final int normal = 2131296556;
    public static final int notification_background = 2131296557;
    public static final int notification_main_column = 2131296558;
    public static final int notification_main_column_container = 2131296559;
    public static final int nowrap = 2131296560;
    public static final int off = 2131296561;
    public static final int on = 2131296562;
    public static final int onTouch = 2131296563;
    public static final int outline = 2131296564;
    public static final int oval = 2131296565;
    public static final int overlay = 2131296566;
    public static final int packed = 2131296567;
    public static final int parallax = 2131296568;
    public static final int parent = 2131296569;
    public static final int parentPanel = 2131296570;
    public static final int parent_matrix = 2131296571;
    public static final int password_toggle = 2131296572;
    public static final int peekHeight = 2131296573;
    public static final int percent = 2131296574;
    public static final int pin = 2131296575;
    public static final int preview = 2131296576;
    public static final int progress_circular = 2131296577;
    public static final int progress_horizontal = 2131296578;
    public static final int promptChip = 2131296579;
    public static final int radio = 2131296580;
    public static final int rawLayout = 2131296581;
    public static final int rectangle = 2131296582;
    public static final int recycler_view = 2131296583;
    public static final int restart = 2131296584;
    public static final int reverse = 2131296585;
    public static final int right = 2131296586;
    public static final int right_icon = 2131296587;
    public static final int right_side = 2131296588;
    public static final int rounded = 2131296589;
    public static final int row = 2131296590;
    public static final int row_index_key = 2131296591;
    public static final int row_reverse = 2131296592;
    public static final int rvApk = 2131296593;
    public static final int rvBarcode = 2131296594;
    public static final int save_non_transition_alpha = 2131296595;
    public static final int save_overlay_view = 2131296596;
    public static final int scale = 2131296597;
    public static final int scanFragment = 2131296598;
    public static final int screen = 2131296599;
    public static final int scroll = 2131296600;
    public static final int scrollIndicatorDown = 2131296601;
    public static final int scrollIndicatorUp = 2131296602;
    public static final int scrollView = 2131296603;
    public static final int scrollable = 2131296604;
    public static final int sd_fab = 2131296605;
    public static final int sd_label = 2131296606;
    public static final int sd_label_container = 2131296607;
    public static final int sd_main_fab = 2131296608;
    public static final int search_badge = 2131296609;
    public static final int search_bar = 2131296610;
    public static final int search_button = 2131296611;
    public static final int search_close_btn = 2131296612;
    public static final int search_edit_frame = 2131296613;
    public static final int search_go_btn = 2131296614;
    public static final int search_mag_icon = 2131296615;
    public static final int search_plate = 2131296616;
    public static final int search_src_text = 2131296617;
    public static final int search_voice_btn = 2131296618;
    public static final int seekbar = 2131296619;
    public static final int seekbar_value = 2131296620;
    public static final int select_dialog_listview = 2131296621;
    public static final int selected = 2131296622;
    public static final int settings = 2131296623;
    public static final int settingsActivity = 2131296624;
    public static final int shortcut = 2131296625;
    public static final int showCustom = 2131296626;
    public static final int showHome = 2131296627;
    public static final int showTitle = 2131296628;
    public static final int skip = 2131296629;
    public static final int skipCollapsed = 2131296630;
    public static final int slide = 2131296631;
    public static final int smallLabel = 2131296632;
    public static final int snackbar_action = 2131296633;
    public static final int snackbar_text = 2131296634;
    public static final int snap = 2131296635;
    public static final int snapMargins = 2131296636;
    public static final int software = 2131296637;
    public static final int spEncrypted = 2131296638;
    public static final int spSocialType = 2131296639;
    public static final int space_around = 2131296640;
    public static final int space_between = 2131296641;
    public static final int spacer = 2131296642;
    public static final int spinner = 2131296643;
    public static final int split_action_bar = 2131296644;
    public static final int spread = 2131296645;
    public static final int spread_inside = 2131296646;
    public static final int src_atop = 2131296647;
    public static final int src_in = 2131296648;
    public static final int src_over = 2131296649;
    public static final int standard = 2131296650;
    public static final int start = 2131296651;
    public static final int stretch = 2131296652;
    public static final int submenuarrow = 2131296653;
    public static final int submit_area = 2131296654;
    public static final int swRawValue = 2131296655;
    public static final int switchWidget = 2131296656;
    public static final int tabMode = 2131296657;
    public static final int tag_accessibility_actions = 2131296658;
    public static final int tag_accessibility_clickable_spans = 2131296659;
    public static final int tag_accessibility_heading = 2131296660;
    public static final int tag_accessibility_pane_title = 2131296661;
    public static final int tag_screen_reader_focusable = 2131296662;
    public static final int tag_transition_group = 2131296663;
    public static final int tag_unhandled_key_event_manager = 2131296664;
    public static final int tag_unhandled_key_listeners = 2131296665;
    public static final int test_checkbox_android_button_tint = 2131296666;
    public static final int test_checkbox_app_button_tint = 2131296667;
    /**
     * text (2131296668) precedes text2 (2131296669) because it is a prefix. text2 precedes textEnd
     * because '2' (50) is below 'E' (69). The underscore names such as text_input_end_icon sort
     * after textView2, since '_' (95) is above 'V' (86). They sort before textinput_counter, since
     * '_' is below 'i' (105).
     */
    public static final int text = 2131296668;
    public static final int text2 = 2131296669;
    public static final int textEnd = 2131296670;
    public static final int textSpacerNoButtons = 2131296671;
    public static final int textSpacerNoTitle = 2131296672;
    public static final int textStart = 2131296673;
    public static final int textView = 2131296674;
    public static final int textView2 = 2131296675;
    public static final int text_input_end_icon = 2131296676;
    public static final int text_input_start_icon = 2131296677;
    public static final int textinput_counter = 2131296678;
    public static final int textinput_error = 2131296679;
    public static final int textinput_helper_text = 2131296680;
    public static final int textinput_placeholder = 2131296681;
    public static final int textinput_prefix_text = 2131296682;
    public static final int textinput_suffix_text = 2131296683;
    public static final int time = 2131296684;
    public static final int title = 2131296685;
    public static final int titleDividerNoCustom = 2131296686;
    public static final int title_template = 2131296687;
    public static final int toolbar = 2131296688;
    public static final int top = 2131296689;
    public static final int topPanel = 2131296690;
    public static final int touch_outside = 2131296691;
    public static final int transition_current_scene = 2131296692;
    public static final int transition_layout_save = 2131296693;
    public static final int transition_position = 2131296694;
    public static final int transition_scene_layoutid_cache = 2131296695;
    public static final int transition_transform = 2131296696;
    public static final int tvAddLabel = 2131296697;
    public static final int tvAddValue = 2131296698;
    public static final int tvAppName = 2131296699;
    public static final int tvBarcodeLabel = 2131296700;
    public static final int tvBarcodeValue = 2131296701;
    public static final int tvDataLabel = 2131296702;
    public static final int tvDataValue = 2131296703;
    public static final int tvDateTime = 2131296704;
    public static final int tvEmailLabel = 2131296705;
    public static final int tvEmailValue = 2131296706;
    public static final int tvExtra = 2131296707;
    public static final int tvFormat = 2131296708;
    public static final int tvGSOneCountry = 2131296709;
    /**
     * tvName (2131296710) comes right before tvNameLabel and tvNameValue because a shorter prefix
     * sorts first. The three values are consecutive.
     */
    public static final int tvName = 2131296710;
    public static final int tvNameLabel = 2131296711;
    public static final int tvNameValue = 2131296712;
    public static final int tvNote = 2131296713;
    public static final int tvNumberLabel = 2131296714;
    public static final int tvNumberValue = 2131296715;
    public static final int tvOrgLabel = 2131296716;
    public static final int tvOrgValue = 2131296717;
    /**
     * Capitals sort below lowercase letters, so tvPWDLabel and tvPWDValue (2131296718, 2131296719)
     * precede tvPackageName (2131296720). In the fourth character, 'W' (87) is below 'a' (97).
     */
    public static final int tvPWDLabel = 2131296718;
    public static final int tvPWDValue = 2131296719;
    public static final int tvPackageName = 2131296720;
    public static final int tvPhoneLabel = 2131296721;
    public static final int tvPhoneValue = 2131296722;
    public static final int tvPhoneWorkLabel = 2131296723;
    public static final int tvPhoneWorkValue = 2131296724;
    public static final int tvRawValue = 2131296725;
    public static final int tvSSIDLabel = 2131296726;
    public static final int tvSSIDValue = 2131296727;
    public static final int tvSize = 2131296728;
    public static final int tvSocialLabel = 2131296729;
    public static final int tvSocialValue = 2131296730;
    public static final int tvSubLabel = 2131296731;
    public static final int tvSubValue = 2131296732;
    public static final int tvTextLabel = 2131296733;
    public static final int tvTextValue = 2131296734;
    public static final int tvTitle = 2131296735;
    public static final int tvTitleLabel = 2131296736;
    public static final int tvTitleValue = 2131296737;
    public static final int tvUrlLabel = 2131296738;
    public static final int tvUrlValue = 2131296739;
    public static final int tvVersion = 2131296740;
    public static final int txt_des = 2131296741;
    public static final int txt_title = 2131296742;
    public static final int unchecked = 2131296743;
    public static final int uniform = 2131296744;
    public static final int unlabeled = 2131296745;
    public static final int up = 2131296746;
    public static final int useLogo = 2131296747;
    public static final int v_line = 2131296748;
    public static final int view_offset_helper = 2131296749;
    public static final int view_pager = 2131296750;
    public static final int visible = 2131296751;
    public static final int visible_removing_fragment_view_tag = 2131296752;
    public static final int wide = 2131296753;
    public static final int withText = 2131296754;
    public static final int withinBounds = 2131296755;
    public static final int wrap = 2131296756;
    public static final int wrap_content = 2131296757;
    /**
     * This is the last name in the order. 2131296758 is ALT's 2131296256 plus 502, so the table
     * covers 503 consecutive numbers with no gaps.
     */
    public static final int wrap_reverse = 2131296758;

    /**
     * Stores value in the default shared preferences under the key named by the string resource
     * keyId; a null value removes the key.
     */
    public static void saveStringPreference(Context context, int keyId, String value) {
        // getDefaultSharedPreferences opens the preferences file that the framework names after
        // the app's package. context.getString(keyId) resolves the key before any edit starts. It
        // throws Resources.NotFoundException if keyId names no string resource. Each call builds
        // its own Editor. apply() updates the in-memory map at once and writes to disk in the
        // background, so a read straight afterwards sees the new value. commit() would instead
        // block and return whether the write succeeded.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(context.getString(keyId), value)
                .apply();
    }
}
