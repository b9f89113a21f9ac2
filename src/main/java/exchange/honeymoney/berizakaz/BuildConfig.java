package exchange.honeymoney.berizakaz;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.example.messenger";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 88;

  public static final String VERSION_NAME = "4.6.4";

  public static final String COURIER_API_URL = System.getProperty("berizakaz.courierApiUrl", "https://api.chatservice.example");

  public static final String LIVEKIT_MEET_URL = System.getProperty("berizakaz.livekitMeetUrl", "https://meet.chatservice.example");

  public static final String MATRIX_HOMESERVER_URL = System.getProperty("berizakaz.matrixHomeserverUrl", "https://matrix.chatservice.example");
}
