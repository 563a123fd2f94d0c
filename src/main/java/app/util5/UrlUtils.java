/*
 * Parses and rewrites URL strings. File names and extensions come from plain string splitting
 * after the query and fragment are dropped. Other methods collect span URLs, pick app labels and
 * turn partial input into absolute or reduced URIs. parseUrl adds a missing scheme or host, and
 * replaceHost and normalizeUrl build their new Uri from its result.
 */
package app.util5;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.URLSpan;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UrlUtils {
  /**
   * Drops everything from the first ? and #, takes the last slash segment and returns the text
   * before its first dot. For example, a/b/photo.tar.gz?x=1 gives photo. Errors give an empty
   * string.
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
   * Splits the URL, cleaned of query and fragment, on dots and returns the last piece; for
   * example, x.com/pic.jpg?s=1 gives jpg.
   */
  public static String getExtension(String url) {
    if (StringUtils.isEmpty(url)) {
      return "";
    }
    try {
      String[] baseAndQuery = url.split("\\?");
      url = baseAndQuery[0].split("#")[0];
      String[] parts = url.split("\\.");
      return parts[parts.length - 1];
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * String.split drops trailing empty segments, so dir/file/ gives file.
   */
  public static String getFileName(String url) {
    if (StringUtils.isEmpty(url)) {
      return "";
    }
    try {
      String[] baseAndQuery = url.split("\\?");
      url = baseAndQuery[0].split("#")[0];
      String[] parts = url.split("/");
      return parts[parts.length - 1];

    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * Collects the URL of each URLSpan across the whole text, in getSpans order; s must not be null.
   */
  public static List<String> getUrlsFromSpannable(Spannable s) {
    List<String> urls = new ArrayList<>();
    URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
    for (URLSpan span : spans) {
      urls.add(span.getURL());
    }
    return urls;
  }

  /**
   * Falls back to the package name when the loaded label is blank. A null info or context gives an
   * empty string.
   */
  public static CharSequence getAppLabel(ResolveInfo info, Context context) {
    if(info==null || context==null){
      return "";
    }
    CharSequence appName = info.loadLabel(context.getPackageManager());
    if (StringUtils.isBlank(appName)) {
      appName = info.activityInfo.packageName;
    }
    return appName;
  }




  /**
   * Strips every literal backslash and every uppercase %5C. Blank input, and input containing
   * neither, is returned unchanged.
   */
  public static String cleanUrl(String url) {
    if(StringUtils.isBlank(url)){
      return url;
    }
    if (!StringUtils.containsAny(url, "%5C", "\\")) {
      return url;
    }
    try {
      url = url.replaceAll("\\\\", "");
      url = url.replaceAll("%5C", "");
    } catch (Throwable e1) {
    }
    return url;
  }

  // Prefixes relative user, subreddit and comment paths with the reddit host.
  public static String toAbsoluteRedditUrl(String url) {
    if (StringUtils.isBlank(url)) {
      return url;
    }

    // The pattern must match the whole string, case-insensitively, so only host-less paths
    // starting with /u/, /user/, /r/ or /comments/ get the prefix.
    String regex = "(?i)/(u|user|r|comments)/.*";
    if (url.matches(regex)) {
      String prefix = "https://www.reddit.com";
      url = prefix + url;
    }
    return url;
  }

  public static Uri parseUrl(String url) {
    try {
      if (url.startsWith("//")) {
        String scheme = "http:";
        if (isKnownHost(url)) {
          scheme = "https:";
        }
        url = scheme + url;
      }
      if (url.startsWith("/")) {
        url = "https://www.reddit.com" + url;
      }
      if (!url.contains("://")) {
        String scheme = "http://";
        if (isKnownHost(url)) {
          scheme = "https://";
        }
        url = scheme + url;
      }
      return Uri.parse(url).normalizeScheme();
    } catch (Throwable e) {
      return null;
    }
  }


  /**
   * Keeps the scheme, path and query from parseUrl. The port, user info and fragment go with the
   * replaced authority. A parse failure gives null.
   */
  public static String replaceHost(String url, String newHost) {
    if(url==null || StringUtils.isBlank(newHost)){
      return url;
    }
    try {

      Uri uri = parseUrl(url);
      Uri.Builder uriBuilder = new Uri.Builder();

      uriBuilder.scheme(uri.getScheme()).authority(newHost).path(uri.getPath()).query(uri.getQuery());

      return uriBuilder.build().toString();
    } catch (Throwable e) {
      return null;
    }
  }



  /**
   * Keeps only the scheme, encoded authority and path, so a URL ending in ?q=1#top loses both
   * parts. A parse failure gives null.
   */
  public static String normalizeUrl(String url) {
    if(url==null){
      return url;
    }
    try {
      Uri uri = parseUrl(url);
      Uri.Builder uriBuilder = new Uri.Builder();
      uriBuilder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).path(uri.getPath());
      return uriBuilder.build().toString();
    } catch (Throwable e) {
      return null;
    }
  }


  private static boolean isKnownHost(String url) {
    return StringMatchUtils.equalsAny(url, "amazonaws.com", "streamable.com");
  }
}
