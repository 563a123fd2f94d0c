/*
 * Marker ReportStep that ReportViewModel publishes when the report flow ends.
 */
package report;

public class EmptyReportState extends ReportStep {
    public EmptyReportState() {
        super();
    }
}
