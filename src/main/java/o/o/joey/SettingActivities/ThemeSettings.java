/*
 * Settings activity that adds nothing to SlidingBaseActivity and inherits all its behaviour.
 */
package o.o.joey.SettingActivities;

import o.o.joey.Activities.SlidingBaseActivity;

public class ThemeSettings extends SlidingBaseActivity {
}
