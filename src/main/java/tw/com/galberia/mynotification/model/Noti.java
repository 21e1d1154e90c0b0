package tw.com.galberia.mynotification.model;

import java.util.Date;

/**
 * One row of the noti table. A null refTime means no time is set; -1 in nosettime, past, future
 * and icon means the default, in custSort no custom place, in refTimeAutoAdd off and in progress
 * no progress (0 undone, 1 done).
 */
public class Noti {
    private final long id;
    private final Date createTime;
    private final Date modifyTime;
    private final String title;
    private final String content;
    private final Date refTime;
    private final boolean isOn;
    private final int nosettime;
    private final int past;
    private final int future;
    private final int icon;
    private final int custSort;
    private final long refTimeAutoAdd;
    private final long progress;

    public Noti(long id, Date createTime, Date modifyTime, String title, String content, Date refTime, boolean isOn,
                int nosettime, int past, int future, int icon, int custSort, long refTimeAutoAdd, long progress) {
        this.id = id;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.title = title;
        this.content = content;
        this.refTime = refTime;
        this.isOn = isOn;
        this.nosettime = nosettime;
        this.past = past;
        this.future = future;
        this.icon = icon;
        this.custSort = custSort;
        this.refTimeAutoAdd = refTimeAutoAdd;
        this.progress = progress;
    }

    public long getId() { return id; }
    public Date getCreateTime() { return createTime; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public Date getRefTime() { return refTime; }
    public boolean isOn() { return isOn; }
    public int getNosettime() { return nosettime; }
    public int getPast() { return past; }
    public int getFuture() { return future; }
    public int getIcon() { return icon; }
    public int getCustSort() { return custSort; }
    public long getRefTimeAutoAdd() { return refTimeAutoAdd; }
    public long getProgress() { return progress; }
}
