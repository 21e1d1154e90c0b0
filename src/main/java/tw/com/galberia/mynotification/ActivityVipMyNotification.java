/*
 * Binds the base VIP screen's no-ad deadline and Google Drive auto-sync settings to this app's
 * DataAccess config; each setter calls the base version before saving the value.
 */
package tw.com.galberia.mynotification;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.publib.ActivityVip;

public class ActivityVipMyNotification extends ActivityVip
{
    @Override
    public long getNoAdDeadlineTime() {
        return DataAccess.getConfig_NO_AD_DEADLINE(this);
    }

    @Override
    public void setNoAdDeadlineTime(long ms) {
        super.setNoAdDeadlineTime(ms);
        DataAccess.setConfig_NO_AD_DEADLINE(this, ms);
    }

    @Override
    public boolean getAutoSyncWithGDrive() {
        return DataAccess.getConfig_AUTO_SYNC_WITH_GDRIVE_VIP(this);
    }

    @Override
    public void setAutoSyncWithGDrive(boolean value) {
        super.setAutoSyncWithGDrive(value);
        DataAccess.setConfig_AUTO_SYNC_WITH_GDRIVE_VIP(this, value);
    }
}
