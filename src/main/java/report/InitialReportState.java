/*
 * Marker ReportStep that ReportViewModel publishes before any rules load.
 */
package report;

public class InitialReportState extends ReportStep {
    public InitialReportState() {
        super();
    }
}
