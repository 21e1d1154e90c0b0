package tw.com.galberia.mynotification.model;

import java.util.Date;

/**
 * One row of the showlog table: the drawn state of a note's notification when it was last posted.
 */
public class ShowLog {
    private final long id;
    private final long notiId;
    private final String state;
    private final Date time;

    public ShowLog(long id, long notiId, String state, Date time) {
        this.id = id;
        this.notiId = notiId;
        this.state = state;
        this.time = time;
    }

    public String getState() { return state; }
}
