// Stand-in for JRAW's rule models: a subreddit's rules and the site's report flow (/r/{sub}/about/rules).
package net.dean.jraw.models;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public final class Rules {
    private Rules() {
    }

    public static class ContentRules extends JsonModel {
        public ContentRules(JsonNode dataNode) {
            super(dataNode);
        }

        public List<SubredditRule> getSubredditRules() {
            List<SubredditRule> rules = new ArrayList<>();
            for (JsonNode r : getDataNode().path("rules")) {
                rules.add(new SubredditRule(r));
            }
            return rules;
        }

        public List<SiteRuleFlow> getSiteRulesFlow() {
            return SiteRuleFlow.list(getDataNode().path("site_rules_flow"));
        }
    }

    public static class SubredditRule extends JsonModel {
        /**
         * What a rule applies to: Reddit's "kind" field.
         */
        public enum Kind {
            all,
            link,
            comment
        }

        public SubredditRule(JsonNode dataNode) {
            super(dataNode);
        }

        public String getShortName() {
            return data("short_name");
        }

        public String getDescription() {
            return data("description");
        }

        public String getViolationReason() {
            String reason = data("violation_reason");
            return reason != null ? reason : getShortName();
        }

        public Kind getKind() {
            String k = data("kind");
            return k == null ? Kind.all : Kind.valueOf(k);
        }

        public boolean appliesTo(Kind kind) {
            return getKind() == kind;
        }
    }

    public static class SiteRuleFlow extends JsonModel {
        public SiteRuleFlow(JsonNode dataNode) {
            super(dataNode);
        }

        static List<SiteRuleFlow> list(JsonNode array) {
            List<SiteRuleFlow> flows = new ArrayList<>();
            for (JsonNode f : array) {
                flows.add(new SiteRuleFlow(f));
            }
            return flows;
        }

        public String getReasonTextToShow() {
            return data("reasonTextToShow");
        }

        public String getReasonText() {
            return data("reasonText");
        }

        public String getNextStepHeader() {
            return data("nextStepHeader");
        }

        public List<SiteRuleFlow> getNextStepReasons() {
            return list(getDataNode().path("nextStepReasons"));
        }

        public boolean isFileComplaint() {
            return flag("fileComplaint");
        }

        public String getComplaintPageTitle() {
            return data("complaintPageTitle");
        }

        public String getComplaintPrompt() {
            return data("complaintPrompt");
        }

        public String getComplaintUrl() {
            return data("complaintUrl");
        }

        public String getComplaintButtonText() {
            return data("complaintButtonText");
        }

        public boolean canWriteNotes() {
            return flag("canWriteNotes");
        }
    }
}
