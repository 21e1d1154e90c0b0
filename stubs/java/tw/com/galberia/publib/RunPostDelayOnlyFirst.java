package tw.com.galberia.publib;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): posts its runnable to the handler on
 * the first runNoError() call only; later calls do nothing.
 */
public class RunPostDelayOnlyFirst {
    private final Handler handler;
    private final Runnable runnable;
    private final AtomicBoolean ran = new AtomicBoolean(false);

    public RunPostDelayOnlyFirst(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    public void runNoError() {
        if (runnable == null || ran.getAndSet(true)) return;
        handler.post(() -> {
            try {
                runnable.run();
            } catch (Exception ex) {
                PubTool.handleException(ex);
            }
        });
    }
}
