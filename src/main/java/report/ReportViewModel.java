/*
 * Drives a multi-step report flow as a state machine published through LiveData. setContribution
 * records the contribution and its subreddit name, then loads that subreddit's content rules in
 * the background; the result becomes the first step. selectOption receives the chosen option text
 * and attaches next, back and skip Runnables to the current step, which runNextAction,
 * runBackAction and runSkipAction then execute. Moving forward pushes the current step onto a
 * stack, going back pops it, and EmptyReportState marks the end of the flow.
 */
package report;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.actions.ContributionActions;
import app.link.LinkHandler;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

import api.ApiError;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Rules.ContentRules;
import net.dean.jraw.models.Rules.SiteRuleFlow;
import net.dean.jraw.models.Rules.SubredditRule;
import net.dean.jraw.models.Submission;

import o.o.joey.MyApplication;
import o.o.joey.R;

import app.lists.ListUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class ReportViewModel extends AndroidViewModel {
    /**
     * Publishes each step; state mirrors its latest value so actions can change the current step
     * in place before republishing it.
     */
    private MutableLiveData<ReportStep> stateLiveData = new MutableLiveData<>();
    ReportStep state;
    /**
     * Steps to return to; each forward move pushes the step being left.
     */
    private Stack<ReportStep> stateStack = new Stack<>();
    ContentRules rules;
    /**
     * Holds the contribution's subreddit name, taken in setContribution; it is what
     * breaksRulesMessage and the step builders receive.
     */
    String contributionId;
    PublicContribution contribution;
    RulesLoadTask rulesTask;


    public ReportViewModel(Application application) {
        super(application);
        setState(new InitialReportState());
    }

    /**
     * Uses LiveData.setValue, which must be called on the main thread.
     */
    private void setState(ReportStep state) {
        this.state = state;
        stateLiveData.setValue(this.state);
    }

    /**
     * Any earlier rules task is handed to UiHelper.cancelTask before the new one starts.
     */
    private void loadRules() {
        UiHelper.cancelTask(rulesTask);
        rulesTask = new RulesLoadTask();
        rulesTask.start();
    }

    /**
     * Lists the short names of rules that apply to this kind of contribution or to all kinds; for
     * a Comment, a rule that applies only to links is left out. The full list goes into
     * reportStep.rules, which makes selectOption treat the next choice as a rule to submit.
     */
    private ReportStep buildSubredditStep(ContentRules rules, String subreddit, Contribution contribution) {
        if (rules == null) {
            return new EmptyReportState();
        }
        ReportStep reportStep = new ReportStep();

        List<SubredditRule> subredditRules = rules.getSubredditRules();
        List<String> ruleNames = new ArrayList<>();

        SubredditRule.Kind kind = SubredditRule.Kind.all;
        if (contribution instanceof Submission) {
            kind = SubredditRule.Kind.link;
        } else if (contribution instanceof Comment) {
            kind = SubredditRule.Kind.comment;
        }

        if (ListUtils.isNotEmpty(subredditRules)) {
            for (SubredditRule rule : subredditRules) {
                if (rule.appliesTo(kind)
                        || rule.appliesTo(SubredditRule.Kind.all)) {
                    ruleNames.add(rule.getShortName());
                }
            }
        }

        reportStep.options = ruleNames;
        reportStep.title = AppUtils.getString2(R.string.report);
        reportStep.description = breaksRulesMessage(subreddit);
        reportStep.negativeLabel = AppUtils.getString2(R.string.cancel);
        reportStep.positiveLabel = AppUtils.getString2(R.string.report);
        reportStep.rules = subredditRules;

        // Going back from this step restores the step that was pushed when it was entered.
        reportStep.backAction = new Runnable() {
            @Override
            public void run() {
                popState();
            }
        };

        return reportStep;
    }

    /**
     * There are three outcomes. Sub-flows become options. A flow without sub-flows that passes isFileComplaint()
     * shows its header and body, and skip opens its link. Anything else ends the flow.
     */
    private ReportStep buildFlowStep(SiteRuleFlow flow) {
        if (flow == null) {
            return new EmptyReportState();
        }
        ReportStep reportStep = new ReportStep();
        List<String> flowStrings = new ArrayList<>();
        List<SiteRuleFlow> subFlows = flow.getNextStepReasons();

        if (ListUtils.isNotEmpty(subFlows)) {
            for (SiteRuleFlow subFlow : subFlows) {
                flowStrings.add(subFlow.getReasonTextToShow());
            }
            reportStep.description = flow.getNextStepHeader();
            reportStep.negativeLabel = AppUtils.getString2(R.string.cancel);
            reportStep.positiveLabel = AppUtils.getString2(R.string.next);
            reportStep.options = flowStrings;
        } else if (flow.isFileComplaint()) {
            reportStep.description = flow.getComplaintPageTitle();
            reportStep.body = flow.getComplaintPrompt();
            reportStep.negativeLabel = AppUtils.getString2(R.string.close);
            reportStep.skipLabel = flow.getComplaintButtonText();

            // Opens the complaint URL in the current activity and ends the flow; no report task is
            // started here.
            reportStep.skipAction = new Runnable() {
                @Override
                public void run() {
                    LinkHandler.openLink(MyApplication.getCurrentActivity(), flow.getComplaintUrl(), flow.getComplaintUrl(), null, true, null);
                    setState(new EmptyReportState());
                }
            };
        } else {
            return new EmptyReportState();
        }

        reportStep.title = AppUtils.getString2(R.string.report);
        reportStep.flow = flow;

        reportStep.backAction = new Runnable() {
            @Override
            public void run() {
                popState();
            }
        };

        return reportStep;
    }

    /**
     * Builds the first step. Options come in this order: the breaks-rules line, only if the
     * subreddit has rules and a name; each site flow's reason text; then the free-form entry if
     * the cache allows it. With 2 subreddit rules, 3 site flows and free-form allowed, that makes
     * 5 options.
     */
    private ReportStep buildFlowsStep(ContentRules rules, String subreddit) {
        if (rules == null) {
            return new EmptyReportState();
        }

        ReportStep reportStep = new ReportStep();

        List<SubredditRule> subredditRules = rules.getSubredditRules();
        List<SiteRuleFlow> ruleFlows = rules.getSiteRulesFlow();

        List<String> flowStrings = new ArrayList<>();

        if (ListUtils.isNotEmpty(subredditRules)) {
            if (!StringUtils.isEmpty(subreddit)) {
                flowStrings.add(breaksRulesMessage(subreddit));
            }
        }
        if (ListUtils.isNotEmpty(ruleFlows)) {
            for (SiteRuleFlow ruleFlow : ruleFlows) {
                flowStrings.add(ruleFlow.getReasonTextToShow());
            }
            // Stored so selectOption can map a chosen reason text back to its flow.
            reportStep.flows = ruleFlows;
        }
        if (BooleanUtils.isTrue(ReportUtils.getFreeFormReportCached(subreddit))) {
            flowStrings.add(AppUtils.getString2(R.string.free_form_report));
        }
        reportStep.options = flowStrings;

        reportStep.title = AppUtils.getString2(R.string.report);
        reportStep.negativeLabel = AppUtils.getString2(R.string.cancel);
        reportStep.positiveLabel = AppUtils.getString2(R.string.next);
        reportStep.backAction = new Runnable() {
            @Override
            public void run() {
                popState();
            }
        };

        return reportStep;
    }

    /**
     * The formatted text is both the option label and the key that selectOption compares against,
     * so both must be built from the same subreddit.
     */
    private static String breaksRulesMessage(String subreddit) {
        return AppUtils.getFormattedString(R.string.report_breaks_sub_rules, subreddit);
    }

    /**
     * An empty stack ends the flow; otherwise the previous step object comes back as it was left,
     * with its selected option and actions.
     */
    private void popState() {
        if (stateStack.isEmpty()) {
            setState(new EmptyReportState());
        } else {
            setState(stateStack.pop());
        }
    }

    /**
     * Starts the report for the stored contribution with the given reason and at once publishes
     * EmptyReportState.
     */
    private void submitReport(String reason) {

        new ContributionActions.ReportContributionTask(contribution, reason).start();

        setState(new EmptyReportState());
    }


    public LiveData<ReportStep> getState() {
        return stateLiveData;
    }

    /**
     * Checks in a fixed order: the breaks-rules label, the free-form label, then the current
     * step's subreddit rules if it has any, otherwise its flows. The resulting next action, a back
     * action that pops, a cleared skip action and a Next or Submit label are written onto the
     * current step, which is then republished.
     */
    public void selectOption(final String text) {
        state.selectedOption = text;
        // Stays null when nothing matches, and runNextAction then does nothing.
        Runnable nextAction = null;
        String nextLabel = AppUtils.getString2(R.string.next);
        Runnable backAction = new Runnable() {
            @Override
            public void run() {
                popState();
            }
        };

        if (StringUtils.equals(text, breaksRulesMessage(contributionId))) {
            nextLabel = AppUtils.getString2(R.string.next);
            nextAction = new Runnable() {
                @Override
                public void run() {
                    stateStack.push(state);
                    state = buildSubredditStep(rules, contributionId, contribution);
                    setState(state);
                }
            };
        } else if (StringUtils.equals(text, AppUtils.getString2(R.string.free_form_report))) {
            nextLabel = AppUtils.getString2(R.string.next);
            nextAction = new Runnable() {
                @Override
                public void run() {
                    // Ends the flow first, then opens the free-text dialog in the current
                    // activity.
                    setState(new EmptyReportState());
                    ReportUtils.reportContribution(MyApplication.getCurrentActivity(), contribution);
                }
            };
        } else if (ListUtils.isNotEmpty(state.rules)) {
            nextLabel = AppUtils.getString2(R.string.submit_literal);
            // The loop has no break, so if two rules share a short name, the last one's violation
            // reason is submitted.
            for (final SubredditRule rule : state.rules) {
                if (StringUtils.equals(rule.getShortName(), text)) {
                    nextAction = new Runnable() {
                        @Override
                        public void run() {
                            submitReport(rule.getViolationReason());
                        }
                    };
                }
            }
        } else {
            // On the first step the choices are the top-level flows; on a flow step they are that
            // flow's sub-flows.
            List<SiteRuleFlow> flowsToCheck = null;
            if (ListUtils.isNotEmpty(state.flows)) {
                flowsToCheck = state.flows;
            } else if (state.flow != null &&
                    ListUtils.isNotEmpty(state.flow.getNextStepReasons())) {
                flowsToCheck = state.flow.getNextStepReasons();
            }

            if (flowsToCheck != null) {
                for (final SiteRuleFlow flow : flowsToCheck) {
                    if (StringUtils.equals(flow.getReasonTextToShow(), text)) {
                        // A flow that takes notes or has sub-flows opens its own step behind Next;
                        // any other flow gets Submit.
                        if (flow.canWriteNotes() || ListUtils.isNotEmpty(flow.getNextStepReasons())) {
                            nextLabel = AppUtils.getString2(R.string.next);
                            nextAction = new Runnable() {
                                @Override
                                public void run() {
                                    stateStack.push(state);
                                    state = buildFlowStep(flow);
                                    setState(state);
                                }
                            };
                        } else {
                            nextLabel = AppUtils.getString2(R.string.submit_literal);
                            nextAction = new Runnable() {
                                @Override
                                public void run() {
                                    // isFileComplaint() is checked only when submit is pressed. When it is true,
                                    // a flow step is pushed instead of sending the report.
                                    if (flow.isFileComplaint()) {
                                        stateStack.push(state);
                                        state = buildFlowStep(flow);
                                        setState(state);
                                    } else {
                                        submitReport(flow.getReasonText());
                                    }
                                }
                            };
                        }
                    }
                }
            }
        }
        // Written even when nothing matched, which clears any earlier next action and resets the
        // label to Next.
        state.nextAction = nextAction;
        state.backAction = backAction;
        state.skipAction = null;
        state.positiveLabel = nextLabel;
        setState(state);

    }

    /**
     * Each run method reads the action from the current step when called and ignores a missing
     * one.
     */
    public void runNextAction() {
        if (state != null) {
            Runnable nextAction = state.nextAction;
            if (nextAction != null) {
                nextAction.run();
            }
        }
    }

    public void runBackAction() {
        if (state != null) {
            Runnable backAction = state.backAction;
            if (backAction != null) {
                backAction.run();
            }
        }
    }

    public void runSkipAction() {
        if (state != null) {
            Runnable skipAction = state.skipAction;
            if (skipAction != null) {
                skipAction.run();
            }
        }
    }

    /**
     * Fetches the rules in the background and keeps any failure in errorType instead of throwing,
     * so onPostExecute can choose between the error path and building the first step.
     */
    private class RulesLoadTask extends RetryableAsyncTask<Void, Void> {
        private ContentRules loadedRules;


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads the stored contribution, which setContribution sets before it starts the
                // task.
                loadedRules = redditClient.getRules(contribution.getSubredditName());
            } catch (Throwable t) {
                errorType = ErrorClassifier.classify(t);
            }
            return null;
        }


        @Override
        protected void onError(ApiError results, ErrorClassifier.ErrorType errorType) {
            if (errorType != null) {
                UiHelper.showShortToast(errorType.toString(), 3);
            }
            // Any failure ends the flow, after the toast when an error type is known.
            setState(new EmptyReportState());
        }


        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            // rules is replaced only on success, and the first step is built from contributionId,
            // which holds the subreddit name.
            rules = loadedRules;
            ReportStep step = buildFlowsStep(rules, contributionId);
            setState(step);
        }
    }

    /**
     * A null contribution ends the flow at once without loading rules. A Comment or Submission
     * puts its subreddit name into contributionId; other types leave it unchanged.
     */
    public void setContribution(PublicContribution contribution) {
        if (contribution == null) {
            setState(new EmptyReportState());
        } else {
            this.contribution = contribution;
            if (contribution instanceof Comment) {
                contributionId = ((Comment) contribution).getSubredditName();
            } else if (contribution instanceof Submission) {
                contributionId = ((Submission) contribution).getSubredditName();
            }
            loadRules();
        }
    }
}
