/*
 * Inserts a message row at the position carried by an AdBlockRefreshRunnable, using the pair's
 * first value and, rendered from HTML, its second value.
 */
package app.feed;

import android.text.Html;

import app.core.DialogUtils2;
import org.apache.commons.lang3.StringUtils;
import o.o.joey.R;
import o.o.joey.Tutorial.TutorialContributionWrapper;

class AdBlockInlineRunnable implements Runnable {
    final AdBlockRefreshRunnable refresh;

    AdBlockInlineRunnable(AdBlockRefreshRunnable refresh) {
        this.refresh = refresh;
    }

    @Override
    public void run() {
        String htmlMessage = (String) refresh.pair.second;

        // A null or empty second value falls back to the default inline string resource, so the
        // inserted row always has a body.
        if(StringUtils.isEmpty(htmlMessage)) {
            htmlMessage = DialogUtils2.getString(R.string.default_adblock_msg_inline);
        }

        refresh.adapter.contributions.addItem(refresh.position,
                new TutorialContributionWrapper(TutorialContributionWrapper.Type.vanilla_message,
                        "AB_TUTORIAL_INLINE",
                        (String) refresh.pair.first, Html.fromHtml(htmlMessage), null, null, null, null, null, null));
    }
}
