/*
 * Lets the user arrange notification icons in two ordered lists, one for the visible region and
 * one shown below tvMore, and add, replace or delete custom icons made from a cropped photo or a
 * PNG file. Each list has its own AdapterMaintainIcon, and row actions come back through doClick.
 * Each change is first written as an order string by saveState and then read back by update, which
 * rebuilds both lists from the stored icon info. Picked images come back through onActivityResult,
 * which turns the request code into a kind and passes it to handleActivityResultForCustImg, a
 * public static method that takes any Activity and an optional callback. The icon being edited is
 * kept in a field and in the saved instance state, so a result that arrives after the activity is
 * recreated still updates the right icon.
 */
package tw.com.galberia.mynotification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.IconOtherInfo;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.PubTool;

public class ActivityMaintainIcon extends AppCompatActivity {
    /**
     * Request codes for the four picker flows: cropped photo or PNG file, each either adding a new
     * custom icon or replacing the one in iconIdForEditCustom. onActivityResult maps codes 1 to 4
     * onto kinds 0 to 3.
     */
    private static final int REQ_ADD_CUST_IMG = 1;
    private static final int REQ_EDIT_CUST_IMG = 2;
    private static final int REQ_ADD_CUST_IMG_PNG = 3;
    private static final int REQ_EDIT_CUST_IMG_PNG = 4;

    private CardView cv1, cv2;
    private RecyclerView rv1, rv2;
    private TextView tvMore;
    /**
     * Icon ids of the visible region in display order, and listIconId2 holds the others the same
     * way. Both are cleared and refilled by updateListIconIdContent, so an edit made here only
     * lasts if saveState writes it first.
     */
    private List<Integer> listIconId1 = new ArrayList<>();
    private List<Integer> listIconId2 = new ArrayList<>();
    /**
     * Id of the custom icon chosen for editing, -1 until an edit starts. It must outlive the
     * picker activity, so it is saved to and restored from the instance state.
     */
    private int iconIdForEditCustom = -1;

    private AdapterMaintainIcon adapter1, adapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cv1 = findViewById(R.id.maintain_icon_cv_1);
        cv2 = findViewById(R.id.maintain_icon_cv_2);
        rv1 = findViewById(R.id.maintain_icon_rv_1);
        rv2 = findViewById(R.id.maintain_icon_rv_2);
        tvMore = findViewById(R.id.maintain_icon_tv_more);

        // The flag passed to doClick tells which list the row position refers to: true for
        // listIconId1, false for listIconId2. The list objects given here are never replaced, only
        // cleared and refilled in place by update.
        adapter1 = new AdapterMaintainIcon(ActivityMaintainIcon.this, listIconId1, true, (position, iconId, action) -> doClick(true, position, iconId, action));
        rv1.setAdapter(adapter1);
        rv1.setLayoutManager(new LinearLayoutManager(ActivityMaintainIcon.this));

        adapter2 = new AdapterMaintainIcon(ActivityMaintainIcon.this, listIconId2, false, (position, iconId, action) -> doClick(false, position, iconId, action));
        rv2.setAdapter(adapter2);
        rv2.setLayoutManager(new LinearLayoutManager(ActivityMaintainIcon.this));

        update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("iconIdForEditCustom", iconIdForEditCustom);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the id that doClick action 6 stored before launching the picker, so a result
        // delivered to a recreated activity still targets the icon being edited.
        iconIdForEditCustom = savedInstanceState.getInt("iconIdForEditCustom");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            PubTool.setAD(ActivityMaintainIcon.this, 3.0f, (ViewGroup) findViewById(R.id.maintain_icon_fl_adView), DataAccess.getConfig_NO_AD_DEADLINE(ActivityMaintainIcon.this), true);
        } catch (Exception ex) {
            PubTool.handleException(Tool.DefaultLogTag, ex);
        }

        // Reloads both lists each time the screen returns, so changes made elsewhere show here.
        // The ad setup above is wrapped so that a failure there is only logged and does not stop
        // this refresh.
        update();
    }

    /**
     * Action codes from the adapter: 1 moves up, 2 moves down, 3 moves into the visible list, 4
     * moves into the other list, 5 deletes after confirmation, 6 replaces the custom image. A
     * change edits the in-memory list, saves it with saveState, then calls update, which reloads
     * both lists from storage; calling update before saveState would discard the change.
     */
    private void doClick(boolean isVisibleRegion, int position, int iconId, int action) {
        List<Integer> listIconId = isVisibleRegion ? listIconId1 : listIconId2;
        // Swaps the row with the one above: for [7,3,5] and position 2, removal gives [7,3], and
        // inserting 5 at index 1 gives [7,5,3]. It needs position of at least 1, since position 0
        // would insert at -1 and List.add would throw.
        if (action == 1) {
            listIconId.remove(position);
            listIconId.add(position - 1, iconId);
            saveState();
            update();
        } else if (action == 2) {
            listIconId.remove(position);
            listIconId.add(position + 1, iconId);
            saveState();
            update();
        } else if (action == 3) {
            listIconId.remove(position);
            listIconId1.add(iconId);
            saveState();
            update();
            rv1.scrollToPosition(listIconId1.size() - 1);
        } else if (action == 4) {
            listIconId.remove(position);
            listIconId2.add(iconId);
            saveState();
            update();
            rv2.scrollToPosition(listIconId2.size() - 1);
        } else if (action == 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMaintainIcon.this);
            builder.setTitle(" ");
            builder.setIcon(R.drawable.publib_ic_warn);
            builder.setMessage(getString(R.string.really_delete) + "?");
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                listIconId.remove(position);
                DataAccess.createInst(ActivityMaintainIcon.this).deleteCustomIconOrThrow(iconId);
                Toast.makeText(ActivityMaintainIcon.this, R.string.done, Toast.LENGTH_SHORT).show();
                saveState();
                update();
                Tool.clearAllShowLog(ActivityMaintainIcon.this);
                Tool.refreshAllOnNotification(ActivityMaintainIcon.this, false);
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.show();
        } else if (action == 6) {
            // The id goes into the field because the picker result only arrives later in
            // onActivityResult. The chooser keeps its choice in an AtomicInteger because the
            // lambdas cannot assign a local variable; index 0, the photo crop, is preselected.
            iconIdForEditCustom = iconId;
            AtomicInteger kind = new AtomicInteger(0);
            new AlertDialog.Builder(ActivityMaintainIcon.this)
                    .setSingleChoiceItems(new String[]{getString(R.string.choose_general_photo), getString(R.string.choose_png_file)}, kind.get(), (dialog1, which) -> kind.set(which))
                    .setPositiveButton(R.string.continue_, (dialog, which) -> {
                if (kind.get() == 0) {
                    // The crop screen is locked to a 1:1 aspect ratio with guidelines shown.
                    startActivityForResult(CropImage.activity().setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).getIntent(ActivityMaintainIcon.this), REQ_EDIT_CUST_IMG);
                } else if(kind.get() == 1) {
                    // The PNG path uses the system content picker filtered to image/png instead of
                    // the cropper, so the image is not cropped and is later saved as PNG with a
                    // chosen background.
                    Intent intentPng = new Intent(Intent.ACTION_GET_CONTENT);
                    intentPng.addCategory(Intent.CATEGORY_OPENABLE);
                    intentPng.setType("image/png");
                    startActivityForResult(intentPng, REQ_EDIT_CUST_IMG_PNG);
                }
            }).show();
        }
    }

    /**
     * Writes both lists as entries "iconId,flag,index;", where flag is 1 for the visible list and
     * 0 for the other, and index is the position within that list. For example, listIconId1 [7,3]
     * and listIconId2 [5] give "7,1,0;3,1,1;5,0,0;". Two empty lists give an empty string, the
     * same value reset writes.
     */
    private void saveState() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < listIconId1.size(); i++) {
            sb.append(listIconId1.get(i));
            sb.append(",");
            sb.append(1);
            sb.append(",");
            sb.append(i);
            sb.append(";");
        }
        for (int i = 0; i < listIconId2.size(); i++) {
            sb.append(listIconId2.get(i));
            sb.append(",");
            sb.append(0);
            sb.append(",");
            sb.append(i);
            sb.append(";");
        }
        String s = sb.toString();
        DataAccess.createInst(ActivityMaintainIcon.this).putDbConfig_ICONS_OTHER_INFO(s);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.maintain_icon, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The credit text is HTML, and setting LinkMovementMethod on the TextView is what makes
        // its links respond to taps.
        if (id == R.id.menu_maintain_icon_about) {
            AlertDialog.Builder builderHelp = new AlertDialog.Builder(ActivityMaintainIcon.this);
            builderHelp.setIcon(R.drawable.publib_ic_help);
            builderHelp.setTitle(R.string.about);
            TextView tv = new TextView(ActivityMaintainIcon.this);
            tv.setText(HtmlCompat.fromHtml("Icons made by <a href=\"https://www.freepik.com/\" title=\"Freepik\">Freepik</a> from <a href=\"https://www.flaticon.com/\" title=\"Flaticon\">www.flaticon.com</a> is licensed by <a href=\"http://creativecommons.org/licenses/by/3.0/\" title=\"Creative Commons BY 3.0\" target=\"_blank\">CC 3.0 BY</a>", 0));
            tv.setPadding(10, 10, 10, 10);
            tv.setTextSize(16);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setClickable(true);
            builderHelp.setView(tv);
            builderHelp.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
            builderHelp.show();

            return true;
        } else if (id == R.id.menu_maintain_icon_add_custom) {
            AtomicInteger kind = new AtomicInteger(0);
            new AlertDialog.Builder(ActivityMaintainIcon.this)
                    .setSingleChoiceItems(new String[]{getString(R.string.choose_general_photo), getString(R.string.choose_png_file)}, kind.get(), (dialog1, which) -> kind.set(which))
                    .setPositiveButton(R.string.continue_, (dialog, which) -> {
                        if (kind.get() == 0) {
                            startActivityForResult(CropImage.activity().setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).getIntent(ActivityMaintainIcon.this), REQ_ADD_CUST_IMG);
                        } else if(kind.get() == 1) {
                            Intent intentPng = new Intent(Intent.ACTION_GET_CONTENT);
                            intentPng.addCategory(Intent.CATEGORY_OPENABLE);
                            intentPng.setType("image/png");
                            startActivityForResult(intentPng, REQ_ADD_CUST_IMG_PNG);
                        }
                    }).show();
            return true;
        } else if (id == R.id.menu_maintain_icon_custom_quality) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMaintainIcon.this);
            builder.setTitle(R.string.custom_icon_quality);
            // The stored quality is the index of the chosen size, from 0 for 128x128 to 3 for
            // 1024x1024, and the current value is preselected. Picking one saves it at once and
            // closes the dialog, with no OK button needed.
            builder.setSingleChoiceItems(new String[]{"128x128", "256x256", "512x512", "1024x1024"}, DataAccess.getConfig_CUST_ICON_QUALITY(ActivityMaintainIcon.this), (dialog, which) -> {
                DataAccess.setConfig_CUST_ICON_QUALITY(ActivityMaintainIcon.this, which);
                update();
                dialog.dismiss();
                Toast.makeText(ActivityMaintainIcon.this, R.string.saved, Toast.LENGTH_SHORT).show();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        } else if (id == R.id.menu_maintain_icon_reset) {
            AlertDialog.Builder builderReset = new AlertDialog.Builder(ActivityMaintainIcon.this);
            builderReset.setTitle(getResources().getString(R.string.reset));
            builderReset.setIcon(R.drawable.publib_ic_reset_1);
            builderReset.setMessage(getResources().getString(R.string.really_reset_your_picture_will_not_be_deleted_));
            // Reset writes an empty order string and quality index 0, then update rebuilds the
            // lists from whatever the stored icon info yields. No custom icon is deleted here.
            builderReset.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                DataAccess.createInst(ActivityMaintainIcon.this).putDbConfig_ICONS_OTHER_INFO("");
                DataAccess.setConfig_CUST_ICON_QUALITY(ActivityMaintainIcon.this, 0);
                update();
                Toast.makeText(ActivityMaintainIcon.this, R.string.done, Toast.LENGTH_SHORT).show();
            });
            builderReset.setNegativeButton(android.R.string.no, null);
            builderReset.show();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refills both lists from storage and redraws them. The second card and tvMore stay hidden
     * while the second list is empty.
     */
    private void update() {
        updateListIconIdContent();
        adapter1.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();

        if (listIconId2.size() > 0) {
            tvMore.setVisibility(View.VISIBLE);
            cv2.setVisibility(View.VISIBLE);
        } else {
            tvMore.setVisibility(View.GONE);
            cv2.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts the complete icon info list and splits it by isVisibleRegion, keeping the sorted order
     * within each list. Both lists are cleared first so that repeated calls do not duplicate ids.
     */
    private void updateListIconIdContent() {
        List<IconOtherInfo> tmpList = Tool.getCompleteIconOtherInfoList(ActivityMaintainIcon.this);
        Tool.sortIconOtherInfoList(tmpList);

        listIconId1.clear();
        listIconId2.clear();
        for (IconOtherInfo ioi : tmpList) {
            if (ioi.isVisibleRegion) {
                listIconId1.add(ioi.iconId);
            } else {
                listIconId2.add(ioi.iconId);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Maps request codes to the kinds the static handler expects; for example,
        // REQ_EDIT_CUST_IMG_PNG (4) becomes 3. Any other code gives -1, which matches no branch
        // there, so nothing is saved and the callback does not run.
        int kind = REQ_ADD_CUST_IMG == requestCode ? 0 : (REQ_EDIT_CUST_IMG == requestCode ? 1 : (REQ_ADD_CUST_IMG_PNG == requestCode ? 2 : (REQ_EDIT_CUST_IMG_PNG == requestCode ? 3 : -1)));
        handleActivityResultForCustImg(ActivityMaintainIcon.this, kind, resultCode, intent, iconIdForEditCustom, (args) -> {
            if (kind == 0 || kind == 2) { //只有add後，要scroll。
                rv1.scrollToPosition(0);
            }
            update();
        });
    }

    /**
     * Saves a custom icon from a picker result.
     * kind: 0 = add cropped image, 1 = edit cropped image, 2 = add PNG, 3 = edit PNG.
     */
    public static void handleActivityResultForCustImg(Activity activity, int kind, int resultCode, Intent data,
                                                      int iconIdForEditCustom, PubTool.IMyIInterface<Integer> doAction) {
        // Any failure inside, including errors from the OrThrow database calls, reaches the outer
        // catch, which logs it and shows a toast, and the callback then does not run.
        try {
            if (kind == 0 || kind == 1) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // A cropper result other than OK or the error code, such as a cancel, does
                // nothing.
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUriContent();
                    Bitmap bitmap = PubTool.decodeMyBitmap(activity, resultUri); //不用cache，一次性使用。
                    // Each side is capped separately at getCustIconSaveMaxWH and never scaled up.
                    // With a cap of 512, a 2000x2000 crop becomes 512x512, while a 300x300 crop
                    // keeps its size.
                    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, Math.min(bitmap.getWidth(), Tool.getCustIconSaveMaxWH(activity)), Math.min(bitmap.getHeight(), Tool.getCustIconSaveMaxWH(activity)), true);

                    byte[] dataJpg = PubTool.myJpegCompress(bitmapScaled, (percent) -> {
                    });

                    int iconId = -1;
                    if (kind == 0) {
                        // JPEG icons are stored with flag 0, while PNG icons use background*100+1.
                        iconId = DataAccess.createInst(activity).insertCustomIconOrThrow(dataJpg, 0).iconId;
                    } else if (kind == 1) {
                        iconId = DataAccess.createInst(activity).updateCustomIconOrThrow(iconIdForEditCustom, dataJpg, 0).iconId;
                        Tool.clearAllShowLog(activity);
                        Tool.refreshAllOnNotification(activity, false);
                    }
                    Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
                    // Both bitmaps are recycled only after the JPEG bytes exist. The cropper's
                    // output files are then deleted, and a failure there is only logged, so the
                    // icon still counts as saved.
                    bitmapScaled.recycle();
                    bitmap.recycle();
                    try {
                        int deletedCount = PubTool.deleteFilesForUri(activity, resultUri);
                        PubTool.handleDebug("For CropImage: deleted files count: " + deletedCount);
                    } catch (Exception ex) {
                        PubTool.handleException(Tool.DefaultLogTag, ex);
                    }

                    if(doAction != null) {
                        doAction.runNoReturn(iconId);
                    }

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception exception = result.getError();
                    Toast.makeText(activity, activity.getString(R.string.error) + ":" + exception.toString(), Toast.LENGTH_SHORT).show();
                    PubTool.handleException(exception);
                }
            } else if (kind == 2 || kind == 3) {
                if (resultCode == RESULT_OK && data != null) {
                    Uri resultUri = data.getData();
                    Bitmap bitmap = PubTool.decodeMyBitmap(activity, resultUri); //不用cache，一次性使用。
                    // The PNG is not cropped, so it is forced into a square on its longest edge.
                    // With a cap of 512, a 400x200 image becomes 400x400, stretching the short
                    // side, and a 2000x1000 image becomes 512x512.
                    int edge = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    int edgeScaled = Math.min(edge, Tool.getCustIconSaveMaxWH(activity));
                    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, edgeScaled, edgeScaled, true);

                    byte[] dataPng = PubTool.myPngCompress(bitmapScaled, (compressRatio) -> {});

                    // The limit is 512*1024*3 = 1,572,864 bytes of compressed PNG. Larger data is
                    // refused with an info dialog, and its bitmaps are recycled right away.
                    if(dataPng.length < 512*1024*3) {
                        // Index 2, the blue background, is preselected. The dialog cannot be
                        // cancelled, so OK is the only way out; the data, the choice holder and
                        // both bitmaps go to ActivityMaintainIconClickListener instead of being
                        // recycled here.
                        AtomicInteger bgSolid = new AtomicInteger(2);
                        new AlertDialog.Builder(activity)
                                .setSingleChoiceItems(new String[]{activity.getString(R.string.my_notification_add_white_background),
                                        activity.getString(R.string.my_notification_add_black_background),
                                        activity.getString(R.string.my_notification_add_blue_background),
                                        activity.getString(R.string.my_notification_add_green_background),
                                        activity.getString(R.string.my_notification_add_red_background),
                                        activity.getString(R.string.my_notification_add_no_background)}, bgSolid.get(), (dialog1, which) -> bgSolid.set(which))
                                .setPositiveButton(android.R.string.ok, new ActivityMaintainIconClickListener(kind, activity, dataPng, bgSolid, iconIdForEditCustom, bitmap, bitmapScaled, doAction))
                                .setCancelable(false).show();

                    } else {
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.my_notification_import_png_info)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        bitmapScaled.recycle();
                        bitmap.recycle();

                    }
                }
            }
        } catch (Exception ex) {
            PubTool.handleException(Tool.DefaultLogTag, ex);
            Toast.makeText(activity, activity.getString(R.string.error) + ":" + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The OK of the PNG background choice (through ActivityMaintainIconClickListener): saves the
     * PNG with flag background*100+1. kind is 2 to add, 3 to edit the icon iconIdForEditCustom.
     */
    public static void handleCustImgDialogClick(int kind, Activity activity, byte[] dataPng, AtomicInteger bgSolid, int iconIdForEditCustom,
                                                Bitmap bitmap, Bitmap bitmapScaled, PubTool.IMyIInterface<Integer> doAction,
                                                DialogInterface dialog, int which) {
        // The saved flag combines the background index with the PNG marker 1: white (0) gives 1,
        // blue (2) gives 201, and no background (5) gives 501. bgSolid is read when OK is pressed,
        // so it holds the user's last choice.
        int iconId = -1;
        if (kind == 2) {
            iconId = DataAccess.createInst(activity).insertCustomIconOrThrow(dataPng, bgSolid.get() * 100 + 1).iconId;
        } else if (kind == 3) {
            iconId = DataAccess.createInst(activity).updateCustomIconOrThrow(iconIdForEditCustom, dataPng, bgSolid.get() * 100 + 1).iconId;
            // As on the JPEG edit path, replacing an image clears the show log and refreshes
            // notifications, while adding one does not.
            Tool.clearAllShowLog(activity);
            Tool.refreshAllOnNotification(activity, false);
        }
        Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
        bitmapScaled.recycle();
        // The bitmaps passed along from the PNG path are recycled here, after the PNG bytes were
        // already made.
        bitmap.recycle();

        if(doAction != null) {
            doAction.runNoReturn(iconId);
        }
    }

    /**
     * Both helpers show msg with Toast.LENGTH_LONG, longer than the short confirmation toasts used
     * elsewhere in this class.
     */
    private static void showToast1(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    private static void showToast2(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
