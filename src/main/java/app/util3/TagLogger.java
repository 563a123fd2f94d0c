/*
 * Checks the level before passing formatted messages to Logging.log. Every level method calls the
 * same log method, so the level only decides whether a message is written. The constructor passes
 * its tag to the static Logging.setTag.
 */
package app.util3;

public class TagLogger {
  private String tag;

  public TagLogger(String tag) {
    this.tag = tag;
    Logging.setTag(tag);
  }

  public void verbose(String fmt, Object... args) {
    if (Logging.isVerboseEnabled()) {
      Logging.log(fmt, args);
    }
  }

  public void debug(String fmt, Object... args) {
    if (Logging.isDebugEnabled()) {
      Logging.log(fmt, args);
    }
  }

  public void info(String fmt, Object... args) {
    if (Logging.isInfoEnabled()) {
      Logging.log(fmt, args);
    }
  }

  public void warn(String fmt, Object... args) {
    if (Logging.isWarnEnabled()) {
      Logging.log(fmt, args);
    }
  }

  public void error(String fmt, Object... args) {
    if (Logging.isErrorEnabled()) {
      Logging.log(fmt, args);
    }
  }
}
