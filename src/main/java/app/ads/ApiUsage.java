/*
 * Keeps process-wide ad SDK flags in static fields and logs which API family is in use when
 * metrics allow it; readiness flags are read and written under the class lock so threads see each
 * other's updates.
 */
package app.ads;

import com.amazon.device.ads.DTBMetricsConfiguration;
import logging.Logger;
import logtypes.LogCategory;
import eventlogtypes.LogLevel;

public class ApiUsage {

	/**
	 * Selects the logged usage message; starting false, it makes the DTB message the default.
	 */
	private static boolean usingAps = false;
	private static boolean dtbReady = false;
	private static boolean apsReady = false;

	public static void logApiUsage() {
		if (!DTBMetricsConfiguration.getInstance().isTypeEnabled("log_api_type_usage")) {
			return;
		}

		if (usingAps) {
			Logger.log(LogLevel.FATAL, LogCategory.LOG, "API Usage : Using APS API");
		} else {
			Logger.log(LogLevel.FATAL, LogCategory.LOG, "API Usage : Using DTB API");
		}
	}

	public static boolean isApsReady() {
		synchronized (ApiUsage.class) {
			return apsReady;
		}
	}

	public static boolean isDtbReady() {
		synchronized (ApiUsage.class) {
			return dtbReady;
		}
	}

	public static void setDtbReady(boolean dtbReady) {
		synchronized (ApiUsage.class) {
			ApiUsage.dtbReady = dtbReady;
		}
	}
}
