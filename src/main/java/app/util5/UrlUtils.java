package app.util5;

import org.apache.commons.lang3.StringUtils;

public class UrlUtils {
  /**
   * Drops the query, then the fragment, then keeps the last path segment up to its first dot.
   * Example: "a/archive.tar.gz?x=1" gives "archive". Any exception gives "".
   */
  public static String getFileBaseName(String url) {
    if (StringUtils.isEmpty(url)) {
      return "";
    }
    try {
      String[] baseAndQuery = url.split("\\?");
      url = baseAndQuery[0].split("#")[0];
      String[] parts = url.split("/");
      String name = parts[parts.length - 1];
      String[] base_ext = name.split("\\.");
      return base_ext[0];
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * Text after the last dot once the query and fragment are removed: "a/b.tar.gz#top" gives "gz".
   */
  public static String getExtension(String url) {
    if (StringUtils.isEmpty(url)) {
      return "";
    }
    try {
      String[] baseAndQuery = url.split("\\?");
      url = baseAndQuery[0].split("#")[0];
      String urlWithoutQuery = url;
      String[] parts = urlWithoutQuery.split("\\.");
      String extension = parts[parts.length - 1];
      return extension;
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * Last path segment without query or fragment. split drops trailing empty strings, so "a/b/"
   * gives "b".
   */
  public static String getFileName(String url) {
    if (StringUtils.isEmpty(url)) {
      return "";
    }
    try {
      String[] baseAndQuery = url.split("\\?");
      url = baseAndQuery[0].split("#")[0];
      String[] parts = url.split("/");
      String name = parts[parts.length - 1];
      return name;

    } catch (Exception ex) {
      return "";
    }
  }
}
