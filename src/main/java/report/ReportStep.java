package report;

import net.dean.jraw.models.Rules.SiteRuleFlow;
import net.dean.jraw.models.Rules.SubredditRule;

import java.util.List;

/**
 * One screen of the report flow: its texts, the options to pick from, and what each button does.
 * A null text hides its view, and a null action makes its button do nothing.
 */
public class ReportStep {
    public String title;
    public String description;
    public String body;
    public String positiveLabel;
    public String negativeLabel;
    public String skipLabel;

    public List<String> options;
    public String selectedOption;
    public List<SubredditRule> rules;
    public SiteRuleFlow flow;
    public List<SiteRuleFlow> flows;

    public Runnable nextAction;
    public Runnable backAction;
    public Runnable skipAction;
}
