/*
 * Holds library-wide constants: a debug switch, a developer account hash and name, and two
 * endpoints. LINK_NEW_API is the JSON source fetched by every DownloadData task.
 */
package gioi.developer.mylib;

public class Config {
	// Cấu hình của thư viện
	public static final boolean DEBUG_MODE = false;

	// Mã id userhash của tài khoản mobilecore
	public static final String MOBILE_CORE_DEVELOPER_HASH_DANGVANGIOINEW = "YOUR_MOBILECORE_DEVELOPER_HASH";
	/**
	 * Not final, so other code can reassign it; it starts equal to the constant above.
	 */
	public static String keyMobilecore = MOBILE_CORE_DEVELOPER_HASH_DANGVANGIOINEW;

	// Tên tài khoản GooglePlay Developer
	public static final String DEVELOPER = "Example+Developer";

	// Link API
	public static final String LINK_NEW_API = "https://moreapps.example/Android/more_app.php";

	// Link check updateVersion
	public static final String LINK_CHECK_UPDATE_VERSION = "https://moreapps.example/Android/check_update.php";

}
