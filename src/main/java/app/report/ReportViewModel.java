/*
 * Drives a multi-page report dialog for a comment or submission and exposes the current page as
 * LiveData for a view to render. setContribution stores the item and its full name, then starts
 * RulesFetchTask. That task loads the content rules and replaces the intro page with a root page
 * offering a rule-break option, the site rule flows and, when cached as allowed, a free-form
 * option. Each onOptionSelected call fills the current page's button actions for the chosen
 * option, and onPositive, onNegative and onNeutral run them. Moving forward pushes the current
 * page on pageStack and going back pops it; an empty stack or a sent report ends on a ClosedPage.
 */
package app.report;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Rules.ContentRules;
import net.dean.jraw.models.Rules.SiteRuleFlow;
import net.dean.jraw.models.Rules.SubredditRule;
import net.dean.jraw.models.Submission;

import api.ApiError;

import app.link.LinkHandler;

import o.o.joey.MyApplication;
import o.o.joey.R;

import app.core.CollectionUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.actions.ContributionActions;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.core.RetryableAsyncTask;

public class ReportViewModel extends AndroidViewModel {
    private MutableLiveData<ReportPage> pageLiveData = new MutableLiveData<>();
    /**
     * Holds pages left by a forward step; the root page is never pushed, so going back from it
     * finds the stack empty and closes.
     */
    private Stack<ReportPage> pageStack = new Stack<>();
    PublicContribution contribution;
    String contributionId;
    ContentRules rules;
    /**
     * Normally equals the last page passed to setPage; the forward runnables assign it directly
     * and then call showPageOf with the same page.
     */
    ReportPage currentPage;
    RulesFetchTask rulesFetchTask;

    public ReportViewModel(Application application) {
        super(application);
        // An intro page is set at once so observers have something to show while rules load.
        setPage(new IntroPage());
    }

    private void setPage(ReportPage reportPage) {
        currentPage = reportPage;
        pageLiveData.m(reportPage);
    }

    private void fetchRules() {
        // Any earlier fetch is handed to cancelTask before the field is replaced, so the view
        // model keeps a reference only to the newest task.
        DialogUtils.cancelTask(rulesFetchTask);
        rulesFetchTask = new RulesFetchTask();
        rulesFetchTask.start();
    }

    private class RulesFetchTask extends RetryableAsyncTask<Void, Void> {
        private ContentRules fetchedRules;

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // With a null errorType no toast is shown, but the dialog closes either way.
            if (errorType != null)
                DialogUtils.showToast(errorType.toString(), 3);
            setPage(new ClosedPage());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // client and errorType come from RetryableAsyncTask; any throwable is classified
                // rather than thrown, so onPostExecute can route it to onError.
                fetchedRules = client.getRules(contributionId);
            } catch (Throwable e) {
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            // Kept on the view model because later pages built from onOptionSelected read it.
            rules = fetchedRules;
            ReportPage rootPage = buildRootPage(rules, contributionId);
            setPage(rootPage);
        }
    }

    private ReportPage buildRulesPage(ContentRules rules, String contributionId, Contribution contribution) {
        if (rules == null)
            return new ClosedPage();
        ReportPage reportPage = new ReportPage();
        List<SubredditRule> siteRules = rules.getSubredditRules();
        List<String> options = new ArrayList<>();
        // Rules are filtered by the item's kind, links for a Submission and comments for a
        // Comment; any other contribution is matched against Kind.all alone.
        SubredditRule.Kind check = SubredditRule.Kind.all;
        if (contribution instanceof Submission)
            check = SubredditRule.Kind.link;
        else if (contribution instanceof Comment)
            check = SubredditRule.Kind.comment;
        if (CollectionUtils.isNotEmpty(siteRules)) {
            for (SubredditRule rule : siteRules) {
                if (rule.appliesTo(check) || rule.appliesTo(SubredditRule.Kind.all))
                    options.add(rule.getShortName());
            }
        }
        reportPage.options = options;
        reportPage.title = DialogUtils2.getString(R.string.report);
        reportPage.message = ruleBreakMessage(contributionId);
        reportPage.negativeText = DialogUtils2.getString(R.string.cancel);
        reportPage.positiveText = DialogUtils2.getString(R.string.report);

        // Keeping the rules on the page lets onOptionSelected map a chosen short name back to its
        // violation reason.
        reportPage.rules = siteRules;

        reportPage.negativeAction = new Runnable() {
            @Override
            public void run() {
                goBackFrom(ReportViewModel.this);
            }
        };
        return reportPage;
    }

    /**
     * A flow with children lists them with a Next button. A childless flow with isFileComplaint() true shows
     * flowTitle and flowMessage, and its neutral action opens getComplaintUrl() and closes. Any other flow
     * closes the dialog.
     */
    private ReportPage buildFlowPage(SiteRuleFlow flow) {
        if (flow == null)
            return new ClosedPage();
        ReportPage reportPage = new ReportPage();
        List<String> options = new ArrayList<>();
        List<SiteRuleFlow> childFlow = flow.getNextStepReasons();
        if (CollectionUtils.isNotEmpty(childFlow)) {
            for (SiteRuleFlow ruleFlow : childFlow) {
                options.add(ruleFlow.getReasonTextToShow());
            }

            reportPage.message = flow.getNextStepHeader();
            reportPage.negativeText = DialogUtils2.getString(R.string.cancel);
            reportPage.positiveText = DialogUtils2.getString(R.string.next);
            reportPage.options = options;
        } else {
            if (flow.isFileComplaint()) {
                reportPage.flowTitle = flow.getComplaintPageTitle();
                reportPage.flowMessage = flow.getComplaintPrompt();
                reportPage.negativeText = DialogUtils2.getString(R.string.close);
                reportPage.neutralAction = new Runnable() {
                    @Override
                    public void run() {
                        LinkHandler.openLink(MyApplication.getCurrentActivity(), flow.getComplaintUrl(), flow.getComplaintUrl(), null, true, null);
                        // After the link opens, the dialog closes without sending a report.
                        setPage(new ClosedPage());
                    }
                };
            } else {
                return new ClosedPage();
            }
        }
        reportPage.title = DialogUtils2.getString(R.string.report);
        reportPage.flow = flow;
        reportPage.negativeAction = new Runnable() {
            @Override
            public void run() {
                goBackFrom(ReportViewModel.this);
            }
        };
        return reportPage;
    }

    private ReportPage buildRootPage(ContentRules rules, final String contributionId) {
        if (rules == null)
            return new ClosedPage();

        ReportPage reportPage = new ReportPage();
        List<SubredditRule> siteRules = rules.getSubredditRules();
        List<SiteRuleFlow> siteRuleFlows = rules.getSiteRulesFlow();

        List<String> options = new ArrayList<>();
        // The rule-break entry is offered only when there are subreddit rules and a contribution
        // id; its text doubles as the key that onOptionSelected compares against.
        if (CollectionUtils.isNotEmpty(siteRules)) {
            if (!StringUtils.isEmpty(contributionId)) {
                options.add(ruleBreakMessage(contributionId));
            }
        }
        if (CollectionUtils.isNotEmpty(siteRuleFlows)) {
            for (SiteRuleFlow flow : siteRuleFlows)
                options.add(flow.getReasonTextToShow());
            // Set only when non-empty; onOptionSelected checks this list first and falls back to
            // the single flow's children.
            reportPage.flows = siteRuleFlows;
        }
        // getFreeFormFlag returns null for an uncached key, which isTrue treats as false, so the
        // option is hidden in that case.
        if (BooleanUtils.isTrue(ReportActions.getFreeFormFlag(contributionId)))
            options.add(DialogUtils2.getString(R.string.free_form_report));
        reportPage.options = options;
        reportPage.title = DialogUtils2.getString(R.string.report);
        reportPage.negativeText = DialogUtils2.getString(R.string.cancel);
        reportPage.positiveText = DialogUtils2.getString(R.string.next);
        reportPage.negativeAction = new Runnable() {
            @Override
            public void run() {
                goBackFrom(ReportViewModel.this);
            }
        };
        return reportPage;
    }

    private static String ruleBreakMessage(String contributionId) {
        return DialogUtils2.formatString(R.string.report_breaks_sub_rules, contributionId);
    }

    private void popPage() {
        // Popping an empty stack closes the dialog rather than throwing EmptyStackException.
        if (pageStack.isEmpty())
            setPage(new ClosedPage());
        else
            setPage(pageStack.pop());
    }

    private void sendReport(String text) {
        // The report task is started and the dialog closed at once, without waiting for the task's
        // result.
        new ContributionActions.ReportContributionTask(contribution, text).start();
        setPage(new ClosedPage());
    }

    public LiveData<ReportPage> getPage() {
        return pageLiveData;
    }

    // Sets the current page's actions and positive text for the chosen option
    public void onOptionSelected(final String option) {
        // Options are matched by display text in a fixed order: the rule-break message, the
        // free-form label, the page's rules, then its flows. An unmatched option leaves forward
        // null, so onPositive then does nothing.
        currentPage.selectedOption = option;
        String nextText = DialogUtils2.getString(R.string.next);
        Runnable forward = null;
        // Back pops the stack, replacing whatever negative action the page was built with.
        Runnable back = new Runnable() {
            @Override
            public void run() {
                goBackFrom(ReportViewModel.this);
            }
        };

        // ruleBreakMessage is recomputed here, so it must format exactly as the root page's entry
        // did for the match to hold.
        if (StringUtils.equals(option, ruleBreakMessage(contributionId))) {
            nextText = DialogUtils2.getString(R.string.next);
            forward = new Runnable() {
                @Override
                public void run() {
                    // The page is pushed before currentPage is replaced, so going back returns to
                    // this page with its selection intact.
                    pageStack.push(currentPage);
                    currentPage = buildRulesPageOf(ReportViewModel.this, rules, contributionId, contribution);
                    showPageOf(ReportViewModel.this, currentPage);
                }
            };
        } else if (StringUtils.equals(option, DialogUtils2.getString(R.string.free_form_report))) {
            nextText = DialogUtils2.getString(R.string.next);
            forward = new Runnable() {
                @Override
                public void run() {
                    // The multi-page dialog closes first, then the plain text-input report dialog
                    // opens on the current activity.
                    setPage(new ClosedPage());
                    ReportActions.reportContribution(MyApplication.getCurrentActivity(), contribution);
                }
            };
        } else if (CollectionUtils.isNotEmpty(currentPage.rules)) {
            nextText = DialogUtils2.getString(R.string.submit_literal);
            // The loop does not stop at a match, so if several rules share a short name, the last
            // one's violation reason is sent.
            for (final SubredditRule rule : currentPage.rules) {
                if (StringUtils.equals(rule.getShortName(), option)) {
                    forward = new Runnable() {
                        @Override
                        public void run() {
                            sendReportFrom(ReportViewModel.this, rule.getViolationReason());
                        }
                    };
                }
            }
        } else {
            List<SiteRuleFlow> flows = null;
            // Root pages carry a flows list; flow pages carry a single flow whose next-step
            // reasons are the options.
            if (CollectionUtils.isNotEmpty(currentPage.flows))
                flows = currentPage.flows;
            else if (currentPage.flow != null && CollectionUtils.isNotEmpty(currentPage.flow.getNextStepReasons()))
                flows = currentPage.flow.getNextStepReasons();
            if (flows != null) {
                for (final SiteRuleFlow flow : flows) {
                    if (StringUtils.equals(flow.getReasonTextToShow(), option)) {
                        // Notes or child reasons lead to another page through Next; otherwise the
                        // button reads submit.
                        if (flow.canWriteNotes() || CollectionUtils.isNotEmpty(flow.getNextStepReasons())) {
                            nextText = DialogUtils2.getString(R.string.next);
                            forward = new Runnable() {
                                @Override
                                public void run() {
                                    pageStack.push(currentPage);
                                    currentPage = buildFlowPageOf(ReportViewModel.this, flow);
                                    showPageOf(ReportViewModel.this, currentPage);
                                }
                            };
                        } else {
                            nextText = DialogUtils2.getString(R.string.submit_literal);
                            forward = new Runnable() {
                                @Override
                                public void run() {
                                    // Even a flow chosen for submit opens an info page instead of
                                    // sending when isFileComplaint() is true.
                                    if (flow.isFileComplaint()) {
                                        pageStack.push(currentPage);
                                        currentPage = buildFlowPageOf(ReportViewModel.this, flow);
                                        showPageOf(ReportViewModel.this, currentPage);
                                    } else {
                                        // Sends getReasonText, which may differ from the displayed
                                        // getReasonTextToShow used for matching.
                                        sendReportFrom(ReportViewModel.this, flow.getReasonText());
                                    }
                                }
                            };
                        }
                    }
                }
            }
        }
        currentPage.positiveAction = forward;
        currentPage.negativeAction = back;
        // Clearing neutralAction removes any link action the page was built with.
        currentPage.neutralAction = null;
        currentPage.positiveText = nextText;
        setPage(currentPage);
    }

    public void onPositive() {
        // Each button handler does nothing when there is no page or no action, as after an
        // unmatched option.
        if (currentPage != null && currentPage.positiveAction != null)
            currentPage.positiveAction.run();
    }

    public void onNegative() {
        if (currentPage != null && currentPage.negativeAction != null)
            currentPage.negativeAction.run();
    }

    public void onNeutral() {
        if (currentPage != null && currentPage.neutralAction != null)
            currentPage.neutralAction.run();
    }

    public void setContribution(PublicContribution contribution) {
        // A null contribution closes the dialog without fetching rules.
        if (contribution == null) {
            setPage(new ClosedPage());
            return;
        }
        this.contribution = contribution;
        // For any type other than Comment or Submission, contributionId keeps its previous value
        // while rules are still fetched.
        if (contribution instanceof Comment)
            this.contributionId = ((Comment) contribution).getFullName();
        else if (contribution instanceof Submission)
            this.contributionId = ((Submission) contribution).getFullName();
        fetchRules();
    }

    /**
     * These static helpers forward to the private instance methods of the given view model; the
     * runnables above call them with ReportViewModel.this.
     */
    static ReportPage buildRulesPageOf(ReportViewModel viewModel, ContentRules rules, String contributionId, Contribution contribution) {
        return viewModel.buildRulesPage(rules, contributionId, contribution);
    }

    static ReportPage buildFlowPageOf(ReportViewModel viewModel, SiteRuleFlow flow) {
        return viewModel.buildFlowPage(flow);
    }

    static ReportPage buildRootPageOf(ReportViewModel viewModel, ContentRules rules, String contributionId) {
        return viewModel.buildRootPage(rules, contributionId);
    }

    static void goBackFrom(ReportViewModel viewModel) {
        viewModel.popPage();
    }

    static void sendReportFrom(ReportViewModel viewModel, String reason) {
        viewModel.sendReport(reason);
    }

    static void showPageOf(ReportViewModel viewModel, ReportPage page) {
        viewModel.setPage(page);
    }

    /**
     * Returns the stack field itself, not a copy, so callers see and change the navigation
     * history.
     */
    static Stack getPageStack(ReportViewModel viewModel) {
        return viewModel.pageStack;
    }
}
