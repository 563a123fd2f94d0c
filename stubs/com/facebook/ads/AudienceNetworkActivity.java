// Stand-in for the Audience Network SDK's AudienceNetworkActivity.
package com.facebook.ads;

import android.app.Activity;

/**
 * The activity that shows its full-screen ads; none is ever started here.
 */
public class AudienceNetworkActivity extends Activity {
}
