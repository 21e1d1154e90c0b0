package tw.com.galberia.mynotification;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.mynotification.model.IconOtherInfo;
import tw.com.galberia.mynotification.model.Tool;

/**
 * Picks an icon: the visible icons in their saved order, four a row, and -1 (the title's letter
 * icon). Extras in: "mode", "icon"; out: "icon".
 */
public class ActivitySelIcon extends AppCompatActivity {
    private final List<Integer> listIconId = new ArrayList<>();
    private AdapterSelIcon adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.icon);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button btnNoIcon = new Button(this);
        btnNoIcon.setText(R.string.no_icon);
        btnNoIcon.setOnClickListener(v -> choose(-1));
        root.addView(btnNoIcon);
        RecyclerView rv = new RecyclerView(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterSelIcon(this, listIconId, this::choose);
        rv.setAdapter(adapter);
        root.addView(rv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<IconOtherInfo> infos = Tool.getCompleteIconOtherInfoList(this);
        Tool.sortIconOtherInfoList(infos);
        listIconId.clear();
        for (IconOtherInfo info : infos) {
            if (info.isVisibleRegion) listIconId.add(info.iconId);
        }
        adapter.notifyDataSetChanged();
    }

    private void choose(int iconId) {
        setResult(RESULT_OK, new Intent().putExtra("icon", iconId));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.string.maintain_icons, 0, R.string.maintain_icons);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.maintain_icons) {
            startActivity(new Intent(this, ActivityMaintainIcon.class));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
