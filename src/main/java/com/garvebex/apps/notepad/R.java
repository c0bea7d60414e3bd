package com.garvebex.apps.notepad;

public final class R {

    public static final class anim {
        public static int fade_in = 2130771996;
        public static int fade_out = 2130771997;

        private anim() {
        }
    }

    private R() {
    }

    public static final class array {
        public static int backgroundColorEntries = 2130903040;
        public static int backgroundColorValues = 2130903041;
        public static int cursorEntries = 2130903042;
        public static int cursorValues = 2130903043;
        public static int fontTypeEntries = 2130903044;
        public static int fontTypeValues = 2130903045;
        public static int pitchRateEntries = 2130903046;
        public static int pitchRateValues = 2130903047;
        public static int priorityOptionsEntries = 2130903048;
        public static int priorityOptionsValues = 2130903049;
        public static int sortOrderEntries = 2130903050;
        public static int sortOrderValues = 2130903051;
        public static int speechSpeedEntries = 2130903052;
        public static int speechSpeedValues = 2130903053;
        public static int textSizeEntries = 2130903054;
        public static int textSizeValues = 2130903055;
        public static int toolbarColorEntries = 2130903056;
        public static int toolbarColorValues = 2130903057;

        private array() {
        }
    }

    public static final class bool {
        public static int ga_autoActivityTracking = 2131034117;
        public static int ga_reportUncaughtExceptions = 2131034118;

        private bool() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int blue = 2131099682;
        public static int brightBlue = 2131099683;
        public static int brightGreen = 2131099684;
        public static int brightRed = 2131099685;
        public static int complete = 2131099715;
        public static int cursor = 2131099716;
        public static int darkBlue = 2131099717;
        public static int darkGray = 2131099718;
        public static int darkerBlue = 2131099719;
        public static int deepskyBlue = 2131099720;
        public static int gry = 2131099767;
        public static int lightGray = 2131099770;
        public static int offWhite = 2131100260;
        public static int selected_black = 2131100275;
        public static int transGray = 2131100284;
        public static int transparent = 2131100285;
        public static int uncomplete = 2131100286;
        public static int upgradeTextColor = 2131100287;
        public static int white = 2131100288;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131166025;
        public static int activity_vertical_margin = 2131166026;
        public static int fab_margin = 2131166092;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int add_note = 2131230833;
        public static int arrow_down = 2131230837;
        public static int auto_cloud = 2131230838;
        public static int back = 2131230841;
        public static int background_splash = 2131230842;
        public static int black_cursor = 2131230843;
        public static int blue = 2131230844;
        public static int blue_note = 2131230845;
        public static int cancel = 2131230854;
        public static int checked = 2131230855;
        public static int circle_gray = 2131230856;
        public static int done = 2131230881;
        public static int edit = 2131230882;
        public static int edit_note = 2131230883;
        public static int email = 2131230884;
        public static int file = 2131230885;
        public static int fill = 2131230886;
        public static int find = 2131230887;
        public static int green = 2131230890;
        public static int green_note = 2131230891;
        public static int grey = 2131230892;
        public static int gry_note = 2131230893;
        public static int hear = 2131230894;
        public static int help = 2131230895;
        public static int ic_add_new_whilte_24dp = 2131230896;
        public static int ic_collaps = 2131230904;
        public static int ic_delete_forever_black_24dp = 2131230905;
        public static int ic_delete_forever_white_24dp = 2131230906;
        public static int ic_expand = 2131230907;
        public static int ic_home_white_24dp = 2131230908;
        public static int ic_launcher = 2131230910;
        public static int ic_restore_black_24dp = 2131230918;
        public static int ic_tick = 2131230919;
        public static int ic_view = 2131230920;
        public static int icon = 2131230921;
        public static int icon_add_task = 2131230922;
        public static int icon_calendar = 2131230923;
        public static int icon_close = 2131230924;
        public static int icon_current = 2131230925;
        public static int icon_dots_more = 2131230926;
        public static int icon_enter = 2131230927;
        public static int icon_menu = 2131230928;
        public static int icon_new = 2131230929;
        public static int icon_old = 2131230930;
        public static int icon_tab_note = 2131230931;
        public static int icon_tab_note_selected = 2131230932;
        public static int icon_tab_task = 2131230933;
        public static int icon_tab_task_selected = 2131230934;
        public static int import_export = 2131230935;
        public static int layer_card_background = 2131230936;
        public static int list_border = 2131230937;
        public static int mic = 2131230956;
        public static int mute = 2131230994;
        public static int new_task = 2131230996;
        public static int note_blue = 2131230997;
        public static int note_green = 2131230998;
        public static int note_gry = 2131230999;
        public static int note_red = 2131231000;
        public static int notepad = 2131231001;
        public static int notepad_icon = 2131231002;
        public static int notes = 2131231003;
        public static int order = 2131231019;
        public static int pencil = 2131231020;
        public static int print = 2131231021;
        public static int priority = 2131231022;
        public static int priority_suport = 2131231023;
        public static int rectangle_blue_border = 2131231024;
        public static int red = 2131231025;
        public static int red_note = 2131231026;
        public static int remove_ads = 2131231027;
        public static int ripple_effect = 2131231028;
        public static int round_check = 2131231029;
        public static int roundloading = 2131231030;
        public static int save = 2131231031;
        public static int setting = 2131231032;
        public static int sort_items = 2131231033;
        public static int sync_devices = 2131231034;
        public static int task_blue = 2131231035;
        public static int task_green = 2131231036;
        public static int task_gry = 2131231037;
        public static int task_red = 2131231038;
        public static int title_border = 2131231040;
        public static int title_border_task = 2131231041;
        public static int toolbar_border = 2131231042;
        public static int toolbar_border_blue = 2131231043;
        public static int toolbar_border_blue_top = 2131231044;
        public static int toolbar_border_green = 2131231045;
        public static int toolbar_border_green_top = 2131231046;
        public static int toolbar_border_lavender = 2131231047;
        public static int toolbar_border_lavender_top = 2131231048;
        public static int toolbar_border_orange = 2131231049;
        public static int toolbar_border_orange_top = 2131231050;
        public static int toolbar_border_pink = 2131231051;
        public static int toolbar_border_pink_top = 2131231052;
        public static int toolbar_border_purple = 2131231053;
        public static int toolbar_border_purple_top = 2131231054;
        public static int toolbar_border_red = 2131231055;
        public static int toolbar_border_red_top = 2131231056;
        public static int toolbar_border_top = 2131231057;
        public static int trash = 2131231060;
        public static int unchecked = 2131231061;
        public static int upgrade = 2131231062;
        public static int upgrade_border = 2131231063;
        public static int upgrade_restore = 2131231064;
        public static int upgrade_selected_border = 2131231065;
        public static int website = 2131231066;

        private drawable() {
        }
    }

    public static final class id {
        public static int action = 2131296304;
        public static int add_note_button = 2131296329;
        public static int amazon_ad = 2131296337;
        public static int appIcon = 2131296342;
        public static int auto_cloud = 2131296350;
        public static int back_button = 2131296351;
        public static int bgTrash = 2131296357;
        public static int body = 2131296359;
        public static int body_view = 2131296360;
        public static int btn_terms = 2131296371;
        public static int button_subscribe_month = 2131296373;
        public static int button_subscribe_year = 2131296374;
        public static int buttons_layout = 2131296375;
        public static int cancel = 2131296378;
        public static int chkLineBreak = 2131296392;
        public static int chkWordBreak = 2131296393;
        public static int color = 2131296402;
        public static int color_palette = 2131296403;
        public static int colorblock = 2131296404;
        public static int colorpicker_base = 2131296405;
        public static int confirm = 2131296407;
        public static int delete = 2131296429;
        public static int delete_options = 2131296430;
        public static int done_button = 2131296446;
        public static int done_title_button = 2131296447;
        public static int edit_note_button = 2131296461;
        public static int edittitle = 2131296464;
        public static int edtNewListName = 2131296465;
        public static int edtTaskDetail = 2131296466;
        public static int edtTaskName = 2131296467;
        public static int empty_view = 2131296470;
        public static int export_import = 2131296479;
        public static int eye_button = 2131296480;
        public static int fab = 2131296481;
        public static int fabTask = 2131296482;
        public static int fab_home = 2131296483;
        public static int find_button = 2131296489;
        public static int fragment_history_bottom_sheet_delete = 2131296500;
        public static int fragment_history_bottom_sheet_edit = 2131296501;
        public static int fragment_history_menu_bottom = 2131296502;
        public static int google_ad = 2131296513;
        public static int help_button = 2131296521;
        public static int help_editor = 2131296522;
        public static int help_email_bt = 2131296523;
        public static int help_overview = 2131296524;
        public static int help_settings = 2131296525;
        public static int help_top_label = 2131296526;
        public static int help_view = 2131296527;
        public static int icon_removeAd = 2131296537;
        public static int imgBack = 2131296542;
        public static int imgCalender = 2131296543;
        public static int imgCross = 2131296544;
        public static int imgDetail = 2131296545;
        public static int imgEdit = 2131296546;
        public static int imgEnter = 2131296547;
        public static int imgMore = 2131296548;
        public static int imgNoTask = 2131296549;
        public static int imgSubtaskCross = 2131296550;
        public static int imgTask = 2131296551;
        public static int imgType = 2131296552;
        public static int is_upgrade_enabled = 2131296559;
        public static int linearLayout = 2131296573;
        public static int listen = 2131296576;
        public static int llAddNewNote = 2131296577;
        public static int llAddNewTask = 2131296578;
        public static int llBack = 2131296579;
        public static int llMain = 2131296580;
        public static int llMain1 = 2131296581;
        public static int llNewListName = 2131296582;
        public static int llNoTask = 2131296583;
        public static int llSubTaskList = 2131296584;
        public static int llSubTaskListMain = 2131296585;
        public static int llTask = 2131296586;
        public static int llTaskDate = 2131296587;
        public static int llTitle = 2131296588;
        public static int ll_Annually = 2131296589;
        public static int ll_Restore = 2131296590;
        public static int ll_links = 2131296591;
        public static int ll_monthly = 2131296592;
        public static int ll_upgrade_now = 2131296593;
        public static int mainContext = 2131296594;
        public static int mic = 2131296620;
        public static int negative = 2131296661;
        public static int notecolor = 2131296670;
        public static int notepriority = 2131296671;
        public static int order_button = 2131296681;
        public static int positive = 2131296698;
        public static int preview_options = 2131296701;
        public static int print = 2131296702;
        public static int priority = 2131296703;
        public static int priority_suport = 2131296704;
        public static int progress_bar = 2131296705;
        public static int progress_label = 2131296708;
        public static int rbNote = 2131296711;
        public static int rbNoteTask = 2131296712;
        public static int rbTask = 2131296713;
        public static int remove_ads = 2131296715;
        public static int restore_options = 2131296717;
        public static int rgMain = 2131296719;
        public static int row_image = 2131296725;
        public static int rvTask = 2131296727;
        public static int rvTaskComplete = 2131296728;
        public static int scroller = 2131296739;
        public static int searchList = 2131296740;
        public static int search_button = 2131296743;
        public static int send = 2131296754;
        public static int sep1 = 2131296755;
        public static int sep2 = 2131296756;
        public static int sep3 = 2131296757;
        public static int setting_button = 2131296758;
        public static int sort_button = 2131296773;
        public static int sync_devices = 2131296799;
        public static int terms_text = 2131296814;
        public static int terms_title = 2131296815;
        public static int title = 2131296833;
        public static int title_bar = 2131296835;
        public static int title_help = 2131296836;
        public static int title_upgrade = 2131296838;
        public static int toolbar = 2131296840;
        public static int trash_body = 2131296851;
        public static int trash_button = 2131296852;
        public static int trash_date_info = 2131296853;
        public static int trash_delete = 2131296854;
        public static int trash_delete_all = 2131296855;
        public static int trash_item_options = 2131296856;
        public static int trash_preview_body = 2131296857;
        public static int trash_preview_created = 2131296858;
        public static int trash_preview_deleted = 2131296859;
        public static int trash_preview_title = 2131296860;
        public static int trash_recycler_view = 2131296861;
        public static int trash_restore = 2131296862;
        public static int trash_title = 2131296863;
        public static int tv_Date = 2131296865;
        public static int tv_MyOrder = 2131296866;
        public static int tv_delete_all_completed_task = 2131296867;
        public static int tv_delete_list = 2131296868;
        public static int tv_rename = 2131296869;
        public static int txtAddSubtask = 2131296870;
        public static int txtAdd_D_T = 2131296871;
        public static int txtCompleteTask = 2131296872;
        public static int txtDetail = 2131296873;
        public static int txtListName = 2131296874;
        public static int txtListTitle = 2131296875;
        public static int txtMark = 2131296876;
        public static int txtNavNotes = 2131296877;
        public static int txtNavTasks = 2131296878;
        public static int txtSave = 2131296879;
        public static int txtSortMain = 2131296880;
        public static int txtSubTaskName = 2131296881;
        public static int txtTaskDate = 2131296882;
        public static int txtTaskName = 2131296883;
        public static int txtTaskSave = 2131296884;
        public static int txt_Restore = 2131296885;
        public static int txt_SubTaskName = 2131296886;
        public static int txt_T_C = 2131296887;
        public static int txt_YearValueText = 2131296888;
        public static int txt_annual = 2131296889;
        public static int txt_annualValue = 2131296890;
        public static int txt_month = 2131296891;
        public static int txt_monthValue = 2131296892;
        public static int txt_monthValueText = 2131296893;
        public static int txt_privacyPolicy = 2131296894;
        public static int txt_upgrade_now = 2131296895;
        public static int typ_image = 2131296896;
        public static int updgrade_desc = 2131296901;
        public static int upgrade_button = 2131296902;
        public static int viewSaperator = 2131296905;
        public static int voice_selection_list = 2131296914;
        public static int vw1 = 2131296915;
        public static int vw2 = 2131296916;
        public static int vw_0 = 2131296917;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_note_trash_list = 2131492892;
        public static int activity_preferences = 2131492893;
        public static int activity_task_detail = 2131492894;
        public static int activity_tasks = 2131492895;
        public static int activity_trash_with_card = 2131492896;
        public static int add_task_notes = 2131492897;
        public static int bottom_sheet = 2131492899;
        public static int bottom_sheet_view = 2131492900;
        public static int bottomsheet_dialog_more = 2131492901;
        public static int bottomsheet_dialog_new_task = 2131492902;
        public static int color_pallete = 2131492905;
        public static int colot_pallete_item = 2131492906;
        public static int edit = 2131492924;
        public static int edit_title = 2131492925;
        public static int export = 2131492926;
        public static int fragment_dynamic = 2131492927;
        public static int help = 2131492928;
        public static int help_layout = 2131492929;
        public static int home_bottom_navigation = 2131492930;
        public static int list = 2131492933;
        public static int listresults = 2131492934;
        public static int noteimport = 2131492983;
        public static int row_large = 2131493000;
        public static int row_search = 2131493001;
        public static int row_small = 2131493002;
        public static int row_task = 2131493003;
        public static int splash_screen = 2131493009;
        public static int subtask_row = 2131493011;
        public static int trash_note = 2131493013;
        public static int trash_note_preview = 2131493014;
        public static int upgrade = 2131493015;
        public static int voice_list_dialog_layout = 2131493016;

        private layout() {
        }
    }

    public static final class menu {
        public static int trash_item_options_menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher_new = 2131689472;
        public static int ic_launcher_new_foreground = 2131689473;
        public static int ic_launcher_new_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int export_done = 2131755008;
        public static int import_done = 2131755009;
        public static int minutes_ago = 2131755010;
        public static int search_results = 2131755012;

        private plurals() {
        }
    }

    public static final class raw {
        public static int orange_with_text = 2131820548;
        public static int orange_without_text = 2131820549;
        public static int yellow_with_text = 2131820550;
        public static int yellow_with_text_black = 2131820551;
        public static int yellow_with_text_grey = 2131820552;
        public static int yellow_without_text = 2131820553;
        public static int yellow_without_text_black = 2131820554;
        public static int yellow_without_text_grey = 2131820555;
        public static int yellow_without_text_n_lines = 2131820556;

        private raw() {
        }
    }

    public static final class string {
        public static int _month = 2131886080;
        public static int _yearly = 2131886081;
        public static int accept_terms = 2131886109;
        public static int add_a_task = 2131886110;
        public static int add_d_t = 2131886111;
        public static int add_detail = 2131886112;
        public static int add_new_note = 2131886113;
        public static int add_new_task = 2131886114;
        public static int add_note_desc = 2131886115;
        public static int add_subtask = 2131886116;
        public static int add_to_do = 2131886117;
        public static int annually = 2131886119;
        public static int app_description = 2131886120;
        public static int app_label = 2131886121;
        public static int app_name = 2131886122;
        public static int app_name_post_text = 2131886123;
        public static int app_name_pre_text = 2131886124;
        public static int app_term_accept = 2131886125;
        public static int app_term_reject = 2131886126;
        public static int app_terms = 2131886127;
        public static int app_terms_title = 2131886128;
        public static int app_terms_url = 2131886129;
        public static int auto_cloud = 2131886131;
        public static int autosave_desc = 2131886132;
        public static int btn_add = 2131886139;
        public static int btn_add_note = 2131886140;
        public static int btn_help = 2131886141;
        public static int btn_order = 2131886142;
        public static int btn_search = 2131886143;
        public static int btn_setting = 2131886144;
        public static int btn_sort = 2131886145;
        public static int btn_sort_by = 2131886146;
        public static int btn_trash = 2131886147;
        public static int btn_upgrade = 2131886148;
        public static int btn_view = 2131886149;
        public static int buy_upgrade = 2131886150;
        public static int cancel = 2131886158;
        public static int cancel_desc = 2131886159;
        public static int choose_plan = 2131886163;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886165;
        public static int completed_task = 2131886184;
        public static int confirm = 2131886185;
        public static int confirm_delete_desc = 2131886186;
        public static int create_new_list = 2131886188;
        public static int cuebiq_appkey = 2131886189;
        public static int date = 2131886190;
        public static int default_web_client_id = 2131886191;
        public static int delete = 2131886192;
        public static int delete_all_completed_task = 2131886193;
        public static int delete_all_confirmation = 2131886194;
        public static int delete_completed_task = 2131886195;
        public static int delete_completed_task_msg = 2131886196;
        public static int delete_confirmation = 2131886197;
        public static int delete_confirmation_Task = 2131886198;
        public static int delete_confirmation_task = 2131886199;
        public static int delete_confirmation_trash = 2131886200;
        public static int delete_list = 2131886201;
        public static int delete_list_msg = 2131886202;
        public static int delete_list_title = 2131886203;
        public static int delete_subtask_confirmation = 2131886204;
        public static int delete_task_confirmation = 2131886205;
        public static int deleted_desc = 2131886206;
        public static int dialog_back = 2131886207;
        public static int dialog_cancel = 2131886208;
        public static int dialog_color = 2131886209;
        public static int dialog_confirm = 2131886210;
        public static int dialog_del = 2131886211;
        public static int dialog_delete = 2131886212;
        public static int dialog_delete_all = 2131886213;
        public static int dialog_delete_all_confirm = 2131886214;
        public static int dialog_delete_confirm = 2131886215;
        public static int dialog_delete_trash = 2131886216;
        public static int dialog_delete_trash_task = 2131886217;
        public static int dialog_dictate = 2131886218;
        public static int dialog_edit = 2131886219;
        public static int dialog_edit_note = 2131886220;
        public static int dialog_export = 2131886221;
        public static int dialog_export_confirm = 2131886222;
        public static int dialog_import = 2131886223;
        public static int dialog_import_confirm = 2131886224;
        public static int dialog_listen = 2131886225;
        public static int dialog_listen_out = 2131886226;
        public static int dialog_mute = 2131886227;
        public static int dialog_print = 2131886228;
        public static int dialog_priority = 2131886229;
        public static int dialog_restore_confirm = 2131886230;
        public static int dialog_restore_trash = 2131886231;
        public static int dialog_restore_trash_Task = 2131886232;
        public static int dialog_send = 2131886233;
        public static int dismiss = 2131886234;
        public static int done = 2131886235;
        public static int edit_note_desc = 2131886236;
        public static int editor_background_desc = 2131886237;
        public static int editor_desc = 2131886238;
        public static int editor_text_size_desc = 2131886239;
        public static int email_desc = 2131886240;
        public static int enter_list_title = 2131886241;
        public static int error_nomedia = 2131886244;
        public static int export_confirmation = 2131886245;
        public static int export_failed = 2131886246;
        public static int export_progress = 2131886247;
        public static int fill_desc = 2131886254;
        public static int firebase_database_url = 2131886255;
        public static int folderName = 2131886256;
        public static int font_desc = 2131886257;
        public static int gcm_defaultSenderId = 2131886258;
        public static int go_to_setting = 2131886259;
        public static int google_api_key = 2131886260;
        public static int google_app_id = 2131886261;
        public static int google_crash_reporting_api_key = 2131886262;
        public static int google_storage_bucket = 2131886263;
        public static int hear_desc = 2131886264;
        public static int help_editor_desc = 2131886265;
        public static int help_email_developer_desc = 2131886266;
        public static int help_overview_desc = 2131886267;
        public static int help_settings_desc = 2131886268;
        public static int hint_longpress = 2131886270;
        public static int hint_no_internet = 2131886271;
        public static int import_confirmation = 2131886273;
        public static int import_failed = 2131886274;
        public static int import_not_found = 2131886275;
        public static int import_progress = 2131886276;
        public static int label_noteColor = 2131886278;
        public static int label_notePriority = 2131886279;
        public static int label_noteTitle = 2131886280;
        public static int large_list_desc = 2131886281;
        public static int mark_completed = 2131886293;
        public static int mark_uncompleted = 2131886294;
        public static int menu_delete = 2131886315;
        public static int menu_delete_task = 2131886316;
        public static int menu_discard = 2131886317;
        public static int menu_edit = 2131886318;
        public static int menu_edit_task = 2131886319;
        public static int menu_edit_title = 2131886320;
        public static int menu_insert = 2131886321;
        public static int menu_prefs = 2131886322;
        public static int menu_revert = 2131886323;
        public static int menu_search = 2131886324;
        public static int menu_send = 2131886325;
        public static int menu_send_Task = 2131886326;
        public static int mic_desc = 2131886327;
        public static int monthly = 2131886328;
        public static int my_order = 2131886385;
        public static int my_tasks = 2131886386;
        public static int new_task = 2131886390;
        public static int no_notes = 2131886391;
        public static int no_notes_in_search = 2131886392;
        public static int no_task_yet = 2131886393;
        public static int nook_email_alert_message = 2131886394;
        public static int nook_email_alert_title = 2131886395;
        public static int noshow = 2131886396;
        public static int note_task = 2131886397;
        public static int options = 2131886409;
        public static int overview_desc = 2131886410;
        public static int path = 2131886412;
        public static int permission_denied_message = 2131886417;
        public static int permission_denied_title = 2131886418;
        public static int permission_message = 2131886419;
        public static int permission_message_pdf = 2131886420;
        public static int permission_title = 2131886421;
        public static int pitch_rate_desc = 2131886422;
        public static int pref_autoSave = 2131886423;
        public static int pref_autoSaveSummaryOff = 2131886424;
        public static int pref_autoSaveSummaryOn = 2131886425;
        public static int pref_backColor = 2131886426;
        public static int pref_backColorSummary = 2131886427;
        public static int pref_category_app_behavior = 2131886428;
        public static int pref_category_app_behavior_desc = 2131886429;
        public static int pref_category_app_ui = 2131886430;
        public static int pref_category_app_ui_desc = 2131886431;
        public static int pref_category_backup_desc = 2131886432;
        public static int pref_category_readout = 2131886433;
        public static int pref_category_readout_desc = 2131886434;
        public static int pref_deleteConfirmation = 2131886435;
        public static int pref_deleteConfirmationSummaryOff = 2131886436;
        public static int pref_deleteConfirmationSummaryOn = 2131886437;
        public static int pref_dictate_linebreak = 2131886438;
        public static int pref_dictate_wordbreak = 2131886439;
        public static int pref_export = 2131886440;
        public static int pref_exportSummary = 2131886441;
        public static int pref_fontType = 2131886442;
        public static int pref_fontTypeSummary = 2131886443;
        public static int pref_hyperlink_phone = 2131886444;
        public static int pref_hyperlink_phone_disabled = 2131886445;
        public static int pref_hyperlink_phone_enabled = 2131886446;
        public static int pref_hyperlink_settings = 2131886447;
        public static int pref_hyperlink_web = 2131886448;
        public static int pref_hyperlink_web_disabled = 2131886449;
        public static int pref_hyperlink_web_enabled = 2131886450;
        public static int pref_import = 2131886451;
        public static int pref_importSummary = 2131886452;
        public static int pref_listItemSize = 2131886453;
        public static int pref_listItemSizeSummaryOff = 2131886454;
        public static int pref_listItemSizeSummaryOn = 2131886455;
        public static int pref_noteLinkOn = 2131886456;
        public static int pref_noteLinkOnSummaryOff = 2131886457;
        public static int pref_noteLinkOnSummaryOn = 2131886458;
        public static int pref_notes = 2131886459;
        public static int pref_pitchRate = 2131886460;
        public static int pref_pitchRateSummary = 2131886461;
        public static int pref_sdFolder = 2131886462;
        public static int pref_sdFolderSummary = 2131886463;
        public static int pref_sortAscending = 2131886464;
        public static int pref_sortAscendingSummaryOff = 2131886465;
        public static int pref_sortAscendingSummaryOn = 2131886466;
        public static int pref_sortOrder = 2131886467;
        public static int pref_sortOrderSummary = 2131886468;
        public static int pref_speedSpeech = 2131886469;
        public static int pref_speedSpeechSummary = 2131886470;
        public static int pref_textSize = 2131886471;
        public static int pref_textSizeSummary = 2131886472;
        public static int pref_toolbarColor = 2131886473;
        public static int pref_toolbarColorSummary = 2131886474;
        public static int pref_topEdit = 2131886475;
        public static int pref_topEditLastLocation = 2131886476;
        public static int pref_topEditOff = 2131886477;
        public static int pref_topEditOn = 2131886478;
        public static int preferences_desc = 2131886479;
        public static int prefnote_key = 2131886480;
        public static int prefscreen_key = 2131886481;
        public static int priority_desc = 2131886482;
        public static int priority_support = 2131886483;
        public static int privacy_policy = 2131886484;
        public static int project_id = 2131886485;
        public static int remove_ads = 2131886486;
        public static int rename_list = 2131886487;
        public static int restore = 2131886488;
        public static int restore_confirmation_trash = 2131886489;
        public static int restore_confirmation_trash_task = 2131886490;
        public static int restore_purchase = 2131886491;
        public static int save = 2131886499;
        public static int save_desc = 2131886500;
        public static int search_desc = 2131886501;
        public static int search_hint = 2131886502;
        public static int search_noresults = 2131886504;
        public static int seconds_ago = 2131886505;
        public static int send_email = 2131886506;
        public static int setting_desc = 2131886507;
        public static int sort_asc_desc = 2131886508;
        public static int sort_desc = 2131886509;
        public static int sort_order_desc = 2131886510;
        public static int speech_speed_desc = 2131886511;
        public static int start = 2131886512;
        public static int subscribe_monthly = 2131886514;
        public static int subscribt_yearly = 2131886515;
        public static int subscription_expired = 2131886516;
        public static int sync_devices = 2131886517;
        public static int task_detail = 2131886518;
        public static int tasks = 2131886519;
        public static int terms_of_use = 2131886523;
        public static int test_text = 2131886524;
        public static int title_help = 2131886525;
        public static int title_help_editor = 2131886526;
        public static int title_help_overview = 2131886527;
        public static int title_help_preferences = 2131886528;
        public static int title_select_color = 2131886529;
        public static int title_select_priority = 2131886530;
        public static int title_upgrade = 2131886531;
        public static int title_upgrade_overview = 2131886532;
        public static int title_upgrade_overview_google = 2131886533;
        public static int today = 2131886534;
        public static int toolbar_desc = 2131886535;
        public static int trash_delete_all = 2131886536;
        public static int trash_desc = 2131886537;
        public static int trash_title = 2131886538;
        public static int upgrade_desc = 2131886539;
        public static int upgrade_now = 2131886540;
        public static int upgrade_purchase_now = 2131886541;
        public static int upgrade_purchased = 2131886542;
        public static int voice_recognition_Dictate_Text = 2131886543;
        public static int voice_recognition_Select_best_match = 2131886544;

        private string() {
        }
    }

    public static final class style {
        public static int AdTheme = 2131951616;
        public static int Button = 2131951887;
        public static int CustomTheme = 2131951891;
        public static int DialogStyle = 2131951892;
        public static int WindowTitleBackground = 2131952677;
        public static int notepadCustomTheme = 2131952678;
        public static int notepadPrefTheme = 2131952679;
        public static int notepadTaskTheme = 2131952680;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132082689;
        public static int preferences = 2132082691;
        public static int searchable = 2132082692;

        private xml() {
        }
    }
}
