/*
 * Maps 589 names to distinct int identifiers held as compile-time constants; there are no methods
 * and no state beyond the fields themselves. Values begin at 2131230720 and rise by exactly one
 * per field, following the names in character-by-character order, so the first field holds the
 * smallest value and the last field the largest. Callers read a value only by field name. Every
 * field is a constant variable, so javac copies its number into each class that uses it, and any
 * change here needs those classes recompiled to stay in step.
 */
package co.galbelor.app;

/**
 * Serves purely as a namespace of static constants. It is final and its only constructor is
 * private, so it can be neither subclassed nor instantiated from outside. Fields such as
 * R$id.toolbar are read straight off the class, with no object involved.
 */
public final class R$id {
    /**
     * Starts the sequence: ALT holds 2131230720, CTRL 2131230721, and each later field is one
     * above the field before it. So a value minus 2131230720 gives that field's position in sorted
     * name order. For example, zxing_viewfinder_view at 2131231308 is position 588, the last of
     * 589. Values stay unique only because no step is skipped or repeated, and edits must keep it
     * that way.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    /**
     * Uppercase names come first because capitals (character codes 65 to 90) sort below every
     * other leading character used here. EDTextView, EDTextView2 and EDTextView3 then follow in a
     * row at 2131230722 to 2131230724, because a name sorts before any longer name that it
     * prefixes.
     */
    public static final int EDTextView = 2131230722;
    public static final int EDTextView2 = 2131230723;
    public static final int EDTextView3 = 2131230724;
    public static final int FUNCTION = 2131230725;
    public static final int META = 2131230726;
    /**
     * RENDER_CONTINUOUS precedes RENDER_WHEN_DIRTY on their eighth character, C (67) before W
     * (87), giving them 2131230727 and 2131230728; the shared prefix plays no part in the
     * ordering.
     */
    public static final int RENDER_CONTINUOUS = 2131230727;
    public static final int RENDER_WHEN_DIRTY = 2131230728;
    public static final int SHIFT = 2131230729;
    public static final int SYM = 2131230730;
    /**
     * _text_view falls between the capitalised names and the lowercase ones, because an underscore
     * (95) sorts after capitals and before lowercase letters (97 to 122). Its value 2131230731 is
     * SYM's 2131230730 plus one, and accept_button takes the next value, 2131230732.
     */
    public static final int _text_view = 2131230731;
    public static final int accept_button = 2131230732;
    public static final int accessibility_action_clickable_span = 2131230733;
    /**
     * The 32 accessibility_custom_action_ fields, with suffixes 0 to 31, occupy 2131230734 through
     * 2131230765 as one unbroken block. Within the block the order is by text, not by the numeric
     * suffix. Look each one up by its own field name, because adding a suffix number to
     * accessibility_custom_action_0 does not land on the matching field.
     */
    public static final int accessibility_custom_action_0 = 2131230734;
    public static final int accessibility_custom_action_1 = 2131230735;
    /**
     * Text order puts accessibility_custom_action_10 straight after _1, because "1" is a prefix of
     * "10". So _1 is 2131230735, _10 is 2131230736, and _11 through _19 take the next nine values,
     * up to 2131230745. Worked check: _0 plus 2 gives 2131230736, which is _10, not _2.
     */
    public static final int accessibility_custom_action_10 = 2131230736;
    public static final int accessibility_custom_action_11 = 2131230737;
    public static final int accessibility_custom_action_12 = 2131230738;
    public static final int accessibility_custom_action_13 = 2131230739;
    public static final int accessibility_custom_action_14 = 2131230740;
    public static final int accessibility_custom_action_15 = 2131230741;
    public static final int accessibility_custom_action_16 = 2131230742;
    public static final int accessibility_custom_action_17 = 2131230743;
    public static final int accessibility_custom_action_18 = 2131230744;
    public static final int accessibility_custom_action_19 = 2131230745;
    /**
     * accessibility_custom_action_2 follows the run of ten to nineteen, so its value 2131230746 is
     * eleven above _1's 2131230735 rather than one above it. _20 to _29 then fill 2131230747 to
     * 2131230756.
     */
    public static final int accessibility_custom_action_2 = 2131230746;
    public static final int accessibility_custom_action_20 = 2131230747;
    public static final int accessibility_custom_action_21 = 2131230748;
    public static final int accessibility_custom_action_22 = 2131230749;
    public static final int accessibility_custom_action_23 = 2131230750;
    public static final int accessibility_custom_action_24 = 2131230751;
    public static final int accessibility_custom_action_25 = 2131230752;
    public static final int accessibility_custom_action_26 = 2131230753;
    public static final int accessibility_custom_action_27 = 2131230754;
    public static final int accessibility_custom_action_28 = 2131230755;
    public static final int accessibility_custom_action_29 = 2131230756;
    /**
     * _3 comes only after the twenties, at 2131230757, followed by _30 at 2131230758 and _31 at
     * 2131230759. The single digits _4 to _9 close the block at 2131230760 to 2131230765, which is
     * why _9 holds the block's largest value.
     */
    public static final int accessibility_custom_action_3 = 2131230757;
    public static final int accessibility_custom_action_30 = 2131230758;
    public static final int accessibility_custom_action_31 = 2131230759;
    public static final int accessibility_custom_action_4 = 2131230760;
    public static final int accessibility_custom_action_5 = 2131230761;
    public static final int accessibility_custom_action_6 = 2131230762;
    public static final int accessibility_custom_action_7 = 2131230763;
    public static final int accessibility_custom_action_8 = 2131230764;
    public static final int accessibility_custom_action_9 = 2131230765;
    /**
     * action0 sorts before action_bar because the digit 0 (48) is lower than the underscore (95),
     * giving action0 2131230766 and action_bar 2131230767. The action_ fields that follow run
     * without a break to action_text at 2131230785, and actions comes next at 2131230786.
     */
    public static final int action0 = 2131230766;
    public static final int action_bar = 2131230767;
    public static final int action_bar_activity_content = 2131230768;
    public static final int action_bar_container = 2131230769;
    public static final int action_bar_root = 2131230770;
    public static final int action_bar_spinner = 2131230771;
    public static final int action_bar_subtitle = 2131230772;
    public static final int action_bar_title = 2131230773;
    public static final int action_container = 2131230774;
    public static final int action_context_bar = 2131230775;
    public static final int action_divider = 2131230776;
    public static final int action_image = 2131230777;
    public static final int action_menu_divider = 2131230778;
    public static final int action_menu_presenter = 2131230779;
    public static final int action_mode_bar = 2131230780;
    public static final int action_mode_bar_stub = 2131230781;
    public static final int action_mode_close_button = 2131230782;
    public static final int action_start_synch = 2131230783;
    public static final int action_start_viewer = 2131230784;
    public static final int action_text = 2131230785;
    public static final int actions = 2131230786;
    public static final int activate_house_switch = 2131230787;
    public static final int activity_chooser_view_content = 2131230788;
    public static final int activity_container = 2131230789;
    public static final int add = 2131230790;
    public static final int add_image_view = 2131230791;
    public static final int add_layout = 2131230792;
    public static final int address_edit_text = 2131230793;
    public static final int address_text_view = 2131230794;
    public static final int adjust_height = 2131230795;
    public static final int adjust_width = 2131230796;
    public static final int agency_name_edit = 2131230797;
    public static final int agency_name_layout = 2131230798;
    public static final int alertTitle = 2131230799;
    public static final int all = 2131230800;
    public static final int always = 2131230801;
    public static final int any = 2131230802;
    public static final int async = 2131230803;
    public static final int auth_terms_image = 2131230804;
    public static final int auto = 2131230805;
    public static final int back = 2131230806;
    public static final int background = 2131230807;
    /**
     * balloon is 2131230808 and balloonOverlayView is 2131230809, ahead of balloon_arrow at
     * 2131230810, because capital O (79) ranks below the underscore (95). The remaining balloon_
     * fields run on to balloon_wrapper at 2131230814.
     */
    public static final int balloon = 2131230808;
    public static final int balloonOverlayView = 2131230809;
    public static final int balloon_arrow = 2131230810;
    public static final int balloon_card = 2131230811;
    public static final int balloon_content = 2131230812;
    public static final int balloon_text = 2131230813;
    public static final int balloon_wrapper = 2131230814;
    public static final int barrier = 2131230815;
    public static final int beginning = 2131230816;
    public static final int bg_color_image_view = 2131230817;
    public static final int bg_image_view = 2131230818;
    public static final int black_background = 2131230819;
    public static final int blocking = 2131230820;
    public static final int bottom = 2131230821;
    public static final int bottom_card_text = 2131230822;
    public static final int bottom_card_view = 2131230823;
    public static final int bottom_view = 2131230824;
    public static final int browser_actions_header_text = 2131230825;
    public static final int browser_actions_menu_item_icon = 2131230826;
    public static final int browser_actions_menu_item_text = 2131230827;
    public static final int browser_actions_menu_items = 2131230828;
    public static final int browser_actions_menu_view = 2131230829;
    public static final int btn_capture = 2131230830;
    public static final int buttonPanel = 2131230831;
    public static final int calligraphy_tag_id = 2131230832;
    public static final int camera_battery_text_view = 2131230833;
    public static final int camera_connection_state_text_view = 2131230834;
    public static final int camera_image_view = 2131230835;
    public static final int cancel_action = 2131230836;
    public static final int cancel_btn = 2131230837;
    public static final int cancel_image_view = 2131230838;
    public static final int cancel_text_view = 2131230839;
    public static final int card_view = 2131230840;
    public static final int category_container = 2131230841;
    public static final int category_count_text_view = 2131230842;
    public static final int category_image_view = 2131230843;
    public static final int category_layout = 2131230844;
    public static final int category_name_text_view = 2131230845;
    /**
     * center (2131230846) sorts ahead of centerCrop (2131230847), which precedes
     * center_bottom_text (2131230848). A bare prefix comes first, and capital C (67) ranks below
     * the underscore (95).
     */
    public static final int center = 2131230846;
    public static final int centerCrop = 2131230847;
    public static final int center_bottom_text = 2131230848;
    public static final int center_content = 2131230849;
    public static final int center_horizontal = 2131230850;
    public static final int center_layout = 2131230851;
    public static final int center_logo = 2131230852;
    public static final int center_text = 2131230853;
    public static final int center_top_text = 2131230854;
    public static final int center_vertical = 2131230855;
    public static final int chains = 2131230856;
    public static final int checkbox = 2131230857;
    public static final int checked = 2131230858;
    public static final int chronometer = 2131230859;
    public static final int clip_horizontal = 2131230860;
    public static final int clip_vertical = 2131230861;
    public static final int close_btn = 2131230862;
    public static final int collapseActionView = 2131230863;
    /**
     * The nine fields beginning com_ take 2131230864 to 2131230872 as one contiguous block. They
     * are ordered on the full name like every other field, so they sit between collapseActionView
     * (2131230863) and confirm_text_view (2131230873) instead of being grouped apart.
     */
    public static final int com_mixpanel_android_button_exit_wrapper = 2131230864;
    public static final int com_mixpanel_android_image_close = 2131230865;
    public static final int com_mixpanel_android_notification_bottom_wrapper = 2131230866;
    public static final int com_mixpanel_android_notification_button = 2131230867;
    public static final int com_mixpanel_android_notification_gradient = 2131230868;
    public static final int com_mixpanel_android_notification_image = 2131230869;
    public static final int com_mixpanel_android_notification_second_button = 2131230870;
    public static final int com_mixpanel_android_notification_subtext = 2131230871;
    public static final int com_mixpanel_android_notification_title = 2131230872;
    public static final int confirm_text_view = 2131230873;
    public static final int connectionStatusView = 2131230874;
    public static final int container = 2131230875;
    public static final int content = 2131230876;
    public static final int contentPanel = 2131230877;
    public static final int content_container = 2131230878;
    public static final int content_frame = 2131230879;
    public static final int coordinator = 2131230880;
    public static final int coverage = 2131230881;
    public static final int custom = 2131230882;
    public static final int customPanel = 2131230883;
    public static final int dark = 2131230884;
    public static final int decor_content_parent = 2131230885;
    public static final int default_activity_button = 2131230886;
    public static final int delete_btn = 2131230887;
    public static final int desc_scroll_view = 2131230888;
    public static final int desc_text_view = 2131230889;
    public static final int design_bottom_sheet = 2131230890;
    public static final int design_menu_item_action_area = 2131230891;
    public static final int design_menu_item_action_area_stub = 2131230892;
    public static final int design_menu_item_text = 2131230893;
    public static final int design_navigation_view = 2131230894;
    public static final int dialog_button = 2131230895;
    public static final int dialog_content = 2131230896;
    public static final int dialog_image_view = 2131230897;
    public static final int dialog_message_text_view = 2131230898;
    public static final int dialog_middle_text = 2131230899;
    public static final int dialog_title_text_view = 2131230900;
    public static final int dimensions = 2131230901;
    public static final int direct = 2131230902;
    public static final int disableHome = 2131230903;
    public static final int donutProgress = 2131230904;
    public static final int dot = 2131230905;
    public static final int drawer_layout = 2131230906;
    public static final int edit_query = 2131230907;
    public static final int email_edit = 2131230908;
    public static final int email_layout = 2131230909;
    public static final int empty_message = 2131230910;
    public static final int empty_state = 2131230911;
    public static final int end = 2131230912;
    public static final int end_padder = 2131230913;
    public static final int enterAlways = 2131230914;
    public static final int enterAlwaysCollapsed = 2131230915;
    public static final int error_image_view = 2131230916;
    public static final int error_layout = 2131230917;
    public static final int error_text_view = 2131230918;
    public static final int exitUntilCollapsed = 2131230919;
    public static final int expand_activities_button = 2131230920;
    public static final int expanded_menu = 2131230921;
    public static final int fill = 2131230922;
    public static final int fill_horizontal = 2131230923;
    public static final int fill_vertical = 2131230924;
    public static final int filled = 2131230925;
    public static final int first_view_image_view = 2131230926;
    public static final int fitCenter = 2131230927;
    public static final int fitXY = 2131230928;
    public static final int fixed = 2131230929;
    public static final int floor_name_edit_text = 2131230930;
    public static final int floor_name_layout = 2131230931;
    public static final int floor_name_text_view = 2131230932;
    public static final int floors_count_text_view = 2131230933;
    public static final int floors_layout = 2131230934;
    public static final int forever = 2131230935;
    public static final int forgot_text = 2131230936;
    public static final int fragment_container_view_tag = 2131230937;
    public static final int front = 2131230938;
    public static final int gallery_image_1 = 2131230939;
    public static final int gallery_image_2 = 2131230940;
    public static final int gallery_image_3 = 2131230941;
    public static final int gallery_images_layout = 2131230942;
    public static final int gesture_layout = 2131230943;
    public static final int ghost_view = 2131230944;
    public static final int glide_custom_view_target_tag = 2131230945;
    public static final int gone = 2131230946;
    public static final int group_divider = 2131230947;
    public static final int groups = 2131230948;
    public static final int header_layout = 2131230949;
    public static final int home = 2131230950;
    public static final int homeAsUp = 2131230951;
    public static final int horizontal_view = 2131230952;
    public static final int house_address_clean_image_view = 2131230953;
    public static final int house_address_left_layout = 2131230954;
    public static final int house_address_map_image_view = 2131230955;
    public static final int house_address_right_layout = 2131230956;
    public static final int house_address_text_view = 2131230957;
    public static final int house_image_view = 2131230958;
    public static final int house_name_edit_text = 2131230959;
    public static final int house_name_layout = 2131230960;
    public static final int house_ref_edit_text = 2131230961;
    public static final int house_ref_layout = 2131230962;
    public static final int hybrid = 2131230963;
    public static final int icon = 2131230964;
    public static final int icon_frame = 2131230965;
    public static final int icon_group = 2131230966;
    public static final int icon_only = 2131230967;
    public static final int ifRoom = 2131230968;
    public static final int image = 2131230969;
    /**
     * The imageView fields show suffix digits ordered as text. imageView is 2131230970 and
     * imageView15 is 2131230971, then imageView2 to imageView6 take 2131230972 to 2131230976. The
     * names skip 7 through 14 without leaving any gap in the values.
     */
    public static final int imageView = 2131230970;
    public static final int imageView15 = 2131230971;
    public static final int imageView2 = 2131230972;
    public static final int imageView3 = 2131230973;
    public static final int imageView4 = 2131230974;
    public static final int imageView5 = 2131230975;
    public static final int imageView6 = 2131230976;
    public static final int image_onboarding = 2131230977;
    public static final int image_pin = 2131230978;
    public static final int image_progress = 2131230979;
    public static final int image_semi_transparent = 2131230980;
    public static final int image_view = 2131230981;
    public static final int info = 2131230982;
    public static final int inner_viewfinder = 2131230983;
    public static final int invisible = 2131230984;
    public static final int italic = 2131230985;
    public static final int item_touch_helper_previous_elevation = 2131230986;
    public static final int labeled = 2131230987;
    public static final int largeLabel = 2131230988;
    public static final int last_name_edit = 2131230989;
    public static final int last_name_layout = 2131230990;
    public static final int lay_down = 2131230991;
    public static final int layout_btn = 2131230992;
    public static final int left = 2131230993;
    public static final int leftButton = 2131230994;
    public static final int left_layout = 2131230995;
    public static final int left_text = 2131230996;
    public static final int light = 2131230997;
    /**
     * line1 and line3 hold the adjacent values 2131230998 and 2131230999 although no line2 field
     * exists. Numbering follows the fields that are present, not the digits in their names.
     */
    public static final int line1 = 2131230998;
    public static final int line3 = 2131230999;
    /**
     * linearLayout (2131231000) and linearLayout2 (2131231001) are separate constants. listMode
     * follows at 2131231002 because n (110) sorts below s (115) at the third character.
     */
    public static final int linearLayout = 2131231000;
    public static final int linearLayout2 = 2131231001;
    public static final int listMode = 2131231002;
    public static final int list_item = 2131231003;
    public static final int load_pict_btn = 2131231004;
    public static final int loader_webview = 2131231005;
    public static final int local_draft_text_view = 2131231006;
    public static final int login_btn = 2131231007;
    public static final int login_text = 2131231008;
    public static final int logo_image_view = 2131231009;
    public static final int mainRelativeLayout = 2131231010;
    public static final int main_view = 2131231011;
    public static final int map = 2131231012;
    public static final int masked = 2131231013;
    public static final int media_actions = 2131231014;
    public static final int menu_about = 2131231015;
    public static final int menu_about_image = 2131231016;
    public static final int menu_about_text = 2131231017;
    public static final int menu_about_underline = 2131231018;
    public static final int menu_app_version_text_view = 2131231019;
    public static final int menu_frame = 2131231020;
    public static final int menu_item_share = 2131231021;
    public static final int menu_logout = 2131231022;
    public static final int menu_logout_image = 2131231023;
    public static final int menu_logout_text = 2131231024;
    public static final int menu_terms = 2131231025;
    public static final int menu_terms_image = 2131231026;
    public static final int menu_terms_text = 2131231027;
    public static final int menu_terms_underline = 2131231028;
    public static final int menu_user_text_view = 2131231029;
    public static final int message = 2131231030;
    public static final int messageTextView = 2131231031;
    public static final int mid_view = 2131231032;
    public static final int middle = 2131231033;
    public static final int mini = 2131231034;
    public static final int mtrl_child_content_container = 2131231035;
    public static final int mtrl_internal_children_alpha_tag = 2131231036;
    public static final int multiply = 2131231037;
    public static final int multisample = 2131231038;
    public static final int name_edit = 2131231039;
    public static final int name_layout = 2131231040;
    public static final int name_text_view = 2131231041;
    public static final int navigation_container = 2131231042;
    public static final int navigation_header_container = 2131231043;
    public static final int never = 2131231044;
    public static final int new_photo_btn = 2131231045;
    public static final int new_property_btn = 2131231046;
    public static final int new_view_btn = 2131231047;
    public static final int next_btn = 2131231048;
    public static final int no_start_view_selected_text_view = 2131231049;
    public static final int none = 2131231050;
    public static final int normal = 2131231051;
    public static final int notification_background = 2131231052;
    public static final int notification_main_column = 2131231053;
    public static final int notification_main_column_container = 2131231054;
    public static final int off = 2131231055;
    public static final int ok_btn = 2131231056;
    public static final int on = 2131231057;
    public static final int onboarding_layout = 2131231058;
    public static final int open_wifi_btn = 2131231059;
    public static final int other_providers_btn = 2131231060;
    public static final int outline = 2131231061;
    public static final int packed = 2131231062;
    public static final int pager = 2131231063;
    public static final int parallax = 2131231064;
    public static final int parent = 2131231065;
    public static final int parentPanel = 2131231066;
    public static final int parent_matrix = 2131231067;
    public static final int percent = 2131231068;
    public static final int phone_edit = 2131231069;
    public static final int phone_layout = 2131231070;
    public static final int photo_count_text_view = 2131231071;
    public static final int photo_image = 2131231072;
    public static final int photo_image_view = 2131231073;
    public static final int photo_new_text = 2131231074;
    public static final int photo_reminder_view = 2131231075;
    public static final int photos_count_layout = 2131231076;
    public static final int photos_count_text_view = 2131231077;
    public static final int pin = 2131231078;
    /**
     * The 8 place_autocomplete_ fields (2131231079 to 2131231086) and the 18 places_autocomplete_
     * fields (2131231087 to 2131231104) are separate constants with different values, even where
     * their suffixes match. For example, place_autocomplete_search_input is 2131231085 and
     * places_autocomplete_search_input is 2131231102. The singular set sorts first because the
     * underscore (95) is below s (115).
     */
    public static final int place_autocomplete_clear_button = 2131231079;
    public static final int place_autocomplete_powered_by_google = 2131231080;
    public static final int place_autocomplete_prediction_primary_text = 2131231081;
    public static final int place_autocomplete_prediction_secondary_text = 2131231082;
    public static final int place_autocomplete_progress = 2131231083;
    public static final int place_autocomplete_search_button = 2131231084;
    public static final int place_autocomplete_search_input = 2131231085;
    public static final int place_autocomplete_separator = 2131231086;
    public static final int places_autocomplete_back_button = 2131231087;
    public static final int places_autocomplete_clear_button = 2131231088;
    public static final int places_autocomplete_content = 2131231089;
    public static final int places_autocomplete_error_message = 2131231090;
    public static final int places_autocomplete_list = 2131231091;
    public static final int places_autocomplete_powered_by_google = 2131231092;
    public static final int places_autocomplete_powered_by_google_separator = 2131231093;
    public static final int places_autocomplete_prediction_primary_text = 2131231094;
    public static final int places_autocomplete_prediction_secondary_text = 2131231095;
    public static final int places_autocomplete_progress = 2131231096;
    public static final int places_autocomplete_sad_cloud = 2131231097;
    public static final int places_autocomplete_search_bar = 2131231098;
    public static final int places_autocomplete_search_bar_container = 2131231099;
    public static final int places_autocomplete_search_bar_separator = 2131231100;
    public static final int places_autocomplete_search_button = 2131231101;
    public static final int places_autocomplete_search_input = 2131231102;
    public static final int places_autocomplete_try_again = 2131231103;
    public static final int places_autocomplete_try_again_progress = 2131231104;
    public static final int privacy_policy_checkbox = 2131231105;
    public static final int privacy_policy_url = 2131231106;
    /**
     * These four fields show how case and underscores affect the order: progressBar 2131231107,
     * progressTextView 2131231108, progress_bar 2131231109 and progress_circular 2131231110.
     * progressBar and progress_bar are distinct fields with distinct values, so a lookup must use
     * the exact spelling.
     */
    public static final int progressBar = 2131231107;
    public static final int progressTextView = 2131231108;
    public static final int progress_bar = 2131231109;
    public static final int progress_circular = 2131231110;
    public static final int progress_horizontal = 2131231111;
    public static final int pull_out = 2131231112;
    public static final int pwd_confirm_edit = 2131231113;
    public static final int pwd_confirm_layout = 2131231114;
    public static final int pwd_edit = 2131231115;
    public static final int pwd_layout = 2131231116;
    public static final int radio = 2131231117;
    public static final int recycler_view = 2131231118;
    public static final int ref_error_button = 2131231119;
    public static final int ref_error_container = 2131231120;
    public static final int ref_text_view = 2131231121;
    public static final int refresh_srl = 2131231122;
    public static final int register_btn = 2131231123;
    public static final int remove_image_view = 2131231124;
    public static final int right = 2131231125;
    public static final int rightButton = 2131231126;
    public static final int right_icon = 2131231127;
    public static final int right_layout = 2131231128;
    public static final int right_side = 2131231129;
    public static final int right_text = 2131231130;
    public static final int root_relative_layout = 2131231131;
    public static final int rv = 2131231132;
    public static final int satellite = 2131231133;
    public static final int save_btn = 2131231134;
    public static final int save_image_matrix = 2131231135;
    public static final int save_non_transition_alpha = 2131231136;
    public static final int save_scale_type = 2131231137;
    public static final int scan_view = 2131231138;
    public static final int screen = 2131231139;
    public static final int scroll = 2131231140;
    public static final int scrollIndicatorDown = 2131231141;
    public static final int scrollIndicatorUp = 2131231142;
    /**
     * scrollIndicatorDown and scrollIndicatorUp (2131231141, 2131231142) precede scrollView
     * because I (73) is below V (86). scrollView2 at 2131231144 comes before scrollable at
     * 2131231145 because capital V is lower than lowercase a (97).
     */
    public static final int scrollView = 2131231143;
    public static final int scrollView2 = 2131231144;
    public static final int scrollable = 2131231145;
    public static final int search = 2131231146;
    public static final int search_badge = 2131231147;
    public static final int search_bar = 2131231148;
    public static final int search_button = 2131231149;
    public static final int search_close_btn = 2131231150;
    public static final int search_edit_frame = 2131231151;
    public static final int search_go_btn = 2131231152;
    public static final int search_mag_icon = 2131231153;
    public static final int search_plate = 2131231154;
    public static final int search_src_text = 2131231155;
    public static final int search_voice_btn = 2131231156;
    public static final int seekbar = 2131231157;
    public static final int seekbar_value = 2131231158;
    public static final int select_btn = 2131231159;
    public static final int select_dialog_listview = 2131231160;
    public static final int select_start_view_btn = 2131231161;
    public static final int selected = 2131231162;
    public static final int send_btn = 2131231163;
    public static final int share_image = 2131231164;
    public static final int shortcut = 2131231165;
    public static final int showCustom = 2131231166;
    public static final int showHome = 2131231167;
    public static final int showTitle = 2131231168;
    public static final int sign_in_btn = 2131231169;
    public static final int skip_btn = 2131231170;
    public static final int smallLabel = 2131231171;
    public static final int snackbar_action = 2131231172;
    public static final int snackbar_text = 2131231173;
    public static final int snap = 2131231174;
    public static final int snapMargins = 2131231175;
    public static final int spacer = 2131231176;
    public static final int special_effects_controller_view_tag = 2131231177;
    public static final int spinner = 2131231178;
    public static final int splashImage = 2131231179;
    public static final int splash_content = 2131231180;
    public static final int split_action_bar = 2131231181;
    public static final int spread = 2131231182;
    public static final int spread_inside = 2131231183;
    public static final int spring_dot = 2131231184;
    public static final int spring_dots_indicator = 2131231185;
    public static final int src_atop = 2131231186;
    public static final int src_in = 2131231187;
    public static final int src_over = 2131231188;
    public static final int standard = 2131231189;
    public static final int start = 2131231190;
    public static final int start_tour_image = 2131231191;
    public static final int status_bar_latest_event_content = 2131231192;
    public static final int status_text_view = 2131231193;
    public static final int status_view = 2131231194;
    public static final int stretch = 2131231195;
    public static final int submenuarrow = 2131231196;
    public static final int submit_area = 2131231197;
    public static final int suggested_text_view = 2131231198;
    public static final int surface = 2131231199;
    public static final int swipe = 2131231200;
    /**
     * switchButton (2131231201), switchButton2 (2131231202) and switchWidget (2131231203) are
     * ordered by B (66) before W (87), with the numbered variant placed directly after its prefix.
     */
    public static final int switchButton = 2131231201;
    public static final int switchButton2 = 2131231202;
    public static final int switchWidget = 2131231203;
    public static final int sync_failure_icon = 2131231204;
    public static final int sync_success_icon = 2131231205;
    public static final int tabMode = 2131231206;
    public static final int tab_linear_layout = 2131231207;
    public static final int tab_view_pager = 2131231208;
    /**
     * The thirteen tag_ fields run from tag_accessibility_actions at 2131231209 to
     * tag_window_insets_animation_callback at 2131231221. take_pict_btn follows immediately at
     * 2131231222, because "tag" sorts before "tak" (g is 103, k is 107).
     */
    public static final int tag_accessibility_actions = 2131231209;
    public static final int tag_accessibility_clickable_spans = 2131231210;
    public static final int tag_accessibility_heading = 2131231211;
    public static final int tag_accessibility_pane_title = 2131231212;
    public static final int tag_on_apply_window_listener = 2131231213;
    public static final int tag_on_receive_content_listener = 2131231214;
    public static final int tag_on_receive_content_mime_types = 2131231215;
    public static final int tag_screen_reader_focusable = 2131231216;
    public static final int tag_state_description = 2131231217;
    public static final int tag_transition_group = 2131231218;
    public static final int tag_unhandled_key_event_manager = 2131231219;
    public static final int tag_unhandled_key_listeners = 2131231220;
    public static final int tag_window_insets_animation_callback = 2131231221;
    public static final int take_pict_btn = 2131231222;
    public static final int terms_conditions_checkbox = 2131231223;
    public static final int terms_conditions_url = 2131231224;
    public static final int terrain = 2131231225;
    /**
     * Eight text fields show the whole ordering rule at once. They run text 2131231226, text2
     * 2131231227, textSpacerNoButtons 2131231228, textSpacerNoTitle 2131231229, textStart
     * 2131231230, textView 2131231231, textView2 2131231232 and text_input_edit_text 2131231233.
     * textinput_counter comes after all of them at 2131231236, because lowercase i (105) follows
     * the underscore (95).
     */
    public static final int text = 2131231226;
    public static final int text2 = 2131231227;
    public static final int textSpacerNoButtons = 2131231228;
    public static final int textSpacerNoTitle = 2131231229;
    public static final int textStart = 2131231230;
    public static final int textView = 2131231231;
    public static final int textView2 = 2131231232;
    public static final int text_input_edit_text = 2131231233;
    public static final int text_input_layout = 2131231234;
    public static final int text_input_password_toggle = 2131231235;
    public static final int textinput_counter = 2131231236;
    public static final int textinput_error = 2131231237;
    public static final int textinput_helper_text = 2131231238;
    public static final int time = 2131231239;
    public static final int title = 2131231240;
    public static final int titleDividerNoCustom = 2131231241;
    public static final int title_card_view = 2131231242;
    public static final int title_template = 2131231243;
    public static final int title_text_view = 2131231244;
    public static final int toolbar = 2131231245;
    public static final int toolbar_container = 2131231246;
    public static final int toolbar_title_tv = 2131231247;
    public static final int top = 2131231248;
    public static final int topPanel = 2131231249;
    public static final int top_content = 2131231250;
    public static final int top_text = 2131231251;
    public static final int top_text_view = 2131231252;
    public static final int touch_outside = 2131231253;
    public static final int transition_current_scene = 2131231254;
    public static final int transition_layout_save = 2131231255;
    public static final int transition_position = 2131231256;
    public static final int transition_scene_layoutid_cache = 2131231257;
    public static final int transition_transform = 2131231258;
    public static final int trash = 2131231259;
    public static final int trash2 = 2131231260;
    public static final int tutorial_btn = 2131231261;
    public static final int unchecked = 2131231262;
    public static final int underline = 2131231263;
    public static final int uniform = 2131231264;
    public static final int unlabeled = 2131231265;
    public static final int up = 2131231266;
    public static final int update_house_draft_btn = 2131231267;
    public static final int upload_photo_btn = 2131231268;
    public static final int useLogo = 2131231269;
    public static final int user_edit = 2131231270;
    public static final int user_layout = 2131231271;
    public static final int vertical_down = 2131231272;
    public static final int vertical_up = 2131231273;
    public static final int view_name_edit_text = 2131231274;
    public static final int view_name_layout = 2131231275;
    public static final int view_offset_helper = 2131231276;
    public static final int view_status_text_view = 2131231277;
    public static final int view_targets_text_view = 2131231278;
    public static final int view_tree_lifecycle_owner = 2131231279;
    public static final int view_tree_saved_state_registry_owner = 2131231280;
    public static final int view_tree_view_model_store_owner = 2131231281;
    public static final int viewfinder = 2131231282;
    public static final int viewpump_layout_res = 2131231283;
    public static final int viewpump_tag_id = 2131231284;
    public static final int views_count_text_view = 2131231285;
    public static final int visible = 2131231286;
    /**
     * visible at 2131231286 is followed directly by visible_removing_fragment_view_tag at
     * 2131231287, because a name sorts before any longer name that starts with it.
     */
    public static final int visible_removing_fragment_view_tag = 2131231287;
    public static final int webview = 2131231288;
    public static final int welcome_user_text = 2131231289;
    public static final int wide = 2131231290;
    public static final int wifi_image_view = 2131231291;
    public static final int withText = 2131231292;
    public static final int worm_dot = 2131231293;
    public static final int wrap = 2131231294;
    public static final int wrap_content = 2131231295;
    /**
     * The thirteen zxing_ fields close the table at 2131231296 to 2131231308, because z is the
     * highest leading letter in use. Under this numbering scheme, a name sorting after
     * zxing_viewfinder_view would take 2131231309 and change nothing else. Inserting a name
     * anywhere earlier shifts every later value up by one.
     */
    public static final int zxing_back_button = 2131231296;
    public static final int zxing_barcode_scanner = 2131231297;
    public static final int zxing_barcode_surface = 2131231298;
    public static final int zxing_camera_closed = 2131231299;
    public static final int zxing_camera_error = 2131231300;
    public static final int zxing_decode = 2131231301;
    public static final int zxing_decode_failed = 2131231302;
    public static final int zxing_decode_succeeded = 2131231303;
    public static final int zxing_possible_result_points = 2131231304;
    public static final int zxing_preview_failed = 2131231305;
    public static final int zxing_prewiew_size_ready = 2131231306;
    public static final int zxing_status_view = 2131231307;
    /**
     * Holds the largest value, 2131231308, which leaves 16252339 below Integer.MAX_VALUE
     * (2147483647). Adding fields at one value apiece therefore has ample room before int
     * overflow.
     */
    public static final int zxing_viewfinder_view = 2131231308;

    /**
     * The only constructor is private and empty, so no code outside the class can create an
     * instance. An instance would carry no data in any case, since every field is static.
     */
    private R$id() {
    }
}
