/*
 * Dialog click listener that stores the custom-image editing state given at construction. On every
 * button press it passes that state, the dialog and the pressed button index to
 * ActivityMaintainIcon.handleCustImgDialogClick, so all of the click logic lives in that static
 * method.
 */
package tw.com.galberia.mynotification;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

import tw.com.galberia.publib.PubTool;

// 將自訂圖片對話框的點擊事件轉交給ActivityMaintainIcon處理。
public final class ActivityMaintainIconClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final byte[] dataPng;
    public final int kind;
    /**
     * Shared mutable holder: the handler receives this same AtomicInteger instance, so any value
     * it sets is also seen by the code that built this listener.
     */
    public final AtomicInteger bgSolid;
    public final int iconIdForEditCustom;
    public final Bitmap bitmap;
    public final Bitmap bitmapScaled;
    public final PubTool.IMyIInterface<Integer> doAction;

    public ActivityMaintainIconClickListener(final int kind, final Activity activity, final byte[] dataPng, final AtomicInteger bgSolid, final int iconIdForEditCustom, final Bitmap bitmap, final Bitmap bitmapScaled, final PubTool.IMyIInterface<Integer> doAction) {
        this.kind = kind;
        this.activity = activity;
        this.dataPng = dataPng;
        this.bgSolid = bgSolid;
        this.iconIdForEditCustom = iconIdForEditCustom;
        this.bitmap = bitmap;
        this.bitmapScaled = bitmapScaled;
        this.doAction = doAction;
    }

    /**
     * Forwards the fields in constructor order, with kind first and the dialog and which appended
     * last; which is the standard DialogInterface button constant or item index.
     */
    @Override public void onClick(final DialogInterface dialogInterface, final int which) {
        ActivityMaintainIcon.handleCustImgDialogClick(this.kind, this.activity, this.dataPng, this.bgSolid, this.iconIdForEditCustom, this.bitmap, this.bitmapScaled, this.doAction, dialogInterface, which);
    }
}
