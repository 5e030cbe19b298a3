package com.norbetia;

public final class R {
  private R() {}
  public static final class attr {
    private attr() {}

    public static int splashBg = 0x7f0303f1;

    public static int splashImage = 0x7f0303f2;
  }
  public static final class bool {
    private bool() {}

    public static int branch_test_mode = 0x7f040002;
  }
  public static final class color {
    private color() {}

    public static int drc_2TR = 0x7f0500aa;

    public static int drc_FAM = 0x7f0500ab;

    public static int drc_NEW = 0x7f0500ac;

    public static int drc_SRN = 0x7f0500ad;

    public static int drc_TST = 0x7f0500ae;

    public static int drc_TSU = 0x7f0500af;

    public static int drc_YNG = 0x7f0500b0;

    public static int splashScreen_dark = 0x7f0502f7;

    public static int splashScreen_light = 0x7f0502f8;
  }
  public static final class drawable {
    private drawable() {}

    public static int buy_with_googlepay_button_content_dark = 0x7f070060;

    public static int buy_with_googlepay_button_content_light = 0x7f070061;

    public static int googlepay_button_background_dark = 0x7f070097;

    public static int googlepay_button_background_image_dark = 0x7f070098;

    public static int googlepay_button_background_image_focused_light = 0x7f070099;

    public static int googlepay_button_background_image_light = 0x7f07009a;

    public static int googlepay_button_background_image_pressed_light = 0x7f07009b;

    public static int googlepay_button_background_light = 0x7f07009c;

    public static int googlepay_button_content_dark = 0x7f07009d;

    public static int googlepay_button_content_light = 0x7f07009e;

    public static int googlepay_button_no_shadow_background_dark = 0x7f07009f;

    public static int googlepay_button_no_shadow_background_image_dark = 0x7f0700a0;

    public static int googlepay_button_no_shadow_background_image_focused_light = 0x7f0700a1;

    public static int googlepay_button_no_shadow_background_image_light = 0x7f0700a2;

    public static int googlepay_button_no_shadow_background_image_pressed_light = 0x7f0700a3;

    public static int googlepay_button_no_shadow_background_light = 0x7f0700a4;

    public static int googlepay_button_overlay_dark = 0x7f0700a5;

    public static int googlepay_button_overlay_light = 0x7f0700a6;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f0700dd;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f0700de;

    public static int src_screens_register_components_assets_keygraphicregister = 0x7f0700ee;

    public static int src_shared_components_images_dynamicassets_dark_bad_internet = 0x7f0700ef;

    public static int src_shared_components_images_dynamicassets_dark_keysmartcard = 0x7f0700f0;

    public static int src_shared_components_images_dynamicassets_dark_keysmartcardgatetap = 0x7f0700f1;

    public static int src_shared_components_images_dynamicassets_dark_no_internet = 0x7f0700f2;

    public static int src_shared_components_images_dynamicassets_dark_scanningloadingphoneandroid = 0x7f0700f3;

    public static int src_shared_components_images_dynamicassets_dark_scanningloadingphoneios = 0x7f0700f4;

    public static int src_shared_components_images_dynamicassets_dark_scanningviewingphoneandroid = 0x7f0700f5;

    public static int src_shared_components_images_dynamicassets_dark_scooterdimensionsfront = 0x7f0700f6;

    public static int src_shared_components_images_dynamicassets_dark_scooterdimensionsside = 0x7f0700f7;

    public static int src_shared_components_images_dynamicassets_dark_ticket_paper_daily_example = 0x7f0700f8;

    public static int src_shared_components_images_dynamicassets_dark_welcomeclaim = 0x7f0700f9;

    public static int src_shared_components_images_dynamicassets_dark_welcomedashboard = 0x7f0700fa;

    public static int src_shared_components_images_dynamicassets_dark_welcomedigitalrailcard = 0x7f0700fb;

    public static int src_shared_components_images_dynamicassets_dark_welcometickets = 0x7f0700fc;

    public static int src_shared_components_images_dynamicassets_dark_wheelchairdimensionsfront = 0x7f0700fd;

    public static int src_shared_components_images_dynamicassets_dark_wheelchairdimensionsside = 0x7f0700fe;

    public static int src_shared_components_images_dynamicassets_light_applewallet = 0x7f0700ff;

    public static int src_shared_components_images_dynamicassets_light_bad_internet = 0x7f070100;

    public static int src_shared_components_images_dynamicassets_light_cardamex = 0x7f070101;

    public static int src_shared_components_images_dynamicassets_light_carddefault = 0x7f070102;

    public static int src_shared_components_images_dynamicassets_light_cardmccredit = 0x7f070103;

    public static int src_shared_components_images_dynamicassets_light_cardvisacredit = 0x7f070104;

    public static int src_shared_components_images_dynamicassets_light_coachnumberinside = 0x7f070105;

    public static int src_shared_components_images_dynamicassets_light_coachnumberinsidealt = 0x7f070106;

    public static int src_shared_components_images_dynamicassets_light_coachnumberoutside = 0x7f070107;

    public static int src_shared_components_images_dynamicassets_light_coachnumberoutsidealt = 0x7f070108;

    public static int src_shared_components_images_dynamicassets_light_cvv = 0x7f070109;

    public static int src_shared_components_images_dynamicassets_light_drc_widget_bg = 0x7f07010a;

    public static int src_shared_components_images_dynamicassets_light_drivingcard = 0x7f07010b;

    public static int src_shared_components_images_dynamicassets_light_e_ticket = 0x7f07010c;

    public static int src_shared_components_images_dynamicassets_light_eticket_example = 0x7f07010d;

    public static int src_shared_components_images_dynamicassets_light_googlewallet = 0x7f07010e;

    public static int src_shared_components_images_dynamicassets_light_idcard = 0x7f07010f;

    public static int src_shared_components_images_dynamicassets_light_jamschemelogo = 0x7f070110;

    public static int src_shared_components_images_dynamicassets_light_keysmartcard = 0x7f070111;

    public static int src_shared_components_images_dynamicassets_light_keysmartcardgatetap = 0x7f070112;

    public static int src_shared_components_images_dynamicassets_light_keysmartcardphone = 0x7f070113;

    public static int src_shared_components_images_dynamicassets_light_logo = 0x7f070114;

    public static int src_shared_components_images_dynamicassets_light_no_internet = 0x7f070115;

    public static int src_shared_components_images_dynamicassets_light_no_sticket_coupons = 0x7f070116;

    public static int src_shared_components_images_dynamicassets_light_other_smartcard = 0x7f070117;

    public static int src_shared_components_images_dynamicassets_light_oyster_card_season = 0x7f070118;

    public static int src_shared_components_images_dynamicassets_light_oyster_contactless = 0x7f070119;

    public static int src_shared_components_images_dynamicassets_light_oystercard = 0x7f07011a;

    public static int src_shared_components_images_dynamicassets_light_paper_ticket = 0x7f07011b;

    public static int src_shared_components_images_dynamicassets_light_paper_ticket_number_example = 0x7f07011c;

    public static int src_shared_components_images_dynamicassets_light_passportcard = 0x7f07011d;

    public static int src_shared_components_images_dynamicassets_light_paymentcards = 0x7f07011e;

    public static int src_shared_components_images_dynamicassets_light_paypal = 0x7f07011f;

    public static int src_shared_components_images_dynamicassets_light_photo_mask = 0x7f070120;

    public static int src_shared_components_images_dynamicassets_light_photocard_example = 0x7f070121;

    public static int src_shared_components_images_dynamicassets_light_prioritycard = 0x7f070122;

    public static int src_shared_components_images_dynamicassets_light_prioritycardlogo = 0x7f070123;

    public static int src_shared_components_images_dynamicassets_light_railcard_16_17_bg = 0x7f070124;

    public static int src_shared_components_images_dynamicassets_light_s_ticket = 0x7f070125;

    public static int src_shared_components_images_dynamicassets_light_sand_timer_1 = 0x7f070126;

    public static int src_shared_components_images_dynamicassets_light_sand_timer_2 = 0x7f070127;

    public static int src_shared_components_images_dynamicassets_light_sand_timer_3 = 0x7f070128;

    public static int src_shared_components_images_dynamicassets_light_sand_timer_4 = 0x7f070129;

    public static int src_shared_components_images_dynamicassets_light_scanningcardandroid = 0x7f07012a;

    public static int src_shared_components_images_dynamicassets_light_scanningcardios = 0x7f07012b;

    public static int src_shared_components_images_dynamicassets_light_scanningloadingphoneandroid = 0x7f07012c;

    public static int src_shared_components_images_dynamicassets_light_scanningloadingphoneios = 0x7f07012d;

    public static int src_shared_components_images_dynamicassets_light_scanningviewingphoneandroid = 0x7f07012e;

    public static int src_shared_components_images_dynamicassets_light_scooterdimensionsfront = 0x7f07012f;

    public static int src_shared_components_images_dynamicassets_light_scooterdimensionsside = 0x7f070130;

    public static int src_shared_components_images_dynamicassets_light_sticket_example = 0x7f070131;

    public static int src_shared_components_images_dynamicassets_light_sunflowerschemelogo = 0x7f070132;

    public static int src_shared_components_images_dynamicassets_light_ticket_paper_daily_example = 0x7f070133;

    public static int src_shared_components_images_dynamicassets_light_transportpolice = 0x7f070134;

    public static int src_shared_components_images_dynamicassets_light_welcomeclaim = 0x7f070135;

    public static int src_shared_components_images_dynamicassets_light_welcomedashboard = 0x7f070136;

    public static int src_shared_components_images_dynamicassets_light_welcomedigitalrailcard = 0x7f070137;

    public static int src_shared_components_images_dynamicassets_light_welcometickets = 0x7f070138;

    public static int src_shared_components_images_dynamicassets_light_wheelchairdimensionsfront = 0x7f070139;

    public static int src_shared_components_images_dynamicassets_light_wheelchairdimensionsside = 0x7f07013a;

    public static int src_shared_components_images_dynamicassets_light_x_logo = 0x7f07013b;
  }
  public static final class id {
    private id() {}

    public static int railcard_rail_holo = 0x7f0801ca;
  }
  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f090034;
  }
  public static final class layout {
    private layout() {}

    public static int buy_with_googlepay_button_dark = 0x7f0b0020;

    public static int buy_with_googlepay_button_light = 0x7f0b0021;

    public static int launch_screen = 0x7f0b003d;

    public static int railcard_rail_holo = 0x7f0b0084;
  }
  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    public static int sn_dark_icon = 0x7f0d0002;

    public static int sn_icon = 0x7f0d0003;
  }
  public static final class string {
    private string() {}

    public static int ACCESSIBLE_DOCUMENT_FALLBACK_URL = 0x7f100000;

    public static int API_ACCESS_TOKEN = 0x7f100001;

    public static int API_URL = 0x7f100002;

    public static int APPLE_APP_ID = 0x7f100003;

    public static int APP_DEEPLINK_URL = 0x7f100004;

    public static int APP_DISPLAY_NAME = 0x7f100005;

    public static int APP_LOCALE = 0x7f100006;

    public static int APP_NAME = 0x7f100007;

    public static int APP_TENANT = 0x7f100008;

    public static int ASSISTED_TRAVEL_PRIORITY_CARD_URL = 0x7f100009;

    public static int ASSISTED_TRAVEL_SUPPORT_URL = 0x7f10000a;

    public static int ASSISTED_TRAVEL_URL = 0x7f10000b;

    public static int AUTO_DR_DOMAIN = 0x7f10000c;

    public static int AUTO_DR_URL = 0x7f10000d;

    public static int BANNERS_REFRESH_INTERVAL = 0x7f10000e;

    public static int BOOKING_ENGINE_DOMAIN = 0x7f10000f;

    public static int BOOKING_ENGINE_URL = 0x7f100010;

    public static int BRANCH_ALTERNATE_LINK = 0x7f100011;

    public static int BRANCH_KEY = 0x7f100012;

    public static int BRANCH_LINK = 0x7f100013;

    public static int BRANCH_TEST_ALTERNATE_LINK = 0x7f100014;

    public static int BRANCH_TEST_KEY = 0x7f100015;

    public static int BRANCH_TEST_LINK = 0x7f100016;

    public static int BUNDLE_IDENTIFIER = 0x7f100017;

    public static int CAR_PARKING_APCOA_OPERATOR_LOCATIONS_URL = 0x7f100018;

    public static int CAR_PARKING_FAQ_URL = 0x7f100019;

    public static int CHANNEL_NAME = 0x7f10001a;

    public static int CLAIMS_PUSH_REDIRECT_URL = 0x7f10001b;

    public static int CODE_PUSH_APK_BUILD_TIME = 0x7f10001c;

    public static int CODE_PUSH_DEPLOYMENT_KEY_ANDROID = 0x7f10001d;

    public static int CODE_PUSH_DEPLOYMENT_KEY_IOS = 0x7f10001e;

    public static int CONTACT_US_FORM_URL = 0x7f10001f;

    public static int COOKIES_POLICY_URL = 0x7f100020;

    public static int CUSTOMER_SERVICE_PHONE_NUMBER = 0x7f100021;

    public static int CUSTOMER_SERVICE_TEXT_RELAY_NUMBER = 0x7f100022;

    public static int CodePushDeploymentKey = 0x7f100023;

    public static int DELAY_REPAY_API = 0x7f100024;

    public static int DELAY_REPAY_DOMAIN = 0x7f100025;

    public static int DELAY_REPAY_TOC_SERVICE = 0x7f100026;

    public static int DELAY_REPAY_URL = 0x7f100027;

    public static int DRC_INFO_LINK = 0x7f100028;

    public static int DRC_RAILCARDS_LINK = 0x7f100029;

    public static int DR_LEGS_LIMIT = 0x7f10002a;

    public static int ENABLE_SMARTCARD_ENFORCEMENT = 0x7f10002b;

    public static int ENV_TYPE = 0x7f10002c;

    public static int FAVOURITE_TICKETS_FEATURE_ENABLED = 0x7f10002d;

    public static int FB_APP_ID = 0x7f10002e;

    public static int FB_APP_SCHEME = 0x7f10002f;

    public static int FB_CLIENT_TOKEN = 0x7f100030;

    public static int FIND_TRAIN_TICKETS_URL = 0x7f100031;

    public static int GENIUS_MOBILE_PASSWORD = 0x7f100032;

    public static int GENIUS_MOBILE_URL = 0x7f100033;

    public static int GENIUS_MOBILE_USERNAME = 0x7f100034;

    public static int GOOGLE_MERCHANT_ID = 0x7f100035;

    public static int GOOGLE_MERCHANT_NAME = 0x7f100036;

    public static int GROUP_SAVE_CALENDAR_URL = 0x7f100037;

    public static int JOURNEY_PLANNER_DOMAIN = 0x7f100038;

    public static int JOURNEY_PLANNER_URL = 0x7f100039;

    public static int LIVE_DEPARTURES_ARRIVALS_REFRESH_INTERVAL = 0x7f10003a;

    public static int LIVE_DEPARTURES_ARRIVALS_URL = 0x7f10003b;

    public static int LIVE_DEPARTURE_DOMAIN = 0x7f10003c;

    public static int LIVE_DEPARTURE_URL = 0x7f10003d;

    public static int MAGAZINE_REFRESH_INTERVAL = 0x7f10003e;

    public static int MAGAZINE_URL = 0x7f10003f;

    public static int MERCHANT_IDENTIFIER = 0x7f100040;

    public static int MIXPANEL_TOKEN = 0x7f100041;

    public static int MY_ACCOUNT_DOMAIN = 0x7f100042;

    public static int MY_ACCOUNT_QUERY_PARAMS = 0x7f100043;

    public static int MY_ACCOUNT_URL = 0x7f100044;

    public static int NATIVE_DR_ENABLED = 0x7f100045;

    public static int NATIVE_OCDR_FEATURE_ENABLED = 0x7f100046;

    public static int NLC = 0x7f100047;

    public static int NOTIFICATIONS_ENABLED = 0x7f100048;

    public static int NRC_LINK = 0x7f100049;

    public static int OCDR_CLAIM_URL = 0x7f10004a;

    public static int OCDR_FAVORITE_JOURNEYS_LIMIT = 0x7f10004b;

    public static int OCDR_HISTORY_URL = 0x7f10004c;

    public static int OCDR_URL = 0x7f10004d;

    public static int ORDERS_URL = 0x7f10004e;

    public static int PART11_LOGGING_ENABLED = 0x7f10004f;

    public static int PASSENGER_ASSIST_HELPLINE_NUMBER = 0x7f100050;

    public static int PASSENGER_ASSIST_HELPLINE_TEXT_RELAY = 0x7f100051;

    public static int PAY360_INSTALLATION_ID = 0x7f100052;

    public static int PLAY_MARKET_URL = 0x7f100053;

    public static int POLICE_PHONE_NUMBER = 0x7f100054;

    public static int POLICE_TEXT_RELAY_NUMBER = 0x7f100055;

    public static int POLICY_URL = 0x7f100056;

    public static int PRIVACY_POLICY_URL = 0x7f100057;

    public static int RECAPTCHA_BASE_URL = 0x7f100058;

    public static int RECAPTCHA_KEY = 0x7f100059;

    public static int RESTRICTIONS_URL = 0x7f10005a;

    public static int ROUTES_REFRESH_INTERVAL = 0x7f10005b;

    public static int RTD_API_BRAND_ID = 0x7f10005c;

    public static int RTD_API_URL = 0x7f10005d;

    public static int RTD_SECRET_HMAC = 0x7f10005e;

    public static int SEAT_FINDER_URL = 0x7f10005f;

    public static int SMARTCARD_FAQ_URL = 0x7f100060;

    public static int SMARTCARD_MORE_INFO_URL = 0x7f100061;

    public static int STATIONS_REFRESH_INTERVAL = 0x7f100062;

    public static int STATION_REQUEST_TIMEOUT = 0x7f100063;

    public static int STEP_FREE_URL = 0x7f100064;

    public static int STICKET_COUPON_GENERATE_TIMEOUT = 0x7f100065;

    public static int STICKET_MORE_INFO_URL = 0x7f100066;

    public static int TERMS_OF_USE_URL = 0x7f100067;

    public static int TFL_REFRESH_INTERVAL = 0x7f100068;

    public static int TICKET_COMPENSATION_LINK = 0x7f100069;

    public static int TICKET_HELP_LINK = 0x7f10006a;

    public static int TICKET_LINK_NRE = 0x7f10006b;

    public static int TICKET_TERMS_LINK = 0x7f10006c;

    public static int TMJ_EMAIL = 0x7f10006d;

    public static int TMJ_ENABLED = 0x7f10006e;

    public static int TMJ_PHONE = 0x7f10006f;

    public static int TMJ_SHARE_URL = 0x7f100070;

    public static int TRAIN_INFO_URL = 0x7f100071;

    public static int TRANSPORT_POLICE_PHONE_NUMBER = 0x7f100072;

    public static int TRANSPORT_POLICE_TEXT_NUMBER = 0x7f100073;

    public static int TRANSPORT_POLICE_TEXT_RELAY_NUMBER = 0x7f100074;

    public static int TRAVEL_POLICY_URL = 0x7f100075;

    public static int TWITTER_HANDLE = 0x7f100076;

    public static int TWITTER_URL = 0x7f100077;

    public static int WHATSAPP_NUMBER = 0x7f100078;

    public static int WIDGETS_SOURCE_URL = 0x7f100079;

    public static int X_BRAND_ID = 0x7f10007a;

    public static int app_name = 0x7f100099;

    public static int branch_alternate_link = 0x7f10009d;

    public static int branch_key = 0x7f10009e;

    public static int branch_link = 0x7f10009f;

    public static int branch_test_alternate_link = 0x7f1000a0;

    public static int branch_test_key = 0x7f1000a1;

    public static int branch_test_link = 0x7f1000a2;

    public static int build_config_package = 0x7f1000a3;

    public static int buy_with_googlepay_button_content_description = 0x7f1000a4;

    public static int default_web_client_id = 0x7f1000f8;

    public static int facebook_app_id = 0x7f100101;

    public static int facebook_client_token = 0x7f100102;

    public static int fb_login_protocol_scheme = 0x7f100106;

    public static int firebase_database_url = 0x7f100108;

    public static int gcm_defaultSenderId = 0x7f100109;

    public static int google_api_key = 0x7f10010a;

    public static int google_app_id = 0x7f10010b;

    public static int google_crash_reporting_api_key = 0x7f10010c;

    public static int google_storage_bucket = 0x7f10010d;

    public static int project_id = 0x7f10016d;
  }
  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f11000a;

    public static int DarkSplashTheme = 0x7f110116;

    public static int Dialog_Theme = 0x7f110119;

    public static int LightSplashTheme = 0x7f11011e;

    public static int SplashStatusBarTheme = 0x7f110196;

    public static int SplashTheme = 0x7f110197;
  }
}
