/*
 * Video screen built on the internal browser. It hides the toolbar and paints the status and
 * navigation bars black. When the fullscreen-video preference is on, it locks the screen to sensor
 * landscape, and that landscape state also switches the dark theme on.
 */
package o.o.joey.Activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import app.browser.InternalBrowserFragment;
import app.browser.WebFragment;

import app.prefs.LinkPrefs;

import org.apache.commons.lang3.StringUtils;

import app.core.DialogUtils;

public class VActivity extends InternalBrowserActivity {

	@Override
	public boolean isDarkThemeEnabled() {
		// && binds tighter than ||, so this is the inherited setting, or else both sensor
		// landscape and the fullscreen preference.
		return super.isDarkThemeEnabled() || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE &&
				LinkPrefs.getInstance().isFullscreenYoutube();
	}

	@Override
	protected InternalBrowserFragment createBrowserFragment() {
		// The content id with its extras is used unless StringUtils.isBlank(sourceId) holds. In that case the
		// fragment falls back to the url.
		return !StringUtils.isBlank(sourceId) ? WebFragment.newInstanceWithExtras(sourceId, title)
				: WebFragment.newInstance(this.webUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toolbar.setVisibility(View.GONE);
		this.applyStatusBarColor(Color.BLACK);
		applyNavigationBarColor(Color.BLACK);
		if (LinkPrefs.getInstance().isFullscreenYoutube()) DialogUtils.setOrientation(this,
				ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
}
