package tw.com.galberia.publib;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Stand-in for the maker's library (tw.com.galberia.publib): shows an image large, on its background. */
public class DialogShowImg {
    private final AlertDialog dialog;

    public DialogShowImg(Context context, BitmapDrawable img, int bgResId) {
        ImageView iv = new ImageView(context);
        iv.setImageDrawable(img);
        iv.setBackgroundResource(bgResId);
        iv.setAdjustViewBounds(true);
        int size = PubTool.dipToPx(context, 240);
        iv.setMinimumWidth(size);
        iv.setMinimumHeight(size);
        dialog = new AlertDialog.Builder(context).setView(iv).setPositiveButton(android.R.string.ok, null).create();
    }

    public void show() {
        dialog.show();
    }
}
