/*
 * Static screen whose five rows each open a destination on click. Two web pages open through
 * LinkOpener.openUrl, the terms and privacy pages through LinkHandler.openLink, and the license
 * list as a separate activity. findViews must run before setupClickListeners, which dereferences
 * every view field.
 */
package o.o.joey.SettingActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.link.LinkHandler;
import app.link.LinkOpener;

import app.ui3.ClickListener;

import app.util5.AppUtils;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

public class AboutSettings extends SlidingBaseActivity {

    View contactButton;
    View licenseButton;
    View helpButton;
    View tosButton;
    View privacyPolicyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.about_settings_activity);
        setupToolbar(R.string.setting_about_title, R.id.toolbar, true, true);

        findViews();

        setupClickListeners();

    }

    private void setupClickListeners() {
        helpButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The help and contact rows use LinkOpener. The two legal rows below go through
                // LinkHandler instead, with extra null arguments and a true flag.
                LinkOpener.openUrl(AboutSettings.this, "https://www.reddit.com/r/ExampleAppHelp");
            }
        });

        licenseButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Explicit intent to LicenseActivity; no extras are passed.
                Intent licenseIntent = new Intent(AboutSettings.this, LicenseActivity.class);
                AboutSettings.this.startActivity(licenseIntent);
            }
        });

        contactButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                LinkOpener.openUrl(AboutSettings.this, "https://www.reddit.com/user/example_developer");

            }
        });

        tosButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                LinkHandler.openLink(AboutSettings.this, "https://terms.example/tos", null, null, true, null);
            }
        });

        privacyPolicyButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The privacy page address comes from a string resource, unlike the hardcoded
                // addresses in the other rows.
                LinkHandler.openLink(AboutSettings.this, AppUtils.getString2(R.string.privay_policy_link), null, null, true, null);
            }
        });
    }

    private void findViews() {
        helpButton = findViewById(R.id.help_clickable);
        licenseButton = findViewById(R.id.license_clickable);
        contactButton = findViewById(R.id.contact_clickable);
        tosButton = findViewById(R.id.tos_clickable);
        privacyPolicyButton = findViewById(R.id.privacy_policy_clickable);
    }
}
