package com.valtavo;

public final class R {
  private R() {}

  public static final class string {
    public static int app_name = 2131820575;
    public static int close = 2131820622;
    public static int connected = 2131820643;
    public static int connection_in_progress = 2131820644;
    public static int disconnected = 2131820652;
    public static int disconnection_in_progress = 2131820653;
    public static int ready = 2131820801;
    public static int restart = 2131820802;
    public static int stop = 2131820822;
    public static int stop_service = 2131820823;
    public static int undefined = 2131820828;
    public static int vpn_auth_error = 2131820836;
    public static int vpn_connection_error = 2131820837;
    public static int vpn_restarting = 2131820838;

    private string() {}
  }
}
