/*
 * Shows a list of icon ids as rows, each with an image and background from Tool.getIcon, and
 * reports taps on a row's small buttons through OnClick with a numeric type code.
 * onCreateViewHolder builds a MyViewHolder that holds the shared callback. onBindViewHolder stores
 * the row's position and icon id in the holder and decides which buttons show. When a button is
 * tapped, the holder's click listener reads those stored values. For move and remove it waits for
 * a row animation to end before calling back.
 */
package tw.com.galberia.mynotification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.DialogShowImg;
import tw.com.galberia.publib.PubTool;

public class AdapterMaintainIcon extends RecyclerView.Adapter<AdapterMaintainIcon.MyViewHolder> {
    private Context context;
    /**
     * Icon ids in display order; the adapter only reads this list by index and never changes it
     * itself.
     */
    private List<Integer> listIconId;
    private OnClick mOnClick = null;
    /**
     * When true the rows offer up, down and remove; when false they offer only add. It is fixed by
     * the constructor.
     */
    private boolean isShowRegion = true;

    AdapterMaintainIcon(Context context, List<Integer> listIconId, boolean isShowRegion, OnClick onClick) {
        this.context = context;
        this.listIconId = listIconId;
        this.isShowRegion = isShowRegion;
        this.mOnClick = onClick;
    }

    @Override
    public int getItemCount() {
        return listIconId.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maintain_icon_each, parent, false);
        return new MyViewHolder(view, mOnClick);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The position is saved so the holder's listener reports the index this row was last bound
        // at. The "row:" tag lets a neighbouring row find this view for the paired move animation.
        holder.position = position;
        holder.itemView.setTag("row:" + position);

        final int iconId = listIconId.get(position);
        holder.iconId = iconId;
        // The icon is sized to the ImageView's layout params so it fits the row's slot; the icon
        // tap below asks again with -1, -1 for the dialog image.
        Tool.MyIcon myIcon = Tool.getIcon(context, iconId, holder.ivIcon.getLayoutParams().width, holder.ivIcon.getLayoutParams().height);

        holder.ivIcon.setImageDrawable(myIcon.mainImg);
        holder.ivIcon.setBackgroundResource(myIcon.bgResId);

        // INVISIBLE keeps the arrow's space so rows stay aligned: with three icons, row 0 hides
        // up, row 2 hides down and row 1 shows both.
        if (isShowRegion) {
            if (position == 0) {
                holder.ivUp.setVisibility(View.INVISIBLE);
            } else {
                holder.ivUp.setVisibility(View.VISIBLE);
            }
            if (position == listIconId.size() - 1) {
                holder.ivDown.setVisibility(View.INVISIBLE);
            } else {
                holder.ivDown.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivUp.setVisibility(View.GONE);
            holder.ivDown.setVisibility(View.GONE);
        }

        // A lone icon can't be removed, so remove is hidden when the list has one item or none.
        if (isShowRegion) {
            if (getItemCount() <= 1) {
                holder.ivRemove.setVisibility(View.GONE);
            } else {
                holder.ivRemove.setVisibility(View.VISIBLE);
            }
            holder.ivAdd.setVisibility(View.GONE);
        } else {
            holder.ivRemove.setVisibility(View.GONE);
            holder.ivAdd.setVisibility(View.VISIBLE);
        }

        // Only ids of 10000 and above get delete and edit; lower ids show neither.
        if(iconId >= 10000){
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivEdit.setVisibility(View.VISIBLE);
        }else {
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivEdit.setVisibility(View.GONE);
        }


        // 動畫
        holder.ivIcon.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f, 0.9f));

        holder.ivIcon.setOnClickListener(v -> {
            Tool.MyIcon myIco = Tool.getIcon(context, iconId, -1, -1);
            new DialogShowImg(context, myIco.mainImg, myIco.bgResId).show();
        });

    }

    /**
     * type is the tag of the tapped button: 1 up, 2 down, 3 add, 4 remove, 5 delete, 6 edit.
     * position and id are the values from the holder's last bind.
     */
    public interface OnClick {
        void onClick(int position, int id, int type);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUp;
        ImageView ivDown;
        ImageView ivRemove;
        ImageView ivAdd;
        ImageView ivIcon;
        ImageView ivDelete;
        ImageView ivEdit;

        /**
         * Both are -1 until the first bind and are overwritten on every rebind, since the holder
         * is reused for other rows.
         */
        int iconId = -1;
        int position = -1;

        OnClick onClick = null;

        MyViewHolder(View itemView, OnClick onClick) {
            super(itemView);
            this.onClick = onClick;

            ivIcon = itemView.findViewById(R.id.maintain_icon_each_iv_icon);
            ivEdit = itemView.findViewById(R.id.maintain_icon_each_iv_edit);
            ivDelete = itemView.findViewById(R.id.maintain_icon_each_iv_delete);
            ivUp = itemView.findViewById(R.id.maintain_icon_each_iv_up);
            ivDown = itemView.findViewById(R.id.maintain_icon_each_iv_down);
            ivAdd = itemView.findViewById(R.id.maintain_icon_each_iv_add);
            ivRemove = itemView.findViewById(R.id.maintain_icon_each_iv_remove);

            // 跟 public interface OnClick { 裡 的 type 對應
            ivUp.setTag(1);
            ivDown.setTag(2);
            ivAdd.setTag(3);
            ivRemove.setTag(4);
            ivDelete.setTag(5);
            ivEdit.setTag(6);

            // One listener serves all six buttons and branches on which view was tapped.
            View.OnClickListener onClickListener = v -> {
                if (v == ivUp || v == ivDown) {
                    // The callback runs only when the vertical animation ends, so the caller hears
                    // of the tap after this row has slid toward its neighbour.
                    Tool.startTranslateAnimationV(itemView, v == ivUp, () -> {
                        if(onClick != null){
                            onClick.onClick(position, iconId, (Integer) v.getTag());
                        }
                    });
                    // 對面的小孩同步
                    View viewCounterPart = itemView.getRootView().findViewWithTag("row:" + (position + (v == ivUp ? -1 : 1)));
                    if (viewCounterPart != null) {
                        Tool.startTranslateAnimationV(viewCounterPart, v != ivUp, null);
                    }
                } else{
                    // Remove slides the row sideways first and reports the tap when that animation
                    // ends.
                    if(v == ivRemove){
                        Tool.startTranslateAnimationH(itemView, false, ()-> {
                            if(onClick != null){
                                onClick.onClick(position, iconId, (Integer) v.getTag());
                            }
                        });
                    } else {
                        // 不動畫
                        if(onClick != null){
                            onClick.onClick(position, iconId, (Integer) v.getTag());
                        }
                    }
                }
            };
            ivUp.setOnClickListener(onClickListener);
            ivDown.setOnClickListener(onClickListener);
            ivAdd.setOnClickListener(onClickListener);
            ivRemove.setOnClickListener(onClickListener);
            ivDelete.setOnClickListener(onClickListener);
            ivEdit.setOnClickListener(onClickListener);
        }


    }

}
