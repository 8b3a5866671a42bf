package com.talnevik;

public final class R {
  private R() {}

  public static final class color {
    public static int bootsplash_background = 2131099693;
    public static int ic_launcher_background = 2131099825;
    public static int icon = 2131099826;

    private color() {}
  }

  public static final class drawable {
    public static int __node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131230768;
    public static int __node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131230769;
    public static int __node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131230770;
    public static int __node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131230771;
    public static int __node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131230772;
    public static int __shared_src_assets_png_bagwithrox = 2131230778;
    public static int __shared_src_assets_png_blueflag = 2131230779;
    public static int __shared_src_assets_png_cardpattern = 2131230780;
    public static int __shared_src_assets_png_case = 2131230781;
    public static int __shared_src_assets_png_coffee = 2131230782;
    public static int __shared_src_assets_png_coinaccent = 2131230783;
    public static int __shared_src_assets_png_coins = 2131230784;
    public static int __shared_src_assets_png_fit = 2131230785;
    public static int __shared_src_assets_png_flagflashed = 2131230786;
    public static int __shared_src_assets_png_flashedclock = 2131230787;
    public static int __shared_src_assets_png_gears = 2131230788;
    public static int __shared_src_assets_png_invite = 2131230789;
    public static int __shared_src_assets_png_locktech = 2131230790;
    public static int __shared_src_assets_png_logo = 2131230791;
    public static int __shared_src_assets_png_loudspeaker = 2131230792;
    public static int __shared_src_assets_png_med = 2131230793;
    public static int __shared_src_assets_png_ncwallet = 2131230794;
    public static int __shared_src_assets_png_ncwalletcup = 2131230795;
    public static int __shared_src_assets_png_ncwalletfigures = 2131230796;
    public static int __shared_src_assets_png_orangeflag = 2131230797;
    public static int __shared_src_assets_png_pinkflag = 2131230798;
    public static int __shared_src_assets_png_promo28 = 2131230799;
    public static int __shared_src_assets_png_quarterwaveorange = 2131230800;
    public static int __shared_src_assets_png_quarterwavewhite = 2131230801;
    public static int __shared_src_assets_png_rflashes = 2131230802;
    public static int __shared_src_assets_png_robox = 2131230803;
    public static int __shared_src_assets_png_roboxdrawable = 2131230804;
    public static int __shared_src_assets_png_shieldkeys = 2131230805;
    public static int __shared_src_assets_png_starskey = 2131230806;
    public static int __shared_src_assets_png_techkey = 2131230807;
    public static int __shared_src_assets_png_vpn = 2131230808;
    public static int __shared_src_assets_png_wavepattern = 2131230809;
    public static int bootsplash_logo = 2131230939;
    public static int ic_launcher_foreground = 2131230991;
    public static int ic_small_icon = 2131231001;
    public static int rn_edit_text_material = 2131231080;
    public static int src_assets_bootsplash_logo = 2131231082;
    public static int src_assets_png_defaulticon = 2131231083;
    public static int src_assets_png_map = 2131231084;
    public static int src_assets_png_onboarding1 = 2131231085;
    public static int src_assets_png_onboarding2 = 2131231086;
    public static int src_assets_png_onboarding3 = 2131231087;
    public static int src_assets_png_talnevik = 2131231088;

    private drawable() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 2131361860;

    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_round = 2131623937;

    private mipmap() {}
  }

  public static final class raw {
    public static int __shared_src_assets_fonts_interblack = 2131755008;
    public static int __shared_src_assets_fonts_interbold = 2131755009;
    public static int __shared_src_assets_fonts_interextrabold = 2131755010;
    public static int __shared_src_assets_fonts_interextralight = 2131755011;
    public static int __shared_src_assets_fonts_interlight = 2131755012;
    public static int __shared_src_assets_fonts_intermedium = 2131755013;
    public static int __shared_src_assets_fonts_interregular = 2131755014;
    public static int __shared_src_assets_fonts_intersemibold = 2131755015;
    public static int __shared_src_assets_fonts_interthin = 2131755016;
    public static int __shared_src_assets_fonts_robotomonobold = 2131755017;
    public static int __shared_src_assets_fonts_robotomonoextralight = 2131755018;
    public static int __shared_src_assets_fonts_robotomonoitalic = 2131755019;
    public static int __shared_src_assets_fonts_robotomonolight = 2131755020;
    public static int __shared_src_assets_fonts_robotomonomedium = 2131755021;
    public static int __shared_src_assets_fonts_robotomonoregular = 2131755022;
    public static int __shared_src_assets_fonts_robotomonosemibold = 2131755023;
    public static int __shared_src_assets_fonts_robotomonothin = 2131755024;
    public static int keep = 2131755028;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131820575;
    public static int default_web_client_id = 2131820647;
    public static int gcm_defaultSenderId = 2131820675;
    public static int google_api_key = 2131820679;
    public static int google_app_id = 2131820680;
    public static int google_crash_reporting_api_key = 2131820681;
    public static int google_storage_bucket = 2131820682;
    public static int project_id = 2131820799;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131886093;
    public static int BootTheme = 2131886379;

    private style() {}
  }
}
