/*
 * Inserts a tutorial message row at the task's position, built from the pair's first value and its
 * second value rendered with Html.fromHtml, falling back to a default string resource when the
 * second value is blank.
 */
package app.comments2;

import android.text.Html;

import org.apache.commons.lang3.StringUtils;
import app.util5.AppUtils;

import o.o.joey.R;
import o.o.joey.Tutorial.TutorialContributionWrapper;

class AdBlockInlineMessage implements Runnable {
    final AdBlockInlineTask task;

    AdBlockInlineMessage(AdBlockInlineTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String secondary = task.pair.second;
        if(StringUtils.isBlank(secondary)){
            secondary = AppUtils.getString2(R.string.default_adblock_msg_inline);
        }
        task.adapter.dataSource.addItem(task.position,
                new TutorialContributionWrapper(TutorialContributionWrapper.Type.vanilla_message, "AB_TUTORIAL_INLINE", task.pair.first, Html.fromHtml(secondary), null, null, null, null, null, null));
    }
}
