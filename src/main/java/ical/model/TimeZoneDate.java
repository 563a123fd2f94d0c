package ical.model;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import ical.util.Hints;
import ical.util.TimeUtils;

/**
 * Subclass of Date that has a timezone property.
 */
public abstract class TimeZoneDate extends Date {

  private static final long serialVersionUID = -4290728005713946811L;

  private DateFormat format;

  private int offset;

  /**
   * Creates a date for the given time.
   * @param time a long that represents the number of milliseconds that have
   * ellapsed since January 1, 1970 00:00:00.000 GMT for this date
   * @param precision the pattern of the date format
   * @param offset the precision the time is rounded to
   * @param timezone the time zone of the date
   */
  public TimeZoneDate(final long time, final String precision, final int offset,
                      final TimeZone timezone) {
    // The time is rounded to the precision in the given zone before it is stored, so a date never
    // holds finer detail than its format can show.
    super(TimeUtils.round(time, offset, timezone));
    format = DateFormats.getFormat(precision);
    format.setTimeZone(timezone);
    format.setLenient(Hints.isEnabled("ical4j.parsing.relaxed"));
    this.offset = offset;
  }

  /**
   * Creates a date for the current time.
   * @param precision the pattern of the date format
   * @param offset the precision the time is rounded to
   * @param timezone the time zone of the date
   */
  public TimeZoneDate(final String precision, final int offset, final TimeZone timezone) {
    this(TimeUtils.now(), precision, offset, timezone);
  }

  /**
   * @return Returns the format.
   */
  protected final DateFormat getFormat() {
    return format;
  }

  @Override
  public void setTime(long time) {
    // Until the constructor assigns the format, the time is stored as given. After that it is
    // rounded in the format's zone, the same way as in the constructor.
    if (format != null) {
      super.setTime(TimeUtils.round(time, offset, format.getTimeZone()));
    } else {
      super.setTime(time);
    }
  }

  private DateFormat utcFormat;

  @Override
  public String toString() {
    String ret;
    TimeZone tz = format.getTimeZone();

    // A CalendarTimeZone is applied by the format itself. Other zones are rendered through a GMT
    // copy with the offset added by hand.
    if (tz instanceof CalendarTimeZone) {
      ret = format.format(this);
    } else {
      if (utcFormat == null) {
        // The clone is made once and cached. It keeps the pattern but renders in GMT.
        utcFormat = (DateFormat) format.clone();
        utcFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
      }

      // if this date and the millisecond before it are in daylight time,
      // the DST savings are added to the raw offset
      boolean inDayLightSavings = tz.inDaylightTime(this);
      // DST savings are added only when this instant and the millisecond before it are both in
      // daylight time.
      boolean isStartDateInDST = tz.inDaylightTime(new Date(getTime() - 1));
      int dst = 0;
      if (inDayLightSavings && isStartDateInDST) {
        dst = tz.getDSTSavings();
      }

      // For example, a raw offset of +1h with 1h DST savings turns 12:00 GMT in summer into
      // "14:00".
      ret = utcFormat.format(new Date(getTime() + tz.getRawOffset() + dst));
    }

    return ret;
  }
}
