package app.util;

public class UrlUtils {

  public static String toHttps(String url) {
    if (url == null || url.trim().isEmpty())
      return url;
    if (url.trim().startsWith("http://")) {
      url = url.replaceFirst("http://", "https://");
    }
    return url;
  }
  
  /**
   * Builds keys such as "42_1".
   */
  public static String join(String id, String type) {
    return id + "_" + type;
  }
}
