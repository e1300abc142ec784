/*
 * TimerTask that makes its reporter send the launch event with the reporter's own context and
 * service; once the event is posted, reruns do nothing.
 */
package app.convert.reporter;

import java.util.TimerTask;

public class ReportTask extends TimerTask {
    public final EventReporter reporter;

    public ReportTask(EventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.sendEvent(reporter.context, reporter.service);
    }
}
