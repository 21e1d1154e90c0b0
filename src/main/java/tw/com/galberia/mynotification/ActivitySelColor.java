package tw.com.galberia.mynotification;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.PubTool;

/**
 * Picks one of the 12 colours, the current one ("color") marked; where "text" is given, one more
 * choice labelled with it returns "textNo". Extras in: "mode", "color", "textNo", "text"; out:
 * "color".
 */
public class ActivitySelColor extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int current = getIntent().getIntExtra("color", -1);
        String text = getIntent().getStringExtra("text");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = PubTool.dipToPx(this, 8);
        root.setPadding(pad, pad, pad, pad);
        if (text != null) {
            Button btnText = new Button(this);
            btnText.setText(text);
            btnText.setOnClickListener(v -> choose(getIntent().getIntExtra("textNo", -1)));
            root.addView(btnText);
        }
        LinearLayout row = null;
        for (int no = 1; no <= 12; no++) {
            if (row == null || row.getChildCount() == 4) {
                row = new LinearLayout(this);
                root.addView(row);
            }
            TextView tv = new TextView(this);
            tv.setBackgroundResource(Tool.getCorlorResId(no, 1));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(24);
            tv.setText(no == current ? "✓" : "");
            final int color = no;
            tv.setOnClickListener(v -> choose(color));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, PubTool.dipToPx(this, 64), 1);
            lp.setMargins(pad, pad, pad, pad);
            row.addView(tv, lp);
        }
        setContentView(root);
    }

    private void choose(int color) {
        setResult(RESULT_OK, new Intent().putExtra("color", color));
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
