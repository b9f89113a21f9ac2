package exchange.honeymoney.berizakaz;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131099678;

    public static int ic_launcher_foreground = 2131099679;

    public static int ic_notification = 2131099680;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131361792;

    public static int ic_launcher_round = 2131361793;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131492865;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131492875;

    public static int gcm_defaultSenderId = 2131492898;

    public static int google_api_key = 2131492899;

    public static int google_app_id = 2131492900;

    public static int google_crash_reporting_api_key = 2131492901;

    public static int google_storage_bucket = 2131492902;

    public static int project_id = 2131492964;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_BeriZakaz = 2131558417;

    private style() {
    }
  }

  public static final class xml {
    public static int file_paths = 2131689472;

    public static int network_security_config = 2131689474;

    private xml() {
    }
  }
}
