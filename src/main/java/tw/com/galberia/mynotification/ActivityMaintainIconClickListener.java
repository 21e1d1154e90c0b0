package tw.com.galberia.mynotification;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

import tw.com.galberia.publib.PubTool;

// 將自訂圖片對話框的點擊事件轉交給ActivityMaintainIcon處理。
public final class ActivityMaintainIconClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final byte[] imageBytes;
    public final int index;
    public final AtomicInteger counter;
    public final int flag;
    public final Bitmap bitmap;
    public final Bitmap previewBitmap;
    public final PubTool.IMyIInterface callback;

    public ActivityMaintainIconClickListener(final int index, final Activity activity, final byte[] imageBytes, final AtomicInteger counter, final int flag, final Bitmap bitmap, final Bitmap previewBitmap, final PubTool.IMyIInterface callback) {
        this.index = index;
        this.activity = activity;
        this.imageBytes = imageBytes;
        this.counter = counter;
        this.flag = flag;
        this.bitmap = bitmap;
        this.previewBitmap = previewBitmap;
        this.callback = callback;
    }

    /**
     * This listener holds no logic of its own. Its fields are fixed at construction, and the
     * shared AtomicInteger is the only value the handler can change and have the creator see.
     */
    @Override public void onClick(final DialogInterface dialogInterface, final int id) {
        ActivityMaintainIcon.handleCustImgDialogClick(this.index, this.activity, this.imageBytes, this.counter, this.flag, this.bitmap, this.previewBitmap, this.callback, dialogInterface, id);
    }
}
