/*
 * Shows notification entries as list rows and turns taps on each row into calls to listeners set
 * by the owning screen. onBindViewHolder paints a row from its Noti: icon, title, content, on/off
 * and progress state, time text and background colour, highlight, and custom sort arrows. Each
 * MyViewHolder keeps a reference to the adapter, so it uses whatever listeners the setters last
 * installed. It reads the tapped row's index from getLayoutPosition at tap time. The sort arrows
 * work in order: the pre-click callback runs, then an animation is posted, and when it ends the
 * shared list is reordered, every row's sort index is saved, and the clicked callback runs.
 */
package tw.com.galberia.mynotification;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.PubTool;

public class AdapterNotiList extends RecyclerView.Adapter<AdapterNotiList.MyViewHolder> {
    private Context context;
    private List<Noti> listNoti;
    private SimpleDateFormat sdf;

    /**
     * Searched by tag during sort animations to find the two rows being swapped, so it must be the
     * view that contains the rows tagged in onBindViewHolder.
     */
    private ViewGroup mParentView;

    /**
     * Called on every bind without a null check, so a listener must be passed in.
     */
    private OnGetHighlightIdListener mOnGetHighlightIdListener = null;
    private PubTool.IMyIInterface<Long> mIOnSortButtonPreClick = null; // 代表 上下微調的按鈕 被點擊的前一刻
    private PubTool.IMyIInterface<Long> mIOnSortButtonClicked = null; // 代表 上下微調的按鈕 被點擊


    /**
     * The two sort callbacks are invoked from the sort arrows without null checks, so both must be
     * supplied whenever those arrows can show.
     */
    AdapterNotiList(Context context, List<Noti> listNoti, ViewGroup parentView, OnGetHighlightIdListener onGetHighlightIdListener, PubTool.IMyIInterface<Long> onSortButtonPreClick, PubTool.IMyIInterface<Long> onSortButtonClicked) {
        this.context = context;
        this.listNoti = listNoti;
        this.mParentView = parentView;

        this.mOnGetHighlightIdListener = onGetHighlightIdListener;
        this.mIOnSortButtonPreClick = onSortButtonPreClick;
        this.mIOnSortButtonClicked = onSortButtonClicked;

        sdf = new SimpleDateFormat(context.getResources().getString(R.string.date_time_format_17));
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemBtnOnOffClickListener {
        void onItemBtnOnOffClick(Button btn, int position, boolean isOn);
    }

    /**
     * progress is the holder's value after the tap toggled it: 1 after a tap on 0, and 0 after a
     * tap on 1.
     */
    public interface OnItemBtnProgressClickListener {
        void onItemBtnProgressClick(View v, int position, long progress);
    }

    /**
     * actionType is 0 for edit, 1 for delete and 2 for more, as set by the holder's action
     * listener.
     */
    public interface OnItemBtnActionClickListener {
        void onItemBtnActionClick(Button btnActionType, int position, int actionType);
    }

    /**
     * 因為在 recyclerView 滑動時, 大部分的 item 其實有一些是 會被拿來 reuse 重新再用,
     * 所以才要透過 interface 給外部, 指定 現在反白指定對哪一個 item
     */
    public interface OnGetHighlightIdListener {
        long getHighlightId();
    }

    /**
     * 有外部要獨自可以設定
     */
    private OnItemClickListener mOnItemClickListener = null;

    void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * 有外部要獨自可以設定
     */
    private OnItemBtnOnOffClickListener mOnItemBtnOnOffClickListener = null;

    void setOnItemBtnOnOffClickListener(OnItemBtnOnOffClickListener mOnItemBtnOnOffClickListener) {
        this.mOnItemBtnOnOffClickListener = mOnItemBtnOnOffClickListener;
    }


    /**
     * 有外部要獨自可以設定
     */
    private OnItemBtnProgressClickListener mOnItemBtnProgressClickListener = null;

    void setOnItemBtnProgressClickListener(OnItemBtnProgressClickListener mOnItemBtnProgressClickListener) {
        this.mOnItemBtnProgressClickListener = mOnItemBtnProgressClickListener;
    }


    /**
     * 有外部要獨自可以設定
     */
    private OnItemBtnActionClickListener mOnItemBtnActionClickListener = null;

    void setOnItemBtnActionClickListener(OnItemBtnActionClickListener mOnItemBtnActionClickListener) {
        this.mOnItemBtnActionClickListener = mOnItemBtnActionClickListener;
    }


    @Override
    public int getItemCount() {
        return listNoti.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.noti_each, parent, false);
        return new MyViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final Noti noti = listNoti.get(position);

        // The tag joins the class name and position, for example "...AdapterNotiList-row-4". The
        // sort animation looks up this tag in mParentView to find a row by its index.
        holder.vgOuter.setTag(AdapterNotiList.class.getName() + "-row-" + position);

        // The icon is sized to the ImageView's layout params so the image fits the row's icon
        // slot.
        Tool.MyIcon myIcon = Tool.getIcon(context, noti.getIcon(), holder.ivIcon.getLayoutParams().width, holder.ivIcon.getLayoutParams().height);

        holder.ivIcon.setImageDrawable(myIcon.mainImg);
        holder.ivIcon.setBackgroundResource(myIcon.bgResId);

        holder.tv_title.setText(noti.getTitle());

        // Highlight and the action bar are decided on every bind from the listener's id and are
        // not stored in the holder. A reused holder therefore can't keep the highlight of its
        // previous row.
        if (mOnGetHighlightIdListener.getHighlightId() == noti.getId()) {
            holder.vHighlight.setVisibility(View.VISIBLE);
            holder.llAction.setVisibility(View.VISIBLE);
        } else {
            holder.vHighlight.setVisibility(View.GONE);
            holder.llAction.setVisibility(View.GONE);
        }

        // Content that is null or only whitespace hides the line; otherwise the trimmed text is
        // flattened for a single line.
        if (PubTool.GetEmptyStrIfNullOrOri(noti.getContent()).trim().length() == 0) {
            holder.tv_content.setVisibility(View.GONE);
        } else {
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_content.setText(PubTool.replaceStrForShowSingleLine(PubTool.GetEmptyStrIfNullOrOri(noti.getContent()).trim()));
        }

        // on/off ===============
        holder.isOn = noti.isOn();
        // The on/off state copied into the holder just above lets the tap handler toggle without
        // reading the list; every bind resets it from the model.
        holder.btnOnOff.setBackgroundResource(noti.isOn() ? R.drawable.ic_on : R.drawable.ic_off);

        // finish ===============
        holder.progress = noti.getProgress();
        // A progress of -1 means the entry has no progress and hides the icon. 0 shows undone, and
        // any other value shows done.
        if(noti.getProgress() == -1){
            holder.ivProgress.setVisibility(View.GONE);
        } else {
            holder.ivProgress.setVisibility(View.VISIBLE);
            holder.ivProgress.setImageResource(noti.getProgress() == 0 ? R.drawable.ic_undone : R.drawable.ic_done);
        }


        // Without a reference time there is no time text, and the background comes from the
        // no-time colour.
        Date refTime = noti.getRefTime();
        if (null == refTime) {
            // Each colour field uses -1 to mean "use the default", so a nosettime of -1 falls back
            // to the configured default colour for entries without a time.
            holder.ll.setBackgroundResource(Tool.getCorlorResId(noti.getNosettime() == -1 ? Tool.getDefaultColorNosettimeNo(context) : noti.getNosettime(), 1)); // 尚未設定時間時, 背景的樣子
            holder.tv_date_info.setVisibility(View.GONE);
        } else {
            holder.tv_date_info.setVisibility(View.VISIBLE);
            // The time text is measured against the current moment at bind time, so it changes
            // only when the row is bound again.
            Tool.MyNotiShowedTimeStrWraper wraper = Tool.getNotiTimeStr(context, noti.getRefTime(), new Date(), DataAccess.getConfig_TIME_FORMAT_MAIN_PAGE(context));
            holder.tv_date_info.setText(wraper.timeStr);
            holder.tv_date_info.setTextColor(wraper.isFutureOrNow ? Color.BLUE : Tool.PAST_TIME_TEXT);
            // Future or present times get blue text and the future colour. Past times get
            // Tool.PAST_TIME_TEXT and the past colour. Each colour falls back to its default when
            // its field is -1.
            holder.ll.setBackgroundResource(wraper.isFutureOrNow ? Tool.getCorlorResId(noti.getFuture() == -1 ? Tool.getDefaultColorFutureNo(context) : noti.getFuture(), 1) : Tool.getCorlorResId(noti.getPast() == -1 ? Tool.getDefaultColorPastNo(context) : noti.getPast(), 1));
        }

        // sort
        if (DataAccess.getSettingShowCustSortButtons(context) /* 是否要開放自定義的排序按鈕 */
                && DataAccess.getConfig_SORT(context) == 10 /* 自定義自己排序 */
                && listNoti.size() > 1 /* 個數大於 1 */
        ) {
            // Arrows show only with the setting on, sort mode 10 and at least two items. INVISIBLE
            // at the ends keeps the spacing: with 4 items, row 0 hides up and row 3 hides down.
            if (position == 0) {
                holder.ivSortUp.setVisibility(View.INVISIBLE);
            } else {
                holder.ivSortUp.setVisibility(View.VISIBLE);
            }
            if (position == listNoti.size() - 1) {
                holder.ivSortDown.setVisibility(View.INVISIBLE);
            } else {
                holder.ivSortDown.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivSortUp.setVisibility(View.GONE);
            holder.ivSortDown.setVisibility(View.GONE);
        }

    }

    /**
     * Shared by every holder, so a new on/off or progress toast cancels the previous one instead
     * of queuing behind it.
     */
    private static Toast toast;

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ViewGroup vgOuter;
        LinearLayout ll;
        LinearLayout llAction;

        TextView tv_title;
        TextView tv_content;
        TextView tv_date_info;

        View vHighlight;
        Button btnOnOff;
        Button btnEdit;
        Button btnDelete;
        Button btnMore;

        ImageView ivIcon;

        ImageView ivSortUp;
        ImageView ivSortDown;

        ImageView ivProgress;
        /**
         * These are local copies of the bound state that the buttons toggle; progress stays -1
         * until the first bind.
         */
        boolean isOn;
        long progress = -1;

        /**
         * Gives the click handlers access to the adapter's list, listeners, context and parent
         * view.
         */
        private final AdapterNotiList mAdapter;

        MyViewHolder(View itemView, final AdapterNotiList adapter) {
            super(itemView);

            mAdapter = adapter;

            // 外部可設定此 listener
            itemView.setOnClickListener(v -> {
                // getLayoutPosition is negative while the holder has no position, such as during
                // removal, so taps at that time are ignored.
                if (getLayoutPosition() >= 0 && mAdapter.mOnItemClickListener != null) {
                    mAdapter.mOnItemClickListener.onItemClick(v, getLayoutPosition());
                }
            });

            vgOuter = itemView.findViewById(R.id.noti_each_fl_outer);
            ll = itemView.findViewById(R.id.noti_each_ll);
            llAction = itemView.findViewById(R.id.noti_each_ll_action);
            tv_title = itemView.findViewById(R.id.noti_each_tv_title);
            tv_content = itemView.findViewById(R.id.noti_each_tv_content);
            tv_date_info = itemView.findViewById(R.id.noti_each_tv_ref_date_info);
            vHighlight = itemView.findViewById(R.id.noti_each_cv_highlight);
            btnOnOff = itemView.findViewById(R.id.noti_each_btn_on_off);
            btnEdit = itemView.findViewById(R.id.noti_each_btn_edit);
            btnDelete = itemView.findViewById(R.id.noti_each_btn_delete);
            btnMore = itemView.findViewById(R.id.noti_each_btn_more);
            ivIcon = itemView.findViewById(R.id.noti_each_iv_icon);
            ivSortUp = itemView.findViewById(R.id.noti_each_iv_cust_sort_up);
            ivSortDown = itemView.findViewById(R.id.noti_each_iv_cust_sort_down);
            ivProgress = itemView.findViewById(R.id.noti_each_iv_progress);

            // 外部可設定此 listener
            btnOnOff.setOnClickListener(v -> {
                if (getLayoutPosition() >= 0) {
                    // The new state is shown and announced at once; saving it is left to the
                    // on/off listener, which receives the flipped value.
                    isOn = !isOn;
                    btnOnOff.setBackgroundResource(isOn ? R.drawable.ic_on : R.drawable.ic_off);
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(v.getContext().getApplicationContext(), v.getContext().getString(R.string.notification) + "：" + v.getContext().getString(isOn ? R.string.on : R.string.off), Toast.LENGTH_SHORT);
                    toast.show();

                    if (mAdapter.mOnItemBtnOnOffClickListener != null) {
                        mAdapter.mOnItemBtnOnOffClickListener.onItemBtnOnOffClick(btnOnOff, getLayoutPosition(), isOn);
                    }
                }
            });

            // 外部可設定此 listener
            ivProgress.setOnClickListener(v -> {
                if (getLayoutPosition() >= 0) {
                    if (toast != null) toast.cancel();
                    // Only 0 and 1 toggle. Any other value leaves the icon unchanged and shows no
                    // toast, but the listener is still called with that value.
                    if (progress == 0) {
                        progress = 1;
                        ivProgress.setImageResource(R.drawable.ic_done);
                        toast = Toast.makeText(v.getContext().getApplicationContext(), v.getContext().getString(R.string.progress) + "：" + v.getContext().getString(R.string.my_notification_done), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (progress == 1) {
                        progress = 0;
                        ivProgress.setImageResource(R.drawable.ic_undone);
                        toast = Toast.makeText(v.getContext().getApplicationContext(), v.getContext().getString(R.string.progress) + "：" + v.getContext().getString(R.string.my_notification_undone), Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    if (mAdapter.mOnItemBtnProgressClickListener != null) {
                        mAdapter.mOnItemBtnProgressClickListener.onItemBtnProgressClick(ivProgress, getLayoutPosition(), progress);
                    }
                }
            });

            // 外部可設定此 listener
            View.OnClickListener listenerTmpAction = v -> {
                // Without an action listener, the edit, delete and more buttons do nothing.
                if(getLayoutPosition() >= 0){
                    if(mAdapter.mOnItemBtnActionClickListener != null){
                        if(v == btnEdit){
                            mAdapter.mOnItemBtnActionClickListener.onItemBtnActionClick(btnEdit, getLayoutPosition(), 0);
                        } else if (v == btnDelete){
                            mAdapter.mOnItemBtnActionClickListener.onItemBtnActionClick(btnDelete, getLayoutPosition(), 1);
                        } else if (v == btnMore){
                            mAdapter.mOnItemBtnActionClickListener.onItemBtnActionClick(btnMore, getLayoutPosition(), 2);
                        }
                    }
                }
            };
            btnEdit.setOnClickListener(listenerTmpAction);
            btnDelete.setOnClickListener(listenerTmpAction);
            btnMore.setOnClickListener(listenerTmpAction);

            // Both arrows share this listener and tell the direction apart by comparing v with
            // ivSortUp.
            View.OnClickListener listenerSortListener = v -> {
                try {
                    final int position = getLayoutPosition();
                    if (position < 0) return;
                    // The index is read at tap time. The target is one row above for the up arrow
                    // and one row below otherwise.
                    final int targetPosition = position + (v == ivSortUp ? -1 : 1);

                    // Runs before anything moves, with the id of the tapped entry.
                    mAdapter.mIOnSortButtonPreClick.runNoReturn(mAdapter.listNoti.get(position).getId());

                    // 使用 Handler 等外部 listener 先執行 後才進行動畫
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // 動畫完成後 的 執行項目
                            PubTool.IAnimationEnd onAnimationEnd = ()-> {
                                try{
                                    // Remove then insert moves the entry: for [A,B,C,D] with C at
                                    // 2 moved up, removing index 2 gives [A,B,D], and inserting at
                                    // 1 gives [A,C,B,D].
                                    Noti notiSource = mAdapter.listNoti.remove(position);
                                    mAdapter.listNoti.add(targetPosition, notiSource);
                                    // Every entry's index is written as its custom sort value, so
                                    // after the example A, C, B and D are stored as 0, 1, 2 and 3.
                                    for(int p = 0 ; p < mAdapter.listNoti.size() ; p++){
                                        // 存入檔
                                        DataAccess.createInst(mAdapter.context).updateNoti_custSort(mAdapter.listNoti.get(p).getId(), p);
                                    }
                                    // Called with the moved entry's id once the list and storage
                                    // agree. This path makes no notify call on the adapter itself.
                                    mAdapter.mIOnSortButtonClicked.runNoReturn(notiSource.getId());
                                } catch (Exception e2){
                                    PubTool.handleException("LogTag", e2);
                                }
                            };

                            // 透過 tag 抓想要動畫的兩個小孩
                            // 這兩個可能會有 其中之一拿不到
                            View viewToMoveMain = mAdapter.mParentView.findViewWithTag(AdapterNotiList.class.getName() + "-row-" + position);
                            // Either row may be off screen. The list changes only inside
                            // onAnimationEnd, so it changes only when the tapped row is found and
                            // animated.
                            View viewToMoveOther = mAdapter.mParentView.findViewWithTag(AdapterNotiList.class.getName() + "-row-" + targetPosition);

                            // The switch animation takes the upper row first: for up the target
                            // row is passed first, and for down the tapped row.
                            if (viewToMoveMain != null && viewToMoveOther != null) {
                                // 有兩個可動畫
                                if (v == ivSortUp) {
                                    // 往上移, 代表對應到的要往下
                                    PubTool.startTranslateAnimationSwitch(viewToMoveOther, viewToMoveMain, onAnimationEnd);
                                } else {
                                    // 往下移, 代表對應到的要往上
                                    PubTool.startTranslateAnimationSwitch(viewToMoveMain, viewToMoveOther, onAnimationEnd);
                                }
                            } else if (viewToMoveMain != null && viewToMoveOther == null) {
                                // When only the tapped row is found, it animates alone, upward or
                                // downward.
                                if (v == ivSortUp) {
                                    PubTool.startTranslateAnimationTopOrDown(viewToMoveMain, true, onAnimationEnd);
                                } else {
                                    PubTool.startTranslateAnimationTopOrDown(viewToMoveMain, false, onAnimationEnd);
                                }
                            }
                        } catch (Exception e1){
                            PubTool.handleException("LogTag", e1);
                        }
                    });

                } catch (Exception ebtnMoveUp) {
                    // Any failure in the tap, such as an out-of-range list index, goes to
                    // handleException instead of being thrown.
                    PubTool.handleException("LogTag", ebtnMoveUp);
                }
            };

            ivSortDown.setOnClickListener(listenerSortListener);
            ivSortUp.setOnClickListener(listenerSortListener);
        }
    }


}
