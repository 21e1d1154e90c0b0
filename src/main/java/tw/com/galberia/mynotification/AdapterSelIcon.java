/*
 * Lays out a flat list of icon ids as a grid for a RecyclerView, with four icons in each row. The
 * adapter reports how many rows are needed. Each bound row fills its four image slots from the
 * part of the list that starts at row times four, and hides any slot past the end of the list.
 * Each visible slot stores its icon id as the view tag. The holder's shared click listener reads
 * that tag back and passes it to the OnIconClick callback.
 */
package tw.com.galberia.mynotification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.PubTool;

/**
 * 每一列顯示4個icon, 按下icon時以其icon id 回呼 OnIconClick
 */
public class AdapterSelIcon extends RecyclerView.Adapter<AdapterSelIcon.MyViewHolder> {
    private Context context = null;
    private List<Integer> listIconId;
    private OnIconClick mOnIconClick = null;

    AdapterSelIcon(Context context, List<Integer> listIconId, OnIconClick onIconClick) {
        this.context = context;
        this.listIconId = listIconId;
        this.mOnIconClick = onIconClick;
    }

    @Override
    public int getItemCount() {
        //列數: 每列4個, 不足一列也算一列
        int xPerLine = 4;
        // Ceiling division. For 10 icons, 10 / 4 = 2 full rows, plus 1 because 10 % 4 = 2 > 0,
        // giving 3 rows. An empty list gives 0 rows.
        return listIconId.size() / xPerLine + (listIconId.size() % xPerLine > 0 ? 1 : 0);
    }

    @Override
    public AdapterSelIcon.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_icon_each, parent, false);
        return new AdapterSelIcon.MyViewHolder(v, mOnIconClick);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //顯示圖示, 進行塞值

        //第幾個時是塞入哪個icon
        int firstIconIndex = position * 4;

        // Row 2 covers list indexes 8 to 11. With 10 icons, slots 2 and 3 get indexes 10 and 11,
        // so setIcon hides them.
        setIcon(firstIconIndex, holder.iv_0);
        setIcon(firstIconIndex + 1, holder.iv_1);
        setIcon(firstIconIndex + 2, holder.iv_2);
        setIcon(firstIconIndex + 3, holder.iv_3);
    }

    /**
     * Shows the icon at iconIndex in the given slot, or hides the slot when the index is past the
     * end of the list. The tag set here is what the click listener casts back to int. Hidden slots
     * have their tag cleared so a reused row does not keep an id from an earlier bind.
     */
    private void setIcon(int iconIndex, ImageView ivSet) {
        if (iconIndex < listIconId.size()) {
            ivSet.setVisibility(View.VISIBLE);
            ivSet.setTag(listIconId.get(iconIndex));
            // The drawable is sized to the slot's layout-param width and height from the inflated
            // row layout.
            Tool.MyIcon myIcon = Tool.getIcon(context, listIconId.get(iconIndex), ivSet.getLayoutParams().width, ivSet.getLayoutParams().height);
            ivSet.setImageDrawable(myIcon.mainImg);
            ivSet.setBackgroundResource(myIcon.bgResId);
        } else {
            ivSet.setVisibility(View.GONE);
            ivSet.setTag(null);
        }
    }

    public interface OnIconClick {
        void onIconClick(int iconResId);
    }

    /*
    Common static MyViewHolder
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_0, iv_1, iv_2, iv_3;
        OnIconClick onIconClick = null;

        MyViewHolder(View itemView, OnIconClick onIconClick) {
            super(itemView);
            this.onIconClick = onIconClick;
            iv_0 = itemView.findViewById(R.id.sel_icon_each_iv_0);
            iv_1 = itemView.findViewById(R.id.sel_icon_each_iv_1);
            iv_2 = itemView.findViewById(R.id.sel_icon_each_iv_2);
            iv_3 = itemView.findViewById(R.id.sel_icon_each_iv_3);

            // One listener serves all four slots. It reads the icon id from the clicked view's
            // tag, which setIcon sets only on visible slots.
            View.OnClickListener clickEvent = clickedView -> {
                if (onIconClick != null) {
                    onIconClick.onIconClick((int) clickedView.getTag());
                }
            };
            iv_0.setOnClickListener(clickEvent);
            iv_1.setOnClickListener(clickEvent);
            iv_2.setOnClickListener(clickEvent);
            iv_3.setOnClickListener(clickEvent);

            // Each slot gets its own scale-animation touch listener, with a factor of 0.9 on both
            // axes.
            iv_0.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f, 0.9f));
            iv_1.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f, 0.9f));
            iv_2.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f, 0.9f));
            iv_3.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f, 0.9f));

        }
    }
}
