package tw.com.galberia.publib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): what its screens share, a plain
 * vertical page with an ad banner at the bottom, and file copies.
 */
class ScreenHelp {
    final Activity activity;
    final LinearLayout page;
    final FrameLayout adView;

    ScreenHelp(Activity activity) {
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        int pad = PubTool.dipToPx(activity, 12);
        page.setPadding(pad, pad, pad, pad);
        scroll.addView(page);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        adView = new FrameLayout(activity);
        root.addView(adView);
        activity.setContentView(root);
    }

    <T extends View> T add(T view) {
        page.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    TextView text(CharSequence s) {
        TextView tv = add(new TextView(activity));
        tv.setText(s);
        tv.setTextSize(16);
        return tv;
    }

    Button button(CharSequence s, View.OnClickListener l) {
        Button b = add(new Button(activity));
        b.setText(s);
        b.setOnClickListener(l);
        return b;
    }

    Switch toggle(CharSequence s, boolean checked, PubTool.IMyIInterface<Boolean> onChange) {
        Switch sw = add(new Switch(activity));
        sw.setText(s);
        sw.setChecked(checked);
        sw.setOnCheckedChangeListener((v, isChecked) -> onChange.runNoReturn(isChecked));
        return sw;
    }

    void showAd(long noAdDeadline) {
        PubTool.setAD(activity, 6.4f, adView, noAdDeadline, true);
    }

    static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }

    /** Puts a copy over a database file; its stale -wal and -shm files go. */
    static void copyOverDb(File from, File db) throws IOException {
        copy(from, db);
        new File(db.getPath() + "-wal").delete();
        new File(db.getPath() + "-shm").delete();
    }
}
