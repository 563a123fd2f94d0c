/*
 * Decides whether BadWordFilter may rebuild its lists, from RemoteConfig values, the signed-in
 * username, the first install time and the app's version code. The username and install-time
 * results are cached in two nullable Booleans. The cache is cleared when the account changes or a
 * remote config fetch succeeds, so the next isGateOpen call recomputes them. refreshGate records
 * its outcome in a static flag that, once true, stays true.
 */
package app.censor;

import app.accounts.AccountManager2;
import app.util5.RemoteConfig;
import app.util5.UiHelper;

import o.o.joey.MyApplication;

import org.apache.commons.lang3.StringUtils;

public class ThresholdGate implements AccountManager2.AccountListener, RemoteConfig.RemoteConfigListener {
	private  static boolean flagged = false;
	private static ThresholdGate instance = new ThresholdGate();
	/**
	 * A null value means not yet computed; clearCache resets both values to null.
	 */
	private Boolean cachedTimeOk = null;
	private Boolean cachedLanguageOk = null;

	public static ThresholdGate getInstance() {
		return instance;
	}

	public static boolean isFlagged() {
		return flagged;
	}

	private ThresholdGate() {
		AccountManager2.getInstance().addListener(this);
		RemoteConfig.getInstance().addListener(this);
	}


	/**
	 * Passes when the version code is at least getVcawtanp, or when that value is zero or less.
	 */
	private boolean isAboveThreshold() {
		long target = RemoteConfig.getInstance().getVcawtanp();

		//Always return true if not specified.
		if (target <= 0) {
			return true;
		}

		long versionCode = UiHelper.getPackageVersionCode(MyApplication.getInstance());

		return versionCode >= target;
	}



	private void clearCache() {
		cachedLanguageOk = null;
		cachedTimeOk = null;
	}

	@Override
	public void onAccountChanged(boolean newUser) {
		clearCache();
	}

	@Override
	public void onAccountsUpdated() {
		clearCache();
	}

	@Override
	public void onSuccess() {
		clearCache();
	}

	@Override
	public void onFailure() {

	}


	public boolean isGateOpen() {
		if (!RemoteConfig.getInstance().isInpie2()) {
			return false;
		}


		// The gate opens when either check passes: the username equals getTua ignoring case, or
		// the time check holds. The time check passes when the install time is after getNpieatit,
		// or when the install time is unknown (zero or less). A version below the threshold fails
		// it regardless.
		if (cachedLanguageOk == null) {
			cachedLanguageOk = StringUtils.equalsIgnoreCase(AccountManager2.getInstance().getUsername(), RemoteConfig.getInstance().getTua());
		}

		if (cachedTimeOk == null) {
			long installTime = UiHelper.getFirstInstallTime(MyApplication.getInstance());
			if (installTime > 0) {
				cachedTimeOk = installTime > RemoteConfig.getInstance().getNpieatit();
			} else {
				cachedTimeOk = true;
			}

			if (!isAboveThreshold()) {
				cachedTimeOk = false;
			}
		}


		return cachedLanguageOk || cachedTimeOk;
	}



	private static void setFlagged(boolean flag) {
		flagged = flagged || flag;
	}

	/**
	 * A logged-in user whose name fails the getTua check counts as reached, even when the
	 * install-time check opened the gate.
	 */
	public boolean isThresholdReached() {
		if (! isGateOpen()) {
			return true;
		}

		if (AccountManager2.getInstance().isLoggedIn()) {
			if (cachedLanguageOk != null && !cachedLanguageOk) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true only when the gate is open and the threshold is not reached. Only that case
	 * sets the sticky flag; setFlagged(false) never clears it.
	 */
	public boolean refreshGate() {
		if (! isGateOpen()) {
			setFlagged(false);
			return false;
		}

		boolean reached = isThresholdReached();

		if (reached) {
			setFlagged(false);
		} else {
			setFlagged(true);
		}

		return !reached;
	}

}
