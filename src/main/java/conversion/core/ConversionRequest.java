package conversion.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

import app.convert.reporter.EventReporter;
import app.convert.reporter.ReportTask;
import conversion.api.AppLogSdk;
import conversion.api.ConversionService;
import conversion.sticky.StickyReceiverManager;

public class ConversionRequest {
    // The launch event goes out from the id callbacks, or from ReportTask this long after init
    public static final long REPORT_DELAY_MS = 5000;

    public static long sdkInitTime;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public static class RequestConfig extends ConversionConfig {
        public final ConversionRequest request;

        public RequestConfig(ConversionRequest request) {
            this.request = request;
        }
    }

    /**
     * Starts the conversion reporter; the app then calls the service's own init, whose id
     * callbacks reach the reporter.
     */
    public static void init(Context context, ConversionService service) {
        sdkInitTime = System.currentTimeMillis();
        AppLogSdk.instance = service;
        Context appContext = context.getApplicationContext();
        EventReporter reporter = new EventReporter(appContext, service);
        service.setListener(reporter);
        new StickyReceiverManager(appContext, new RequestConfig(new ConversionRequest())).register();
        new Timer().schedule(new ReportTask(reporter), REPORT_DELAY_MS);
    }
}
