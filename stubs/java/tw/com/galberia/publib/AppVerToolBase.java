package tw.com.galberia.publib;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): keeps in its own preferences the
 * version code the app last ran under and, when the singleton is set, reports a new install or an
 * update to it. An install that was updated before any code was saved reports onAppUpdate(null, ...).
 */
public abstract class AppVerToolBase {
    private final Application app;

    public AppVerToolBase(Application app) {
        this.app = app;
    }

    protected Application getApp() {
        return app;
    }

    protected abstract void onAppNewInstall(int appVerCode);

    protected abstract void onAppUpdate(Integer localSavedVerCode, int appVerCode);

    public static void setSingleton(AppVerToolBase tool) {
        try {
            PackageInfo info = tool.app.getPackageManager().getPackageInfo(tool.app.getPackageName(), 0);
            int current = info.versionCode;
            SharedPreferences sp = tool.app.getSharedPreferences("publib_app_ver", 0);
            if (!sp.contains("VER_CODE")) {
                if (info.lastUpdateTime > info.firstInstallTime) tool.onAppUpdate(null, current);
                else tool.onAppNewInstall(current);
            } else if (current > sp.getInt("VER_CODE", 0)) {
                tool.onAppUpdate(sp.getInt("VER_CODE", 0), current);
            }
            sp.edit().putInt("VER_CODE", current).apply();
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }
}
