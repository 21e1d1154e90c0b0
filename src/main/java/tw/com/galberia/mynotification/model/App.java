/*
 * Application subclass that, at startup, stores itself as a static singleton and registers
 * activity lifecycle callbacks. When an activity is created, the callbacks apply the configured
 * colour theme to activities from the app's or publib's packages. The first creation also
 * initializes mobile ads and builds the page-ad helper. Each resume restarts a daemon thread that,
 * once a minute, posts a timeout-extension refresh to the main thread unless long database work
 * was stamped in the last three minutes, and each pause cancels that thread. The page-ad helper is
 * created in onActivityCreated and then used by the resume, pause and tryShowPageAdDuringActivity
 * paths.
 */
package tw.com.galberia.mynotification.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import javax.annotation.Nullable;

import tw.com.galberia.mynotification.ActivityMain;
import tw.com.galberia.mynotification.AppVerTool;
import tw.com.galberia.mynotification.R;
import tw.com.galberia.publib.AppVerToolBase;
import tw.com.galberia.publib.ChkAppNetworkOrExit;
import tw.com.galberia.publib.PageAdShowHelp;
import tw.com.galberia.publib.PubTool;

public class App extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getApp returns null if it is called earlier.
     */
    private static App app;

    private PageAdShowHelp pageAdShowHelp;

    @Override
    public void onCreate() {
        super.onCreate();

        PubTool.handleDebug("Application 物件被重建: onCreate()呼叫了...");

        App.app = this;
        PubTool.currentRefApp = this;

        // Runs after App.app is assigned, so the version tool receives this instance rather than
        // null.
        AppVerToolBase.setSingleton(new AppVerTool(App.app));

        // The callback field is initialized during construction, so it already exists when
        // onCreate registers it.
        registerActivityLifecycleCallbacks(this.callback);
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);

        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded afterwards.
        MultiDex.install(this);
    }

    public static App getApp() {
        return app;
    }

    public int needRestartAppForThemeChange = 0;

    /**
     * Called from onActivityCreated so that the theme is set before the activity builds its views.
     * Example: a theme_index of 3 gives AppTheme_NoActionBar_3 for ActivityMain and AppTheme_3 for
     * other activities. Any value outside 1..4 keeps the base style. If an exception occurs it is
     * logged, and the activity keeps its declared theme.
     */
    private void setForCustomActivityTheme(final Activity activity) {
        try {
            if (isMyOwnClass(activity)) {
                final int theme_index = DataAccess.getConfig_APP_THEME(activity);

                // Uses exact class equality, so a subclass of ActivityMain gets the action-bar
                // style family.
                if (activity.getClass().equals(ActivityMain.class)) {
                    int themeStyle = R.style.AppTheme_NoActionBar; // 這個色系是0的主題。

                    if (theme_index == 0) {
                    } else if (theme_index == 1) {
                        themeStyle = R.style.AppTheme_NoActionBar_1;
                    } else if (theme_index == 2) {
                        themeStyle = R.style.AppTheme_NoActionBar_2;
                    } else if (theme_index == 3) {
                        themeStyle = R.style.AppTheme_NoActionBar_3;
                    } else if (theme_index == 4) {
                        themeStyle = R.style.AppTheme_NoActionBar_4;
                    }

                    activity.setTheme(themeStyle);
                } else {
                    int themeStyle = R.style.AppTheme;

                    if (theme_index == 0) {
                    } else if (theme_index == 1) {
                        themeStyle = R.style.AppTheme_1;
                    } else if (theme_index == 2) {
                        themeStyle = R.style.AppTheme_2;
                    } else if (theme_index == 3) {
                        themeStyle = R.style.AppTheme_3;
                    } else if (theme_index == 4) {
                        themeStyle = R.style.AppTheme_4;
                    }

                    activity.setTheme(themeStyle);
                }
            }
        } catch (final Exception e) {
            PubTool.handleException(Tool.DefaultLogTag, e);
        }
    }

    /**
     * Compares package-name prefixes: an activity in tw.com.galberia.mynotification.model matches
     * the app's R package. Activities from other libraries fail the check, and they are also
     * excluded from page-ad counting.
     */
    private static boolean isMyOwnClass(final Activity activity) {
        final String className = activity.getClass().getPackage().getName();
        final String appPkg = R.class.getPackage().getName();
        final String publibPkg = tw.com.galberia.publib.R.class.getPackage().getName();
        return className.startsWith(appPkg) || className.startsWith(publibPkg);
    }

    private ActivityLifecycleCallbacks callback = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {
            setForCustomActivityTheme(activity); // 改變主題/色系的設定（在本App集中的地方，不在各個頁面都要去修改）。

            // calledAdInit makes sure that only the first created activity starts ad
            // initialization and builds the helper. The completion listener is empty, so nothing
            // waits for initialization to finish.
            if (!calledAdInit) {
                MobileAds.initialize(App.this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(final @NonNull
                                                                 InitializationStatus initializationStatus) {
                    }
                });

                if (pageAdShowHelp == null) {
                    // The deadline callback reads the no-ad deadline from config each time it is
                    // asked, rather than caching it.
                    pageAdShowHelp = new PageAdShowHelp(App.this, Tool.USE_TIME_SUM_FOR_PAGE_AD, new PageAdShowHelp.IGetNoAdDeadlineStorage() {
                        @Override
                        public long getNoAdDeadline() {
                            return DataAccess.getConfig_NO_AD_DEADLINE(App.this);
                        }
                    }, new PageAdShowHelp.IActivityFilterForAd() {
                        @Override
                        public boolean getActivityFilterForAd(final Activity currentActivity) {
                            return App.isMyOwnClass(currentActivity);
                        }
                    });
                }

                calledAdInit = true;
            }
        }

        @Override
        public void onActivityStarted(@NonNull final Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull final Activity activity) {
            // Restarted on every resume, so each foreground activity has exactly one live refresh
            // loop.
            keepCurrentSubThreadRefreshForAutoTimeoutExtension();

            // noAd is the negation of the network check result. It is captured in a final local so
            // that the flag callback below can return it.
            final boolean noAd = !ChkAppNetworkOrExit.getInst().doOnActivityResume(activity, ActivityMain.class, 1618279200000L, new ChkAppNetworkOrExit.IGetNoAdDeadlineStorage() {
                @Override
                public long getNoAdDeadline() {
                    return DataAccess.getConfig_NO_AD_DEADLINE(activity);
                }
            }, null);

            // Depends on onActivityCreated having already run for some activity, because that is
            // where pageAdShowHelp is assigned.
            pageAdShowHelp.doOnActivityResumed(activity, new PageAdShowHelp.IGetNoAdFlag() {
                @Override
                public boolean getNoAdFlag() {
                    return noAd;
                }
            });
        }

        @Override
        public void onActivityPaused(@NonNull final Activity activity) {
            // Stops refreshes while no activity is in the foreground; the next resume starts a new
            // thread.
            cancelCurrentSubThreadRefreshForAutoTimeoutExtension();

            pageAdShowHelp.doOnActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(@NonNull final Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull final Activity activity) {
        }
    };

    /**
     * Any exception from the helper is logged and swallowed, so callers never see a failure.
     */
    public void tryShowPageAdDuringActivity(final Activity activity, final @Nullable Runnable runner) {
        try {
            pageAdShowHelp.tryShowPageAdDuringActivity(activity, runner);
        } catch (final Exception ex) {
            PubTool.handleException(Tool.DefaultLogTag, ex);
        }
    }

    /**
     * Read and replaced only on the main thread, as enforced in
     * keepCurrentSubThreadRefreshForAutoTimeoutExtension.
     */
    private SubThread currentSubThreadRefreshForAutoTimeoutExtension = null;

    private void cancelCurrentSubThreadRefreshForAutoTimeoutExtension() {
        // Cancelling only clears a flag. A sleeping thread notices it after its current one-minute
        // sleep ends, or when its posted task checks the flag.
        if (currentSubThreadRefreshForAutoTimeoutExtension != null && !currentSubThreadRefreshForAutoTimeoutExtension.getCanceled()) {
            currentSubThreadRefreshForAutoTimeoutExtension.cancel();
        }
    }

    private boolean calledAdInit = false;

    /**
     * Main thread only, because the current-thread field is read and replaced without locking.
     * Steps: cancel any previous thread, refresh once at once unless long DB work stamped the
     * last 3 minutes, then start a thread that asks for a refresh each minute.
     */
    private void keepCurrentSubThreadRefreshForAutoTimeoutExtension() {
        try {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) { // 只允許在主執行緒呼叫。
                throw new RuntimeException("call thread must be app main thread");
            }

            final Handler mainHandler = new Handler(Looper.getMainLooper());

            cancelCurrentSubThreadRefreshForAutoTimeoutExtension();

            synchronized (Tool.lockObjForDbLongTimeWork) {
                // Example: if the last long DB work was stamped 100000 ms ago, the refresh is
                // skipped; at 200000 ms it runs. Math.abs makes a stamp in the future count by its
                // distance in the same way. The same object serves as both the lock and the holder
                // of the timestamp.
                if (Math.abs(System.currentTimeMillis() - Tool.lockObjForDbLongTimeWork.get()) > 180000) {
                    Tool.tryRefreshForAutoTimeoutExtension(this);
                }
            }

            currentSubThreadRefreshForAutoTimeoutExtension = new SubThread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        while (!getCanceled()) {
                            Thread.sleep(DateUtils.MINUTE_IN_MILLIS);

                            // Checking again after the sleep means a cancel that happened during
                            // the sleep posts nothing.
                            if (getCanceled()) return;

                            mainHandler.post(() -> {
                                try {
                                    // Checked a third time on the main thread, because cancel can
                                    // run between the post and the execution of this task.
                                    if (getCanceled()) return;

                                    synchronized (Tool.lockObjForDbLongTimeWork) {
                                        if (Math.abs(System.currentTimeMillis() - Tool.lockObjForDbLongTimeWork.get()) > 180000) { // 距上次DB長時間工作超過3分鐘才進行自動逾期延展。
                                            Tool.tryRefreshForAutoTimeoutExtension(App.this);
                                        }
                                    }
                                } catch (final Exception e) {
                                    PubTool.handleException(e);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Passes false only for InterruptedException, so an interrupt is reported
                        // differently from other failures.
                        PubTool.handleException(e, !(e instanceof InterruptedException));
                    }
                }
            };

            // As a daemon thread it does not keep the process's JVM alive on its own.
            currentSubThreadRefreshForAutoTimeoutExtension.setDaemon(true);

            currentSubThreadRefreshForAutoTimeoutExtension.start();
        } catch (final Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * Cancellation uses a boolean flag rather than interrupt(), so cancel never wakes a thread
     * that is sleeping.
     */
    private class SubThread extends Thread {
        private boolean keepRun = true;

        boolean getCanceled() {
            return !keepRun;
        }

        void cancel() {
            this.keepRun = false;
        }
    }
}
