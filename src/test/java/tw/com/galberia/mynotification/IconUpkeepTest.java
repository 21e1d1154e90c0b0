/*
 * Drives the icon upkeep screen, which shows a list of visible icons and a list of hidden ones,
 * and checks what lands in the database and config. A custom icon is added either from a photo,
 * which passes through the crop screen, or from a PNG with a chosen background. Both paths start
 * from the add-custom menu item, answer a dialog and take a file through pick. Order and
 * visibility are saved as one config string. positionIcon rebuilds the order from that string with
 * Tool's parse and sort, so the checks read the saved state rather than the views. The first
 * custom icon gets id 10000.
 */
package tw.com.galberia.mynotification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Device;
import tw.com.galberia.mynotification.model.CustomIcon;
import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.IconOtherInfo;
import tw.com.galberia.mynotification.model.Noti;
import tw.com.galberia.mynotification.model.Tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mynotification.TestUi.*;

/** Icon upkeep, and the rules beneath it. */
@RunWith(RobolectricTestRunner.class)
public class IconUpkeepTest {
    private Application app;
    private DataAccess da;
    private ActivityMaintainIcon screen;
    /**
     * rv1 holds the visible icons and rv2 the hidden ones.
     */
    private RecyclerView rv1, rv2;

    @Before
    public void setUp() {
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
        da = DataAccess.createInst(app);
        screen = Robolectric.buildActivity(ActivityMaintainIcon.class).setup().get();
        rv1 = screen.findViewById(R.id.maintain_icon_rv_1);
        rv2 = screen.findViewById(R.id.maintain_icon_rv_2);
    }

    /**
     * Writes a solid red PNG of the given size into the cache folder; nanoTime keeps each file
     * name new.
     */
    private Uri picture(int width, int height) throws Exception {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        File f = new File(app.getCacheDir(), "picked_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** The user picks the picture in the file chooser the activity opened. */
    private static void pick(Activity activity, Uri uri) {
        // Fails unless the activity's latest request for a result was a content chooser. It then
        // answers that request with the picture and idles so the result is handled.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private void addPng(Uri uri, int background) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_maintain_icon_add_custom));
        // Item 1 in the source dialog chooses a PNG instead of a photo; the background dialog then
        // takes its item by index.
        clickDialogItem(1);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        pick(screen, uri);
        clickDialogItem(background);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private void clickRow(RecyclerView rv, int position, int viewId) {
        row(rv, position).findViewById(viewId).performClick();
        // Advancing the main looper by one second lets any work the click posted with a delay run
        // before the saved order is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The icon id at a position of the visible or the other list, as saved. */
    private int positionIcon(int position, boolean visible) {
        List<Integer> visibleIds = new ArrayList<>(), hiddenIds = new ArrayList<>();
        List<IconOtherInfo> infos = Tool.getCompleteIconOtherInfoList(app);
        Tool.sortIconOtherInfoList(infos);
        for (IconOtherInfo i : infos) (i.isVisibleRegion ? visibleIds : hiddenIds).add(i.iconId);
        return (visible ? visibleIds : hiddenIds).get(position);
    }

    @Test
    public void addFromPhotoCropsAndSavesAJpegIcon() throws Exception {
        // Confirming the dialog with its default choice takes the photo path, which opens the crop
        // screen. The picture is picked there, and the crop result is returned to the upkeep
        // screen.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_maintain_icon_add_custom));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Started<CropImageActivity> crop = new Started<>(screen, CropImageActivity.class);
        pick(crop.activity, picture(300, 200));
        crop.returnTo(screen);

        // On the photo path, the first custom icon gets id 10000 and flag 0.
        CustomIcon icon = da.selectCustomIconOrThrow(10000);
        assertEquals(0, icon.flag);
        Bitmap saved = BitmapFactory.decodeByteArray(icon.img, 0, icon.img.length);
        // A 300 by 200 picture is saved as a 128 by 128 square.
        assertEquals(128, saved.getWidth());
        assertEquals(128, saved.getHeight());
        // The crop leaves its output in cache/cropped, and saving must empty that folder.
        assertEquals(0, new File(app.getCacheDir(), "cropped").list().length);
        // A new icon goes first in the visible list.
        assertEquals(10000, positionIcon(0, true));
    }

    @Test
    public void addFromPngKeepsTheChosenBackgroundInItsFlag() throws Exception {
        // The flag keeps the background index in its hundreds. Item 3 gives 301, and item 5 gives
        // 501 for the second icon, id 10001.
        addPng(picture(40, 20), 3);
        addPng(picture(40, 20), 5);
        assertEquals(301, da.selectCustomIconFlagOrThrow(10000));
        assertEquals(501, da.selectCustomIconFlagOrThrow(10001));
        assertEquals(R.drawable.icon_bg_cust_img_green, Tool.getIcon(app, 10000, 40, 40).bgResId);
        Bitmap saved = BitmapFactory.decodeByteArray(da.selectCustomIconOrThrow(10000).img, 0, da.selectCustomIconOrThrow(10000).img.length);
        // A 40 by 20 PNG is saved on a 40 by 40 square.
        assertEquals(40, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void qualityCapsTheSavedSize() throws Exception {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_maintain_icon_custom_quality));
        // Quality item 1 is saved as 1 and lets an 800 by 400 picture be saved 256 pixels wide.
        clickDialogItem(1);
        assertEquals(1, DataAccess.getConfig_CUST_ICON_QUALITY(app));
        addPng(picture(800, 400), 2);
        CustomIcon icon = da.selectCustomIconOrThrow(10000);
        assertEquals(256, BitmapFactory.decodeByteArray(icon.img, 0, icon.img.length).getWidth());
    }

    @Test
    public void editReplacesTheCustomIconAndDeleteResetsTheNotesThatUsedIt() throws Exception {
        addPng(picture(40, 40), 0);
        // The note points at icon 10000 and is posted, so deleting the icon must reset a note that
        // is switched on.
        Noti noti = da.addNoti("Uses it", "", null, true, -1, -1, -1, 10000, -1, -1);
        Tool.refreshAllOnNotification(app, false);

        // The new icon sits at row 0 of the visible list, so that row's edit button edits it.
        clickRow(rv1, 0, R.id.maintain_icon_each_iv_edit);
        clickDialogItem(1);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        pick(screen, picture(60, 60));
        clickDialogItem(4);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The edit keeps id 10000 and changes the flag to background 4. The count of custom icons
        // stays at 1, so the picture is replaced rather than added.
        assertEquals(401, da.selectCustomIconFlagOrThrow(10000));
        assertEquals(1, da.selectCustomIconIconIdListOrThrow().size());

        clickRow(rv1, 0, R.id.maintain_icon_each_iv_delete);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(da.selectCustomIconOrThrow(10000));
        // After the delete, the note's icon is -1 and the visible list is back to its 125 entries
        // without custom icons.
        assertEquals(-1, da.selectNotiSingle(noti.getId()).getIcon());
        assertEquals(124 + 1, rv1.getAdapter().getItemCount());
    }

    @Test
    public void moveHideShowAndResetKeepTheSavedOrder() {
        // Moving icon 0 down swaps it with icon 1 in the saved order; moving row 1 up swaps them
        // back.
        clickRow(rv1, 0, R.id.maintain_icon_each_iv_down);
        assertEquals(1, positionIcon(0, true));
        assertEquals(0, positionIcon(1, true));

        clickRow(rv1, 1, R.id.maintain_icon_each_iv_up);
        assertEquals(0, positionIcon(0, true));

        // Removing icon 0 moves it to the hidden list, whose card then shows.
        clickRow(rv1, 0, R.id.maintain_icon_each_iv_remove);
        assertEquals(124, rv1.getAdapter().getItemCount());
        assertEquals(0, positionIcon(0, false));
        assertTrue(screen.findViewById(R.id.maintain_icon_cv_2).isShown());

        // Adding it back puts it at the end of the visible list, at position 124.
        clickRow(rv2, 0, R.id.maintain_icon_each_iv_add);
        assertEquals(125, rv1.getAdapter().getItemCount());
        assertEquals(0, positionIcon(124, true));

        // Reset clears the saved order to an empty string, and with nothing hidden the card
        // disappears again.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_maintain_icon_reset));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", da.getDbConfig_ICONS_OTHER_INFO());
        assertFalse(screen.findViewById(R.id.maintain_icon_cv_2).isShown());
    }

    @Test
    public void savedEntriesAreParsedAndSortedVisibleFirstThenNewCustomThenNumberedThenBuiltIn() {
        // Three custom icons take ids 10000 to 10002 in insert order.
        da.insertCustomIconOrThrow(new byte[]{1}, 0);
        da.insertCustomIconOrThrow(new byte[]{1}, 0);
        da.insertCustomIconOrThrow(new byte[]{1}, 0);
        assertEquals(Arrays.asList(10000, 10001, 10002), da.selectCustomIconIconIdListOrThrow());
        // A short entry is skipped, a repeated one keeps its first value, an unknown id is ignored.
        da.putDbConfig_ICONS_OTHER_INFO("5,0,-1;7,1;10002,1,3;9,1,1;9,0,0;99999,1,0");
        List<IconOtherInfo> infos = Tool.getCompleteIconOtherInfoList(app);
        Tool.sortIconOtherInfoList(infos);

        List<Integer> order = new ArrayList<>();
        for (IconOtherInfo i : infos) order.add(i.iconId);
        // The expected order is 10001 and 10000 first, since neither is in the config. Next come 9
        // and 10002, in the order of their numbers 1 and 3. After them come the built-in ids from
        // 0 upward, without 5.
        assertEquals(Arrays.asList(10001, 10000, 9, 10002, 0, 1, 2, 3, 4, 6), order.subList(0, 10));
        // The entry for 5 hides it, so it sorts last and sits outside the visible region.
        assertEquals(5, (int) order.get(order.size() - 1));
        assertFalse(infos.get(infos.size() - 1).isVisibleRegion);

        // One entry whose visible field is not a number makes every icon visible, even 9, which
        // this string marks hidden, so a bad entry discards the whole string.
        da.putDbConfig_ICONS_OTHER_INFO("5,x,0;9,0,0");
        for (IconOtherInfo i : Tool.getCompleteIconOtherInfoList(app)) assertTrue(i.isVisibleRegion);
    }
}
