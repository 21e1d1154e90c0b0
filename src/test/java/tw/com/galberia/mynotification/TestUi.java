package tw.com.galberia.mynotification;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** What the tests read off and do to the screens. */
final class TestUi {
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowTitle(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.noti_each_tv_title)).getText().toString();
    }
}
