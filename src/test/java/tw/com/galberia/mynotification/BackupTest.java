/*
 * Exercises backup and restore of the notes database through the backup screens and through the
 * exit and start hooks of the main activity. Each test drives the screen's buttons, switches and
 * dialogs by index through the TestUi helpers. It then checks the files written, the saved config
 * values and the posted notifications. Work that runs off the main thread is awaited with waitFor.
 * Several tests end by checking that Tool.lockObjForDbLongTimeWork is back to 0, because a lock
 * left set would hold back database work in whatever runs next.
 */
package tw.com.galberia.mynotification;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import host.Device;
import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mynotification.TestUi.*;

/** Backup to a file, to Google Drive (through its local stand-in) and the automatic backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private Application app;
    private DataAccess da;

    /**
     * Runs before every test with a DataAccess built from the current application and touchDb
     * already called. The tests rely on sample notes 1 to 4 and on the sample title of note 1 as
     * the values a restore must bring back.
     */
    @Before
    public void setUp() {
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
        da = DataAccess.createInst(app);
        da.touchDb();
    }

    @Test
    public void fileBackupThenRestoreBringsTheOldNotesAndTheirNotificationsBack() {
        // Note 1 is switched on before the backup, so the saved copy holds note 1 on and note 2
        // off, and the restore below must bring back exactly that pair of notifications.
        da.updateNoti_isOn(1, true);
        MyNotificationBackupActivity screen = Robolectric.buildActivity(MyNotificationBackupActivity.class).setup().get();
        ((Button) control(screen, Button.class, 0)).performClick();
        // Backups go to a folder named after the package inside the app's external files folder,
        // and the first backup takes the plain name.
        File dir = new File(app.getExternalFilesDir(null), app.getPackageName());
        assertTrue(new File(dir, "MyNotification.db").isFile());
        assertEquals(0, Tool.lockObjForDbLongTimeWork.get());

        // After the backup, note 1 is renamed and note 2 is switched on and posted, so every
        // difference seen after restoring has to come from the file.
        da.updateNoti(1, "Changed", "", null, false, -1, -1, -1, -1, -1, -1);
        da.updateNoti_isOn(2, true);
        Tool.refreshAllOnNotification(app, false);

        ((Button) control(screen, Button.class, 1)).performClick();
        // Item 0 of the restore list is the one backup made above.
        clickDialogItem(0);
        TextView status = (TextView) control(screen, TextView.class, 0);
        waitFor(() -> status.getText().toString().startsWith("Restored from")); // the database is read only once the copy is over
        assertEquals(app.getString(R.string.my_notification_sample_title_1), da.selectNotiSingle(1).getTitle());
        // Note 2 was posted before the restore but is off in the backup, so its notification must
        // be cancelled while note 1's is posted again.
        assertNull(shadowOf(notifications()).getNotification(2));
        assertNotNull(shadowOf(notifications()).getNotification(1));
        assertEquals(0, Tool.lockObjForDbLongTimeWork.get());
    }

    @Test
    public void backupsGetNewNamesWhileNoDuplicatesIsOn() {
        MyNotificationBackupActivity screen = Robolectric.buildActivity(MyNotificationBackupActivity.class).setup().get();
        File dir = new File(app.getExternalFilesDir(null), app.getPackageName());
        Button backup = (Button) control(screen, Button.class, 0);
        // With the no-duplicates switch at its default of on, three backups give
        // MyNotification.db, MyNotification(1).db and MyNotification(2).db.
        backup.performClick();
        backup.performClick();
        backup.performClick();
        assertTrue(new File(dir, "MyNotification(2).db").isFile());

        ((Switch) control(screen, Switch.class, 0)).setChecked(false);
        assertFalse(DataAccess.getConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(app));
        // With the switch off, this backup overwrites MyNotification.db, so the folder still holds
        // 3 files.
        backup.performClick();
        assertEquals(3, dir.list().length);
    }

    @Test
    public void driveBackupThenRestoreBringsTheOldNotesBackAndKeepsTheCode() {
        MyNotificationBackupActivityG screen = Robolectric.buildActivity(MyNotificationBackupActivityG.class).setup().get();
        ((Button) control(screen, Button.class, 0)).performClick();
        // The first button uploads the database and stores a 32-character code for that upload.
        String code = DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(app);
        assertEquals(32, code.length());

        da.deleteNoti(4);
        // Deleting note 4 and clearing the code leaves two things that only the restore can put
        // back: the note, and the code that came with the upload.
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(app, "");
        ((Button) control(screen, Button.class, 1)).performClick();
        waitFor(() -> code.equals(DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(app)));
        assertNotNull(da.selectNotiSingle(4));

        ((Switch) control(screen, Switch.class, 0)).setChecked(true);
        ((Switch) control(screen, Switch.class, 1)).setChecked(true);
        assertTrue(DataAccess.getConfig_GDRIVE_AUTO_BACKUP(app));
        assertTrue(DataAccess.getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(app));
    }

    @Test
    public void automaticBackupOnExitUploadsOnlyAChangedDatabaseAndReleasesTheLock() {
        // With automatic backup on, pressing back on the main screen runs the upload before the
        // activity finishes, so the code and the lock are checked only after isFinishing turns
        // true.
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP(app, true);
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        main.get().onBackPressed();
        waitFor(() -> main.get().isFinishing());
        String code = DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(app);
        assertEquals(32, code.length());
        assertEquals(0, Tool.lockObjForDbLongTimeWork.get());
        // The uploaded file lands in gdrive_appfolder beside the app's files folder, and its
        // modification time shows whether a later exit uploaded again.
        File uploaded = new File(app.getFilesDir().getParentFile(), "gdrive_appfolder/MyNotification.db");
        long uploadedAt = uploaded.lastModified();

        // A second exit with no change to the database leaves both the code and the file's time as
        // they were, so an unchanged database is not uploaded again.
        ActivityController<ActivityMain> again = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        again.get().onBackPressed();
        waitFor(() -> again.get().isFinishing());
        assertEquals(code, DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(app));
        assertEquals(uploadedAt, uploaded.lastModified());

        // Deleting note 2 changes the database, so the third exit must upload and store a new
        // code.
        da.deleteNoti(2);
        ActivityController<ActivityMain> changed = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        changed.get().onBackPressed();
        waitFor(() -> changed.get().isFinishing() && !code.equals(DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(app)));
    }

    @Test
    public void onStartARestoreIsOfferedOnlyWhenTheDriveCodeDiffers() {
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP(app, true);
        MyNotificationBackupActivityG drive = Robolectric.buildActivity(MyNotificationBackupActivityG.class).setup().get();
        ((Button) control(drive, Button.class, 0)).performClick();

        // The codes match here, so starting the main screen offers nothing. Waiting for the lock
        // to clear means the start-up check has finished before the test looks for a dialog.
        Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor(() -> Tool.lockObjForDbLongTimeWork.get() == 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A different local code makes the start-up check ask whether to restore, and accepting
        // opens the drive backup screen.
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(app, "from another phone");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MyNotificationBackupActivityG.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Tool.lockObjForDbLongTimeWork.get());
    }
}
