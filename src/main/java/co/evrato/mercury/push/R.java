package co.evrato.mercury.push;

public final class R {

    public static final class attr {

        public static final int ambientEnabled = 2130903086;
        public static final int appTheme = 2130903087;
        public static final int buttonSize = 2130903126;
        public static final int buyButtonAppearance = 2130903131;
        public static final int buyButtonHeight = 2130903132;
        public static final int buyButtonText = 2130903133;
        public static final int buyButtonWidth = 2130903134;
        public static final int cameraBearing = 2130903135;
        public static final int cameraMaxZoomPreference = 2130903136;
        public static final int cameraMinZoomPreference = 2130903137;
        public static final int cameraTargetLat = 2130903138;
        public static final int cameraTargetLng = 2130903139;
        public static final int cameraTilt = 2130903140;
        public static final int cameraZoom = 2130903141;
        public static final int circleCrop = 2130903161;
        public static final int colorScheme = 2130903178;
        public static final int environment = 2130903226;
        public static final int fragmentMode = 2130903263;
        public static final int fragmentStyle = 2130903264;
        public static final int imageAspectRatio = 2130903282;
        public static final int imageAspectRatioAdjust = 2130903283;
        public static final int latLngBoundsNorthEastLatitude = 2130903296;
        public static final int latLngBoundsNorthEastLongitude = 2130903297;
        public static final int latLngBoundsSouthWestLatitude = 2130903298;
        public static final int latLngBoundsSouthWestLongitude = 2130903299;
        public static final int liteMode = 2130903373;
        public static final int mapType = 2130903377;
        public static final int maskedWalletDetailsBackground = 2130903378;
        public static final int maskedWalletDetailsButtonBackground = 2130903379;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130903380;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130903381;
        public static final int maskedWalletDetailsLogoImageType = 2130903382;
        public static final int maskedWalletDetailsLogoTextColor = 2130903383;
        public static final int maskedWalletDetailsTextAppearance = 2130903384;
        public static final int scopeUris = 2130903447;
        public static final int toolbarTextColorStyle = 2130903544;
        public static final int uiCompass = 2130903561;
        public static final int uiMapToolbar = 2130903562;
        public static final int uiRotateGestures = 2130903563;
        public static final int uiScrollGestures = 2130903564;
        public static final int uiTiltGestures = 2130903565;
        public static final int uiZoomControls = 2130903566;
        public static final int uiZoomGestures = 2130903567;
        public static final int useViewLifecycle = 2130903570;
        public static final int windowTransitionStyle = 2130903586;
        public static final int zOrderOnTop = 2130903587;
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark = 2131034217;
        public static final int common_google_signin_btn_text_dark_default = 2131034218;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034219;
        public static final int common_google_signin_btn_text_dark_focused = 2131034220;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034221;
        public static final int common_google_signin_btn_text_light = 2131034222;
        public static final int common_google_signin_btn_text_light_default = 2131034223;
        public static final int common_google_signin_btn_text_light_disabled = 2131034224;
        public static final int common_google_signin_btn_text_light_focused = 2131034225;
        public static final int common_google_signin_btn_text_light_pressed = 2131034226;
        public static final int common_google_signin_btn_tint = 2131034227;
        public static final int wallet_bright_foreground_disabled_holo_light = 2131034361;
        public static final int wallet_bright_foreground_holo_dark = 2131034362;
        public static final int wallet_bright_foreground_holo_light = 2131034363;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2131034364;
        public static final int wallet_dim_foreground_holo_dark = 2131034365;
        public static final int wallet_highlighted_text_holo_dark = 2131034366;
        public static final int wallet_highlighted_text_holo_light = 2131034367;
        public static final int wallet_hint_foreground_holo_dark = 2131034368;
        public static final int wallet_hint_foreground_holo_light = 2131034369;
        public static final int wallet_holo_blue_light = 2131034370;
        public static final int wallet_link_text_light = 2131034371;
        public static final int wallet_primary_text_holo_light = 2131034372;
        public static final int wallet_secondary_text_holo_dark = 2131034373;
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 2131165332;
        public static final int common_google_signin_btn_icon_dark = 2131165333;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165334;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165335;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165336;
        public static final int common_google_signin_btn_icon_disabled = 2131165337;
        public static final int common_google_signin_btn_icon_light = 2131165338;
        public static final int common_google_signin_btn_icon_light_focused = 2131165339;
        public static final int common_google_signin_btn_icon_light_normal = 2131165340;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165341;
        public static final int common_google_signin_btn_text_dark = 2131165342;
        public static final int common_google_signin_btn_text_dark_focused = 2131165343;
        public static final int common_google_signin_btn_text_dark_normal = 2131165344;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165345;
        public static final int common_google_signin_btn_text_disabled = 2131165346;
        public static final int common_google_signin_btn_text_light = 2131165347;
        public static final int common_google_signin_btn_text_light_focused = 2131165348;
        public static final int common_google_signin_btn_text_light_normal = 2131165349;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165350;
        public static final int googleg_disabled_color_18 = 2131165429;
        public static final int googleg_standard_color_18 = 2131165430;
    }

    public static final class id {

        public static final int adjust_height = 2131296289;
        public static final int adjust_width = 2131296290;
        public static final int android_pay = 2131296296;
        public static final int android_pay_dark = 2131296298;
        public static final int android_pay_light = 2131296299;
        public static final int android_pay_light_with_border = 2131296300;
        public static final int auto = 2131296309;
        public static final int book_now = 2131296317;
        public static final int button = 2131296329;
        public static final int buyButton = 2131296339;
        public static final int buy_now = 2131296340;
        public static final int buy_with = 2131296342;
        public static final int buy_with_google = 2131296343;
        public static final int center = 2131296356;
        public static final int classic = 2131296372;
        public static final int dark = 2131296405;
        public static final int donate_with = 2131296424;
        public static final int donate_with_google = 2131296425;
        public static final int google_wallet_classic = 2131296485;
        public static final int google_wallet_grayscale = 2131296486;
        public static final int google_wallet_monochrome = 2131296487;
        public static final int grayscale = 2131296488;
        public static final int holo_dark = 2131296509;
        public static final int holo_light = 2131296510;
        public static final int hybrid = 2131296515;
        public static final int icon_only = 2131296519;
        public static final int light = 2131296579;
        public static final int logo_only = 2131296587;
        public static final int match_parent = 2131296593;
        public static final int monochrome = 2131296600;
        public static final int none = 2131296611;
        public static final int normal = 2131296612;
        public static final int production = 2131296654;
        public static final int radio = 2131296677;
        public static final int sandbox = 2131296708;
        public static final int satellite = 2131296709;
        public static final int selectionDetails = 2131296740;
        public static final int slide = 2131296756;
        public static final int standard = 2131296776;
        public static final int strict_sandbox = 2131296780;
        public static final int terrain = 2131296800;
        public static final int test = 2131296801;
        public static final int text = 2131296802;
        public static final int text1 = 2131296803;
        public static final int text2 = 2131296804;
        public static final int wide = 2131296945;
        public static final int wrap_content = 2131296949;
    }

    public static final class integer {

        public static final int google_play_services_version = 2131361799;
    }

    public static final class string {

        public static final int app_name = 2131689505;
        public static final int common_google_play_services_enable_button = 2131689543;
        public static final int common_google_play_services_enable_text = 2131689544;
        public static final int common_google_play_services_enable_title = 2131689545;
        public static final int common_google_play_services_install_button = 2131689546;
        public static final int common_google_play_services_install_text = 2131689547;
        public static final int common_google_play_services_install_title = 2131689548;
        public static final int common_google_play_services_notification_ticker = 2131689549;
        public static final int common_google_play_services_unknown_issue = 2131689550;
        public static final int common_google_play_services_unsupported_text = 2131689551;
        public static final int common_google_play_services_update_button = 2131689552;
        public static final int common_google_play_services_update_text = 2131689553;
        public static final int common_google_play_services_update_title = 2131689554;
        public static final int common_google_play_services_updating_text = 2131689555;
        public static final int common_google_play_services_wear_update_text = 2131689556;
        public static final int common_open_on_phone = 2131689557;
        public static final int common_signin_button_text = 2131689558;
        public static final int common_signin_button_text_long = 2131689559;
        public static final int fcm_fallback_notification_channel_label = 2131689601;
        public static final int wallet_buy_button_place_holder = 2131689782;
    }

    public static final class style {

        public static final int Theme_AppInvite_Preview = 2131755337;
        public static final int Theme_AppInvite_Preview_Base = 2131755338;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131755363;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131755364;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131755365;
        public static final int WalletFragmentDefaultStyle = 2131755366;
    }

    public static final class styleable {

        public static final int[] CustomWalletTheme = { R.attr.toolbarTextColorStyle, R.attr.windowTransitionStyle };
        public static final int CustomWalletTheme_toolbarTextColorStyle = 0;
        public static final int CustomWalletTheme_windowTransitionStyle = 1;
        public static final int[] LoadingImageView = { R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] MapAttrs = { R.attr.ambientEnabled, R.attr.cameraBearing, R.attr.cameraMaxZoomPreference, R.attr.cameraMinZoomPreference,
                R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.latLngBoundsNorthEastLatitude,
                R.attr.latLngBoundsNorthEastLongitude, R.attr.latLngBoundsSouthWestLatitude, R.attr.latLngBoundsSouthWestLongitude, R.attr.liteMode,
                R.attr.mapType, R.attr.uiCompass, R.attr.uiMapToolbar, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures,
                R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop };
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiTiltGestures = 18;
        public static final int MapAttrs_uiZoomControls = 19;
        public static final int MapAttrs_uiZoomGestures = 20;
        public static final int MapAttrs_useViewLifecycle = 21;
        public static final int MapAttrs_zOrderOnTop = 22;
        public static final int[] SignInButton = { R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] WalletFragmentOptions = { R.attr.appTheme, R.attr.environment, R.attr.fragmentMode, R.attr.fragmentStyle };
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 2;
        public static final int WalletFragmentOptions_fragmentStyle = 3;
        public static final int[] WalletFragmentStyle = { R.attr.buyButtonAppearance, R.attr.buyButtonHeight, R.attr.buyButtonText, R.attr.buyButtonWidth,
                R.attr.maskedWalletDetailsBackground, R.attr.maskedWalletDetailsButtonBackground, R.attr.maskedWalletDetailsButtonTextAppearance,
                R.attr.maskedWalletDetailsHeaderTextAppearance, R.attr.maskedWalletDetailsLogoImageType, R.attr.maskedWalletDetailsLogoTextColor,
                R.attr.maskedWalletDetailsTextAppearance };
        public static final int WalletFragmentStyle_buyButtonAppearance = 0;
        public static final int WalletFragmentStyle_buyButtonHeight = 1;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 3;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 4;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 10;
    }
}
