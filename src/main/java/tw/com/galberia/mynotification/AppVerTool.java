/*
 * Hooks the install and upgrade events of AppVerToolBase to run one-time data migrations keyed on
 * the previously saved version code. A new install only logs. An upgrade resets stored settings
 * according to the old version. Each hook reports its exceptions rather than letting them escape.
 */
package tw.com.galberia.mynotification;

import android.app.Application;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.AppVerToolBase;
import tw.com.galberia.publib.PubTool;

public class AppVerTool extends AppVerToolBase {

    public AppVerTool(Application app) {
        super(app);
    }

    @Override
    protected void onAppNewInstall(int appVerCode) {
        try {
            PubTool.handleDebug("onAppNewInstall...");

        } catch (Exception ex) {
            PubTool.handleException(Tool.DefaultLogTag, ex);
        }
    }

    @Override
    protected void onAppUpdate(Integer localSavedVerCode, int appVerCode) {
        try {
            PubTool.handleDebug("onAppUpdate...");
            int versionLocalSaved;
            if (localSavedVerCode != null) {
                versionLocalSaved = localSavedVerCode;
            } else {
                // A missing saved code is treated as version 1, so every reset step below runs.
                versionLocalSaved = 1;
            }
            if (versionLocalSaved < appVerCode) {

                // The steps add up. Coming from version 25, both resets run; coming from 35, only
                // the second does.
                if (versionLocalSaved <= 30) {
                    DataAccess.setConfig_USE_TIME_FROM_LAST_PAD(getApp(), 0L);
                }

                if (versionLocalSaved <= 38) {
                    DataAccess.setConfig_ALARMRECEIVER_TICK_REALLY_WORK_TIME(getApp(), true, 0L);
                }

            }
        } catch (Exception ex) {
            PubTool.handleException(Tool.DefaultLogTag, ex);
        }
    }
}
