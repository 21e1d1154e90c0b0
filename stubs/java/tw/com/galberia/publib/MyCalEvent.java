package tw.com.galberia.publib;

/** Stand-in for the maker's library (tw.com.galberia.publib): an event read by CalendarTool. */
public class MyCalEvent {
    private final long eventID;

    public MyCalEvent(long eventID) {
        this.eventID = eventID;
    }

    public long getEventID() {
        return eventID;
    }
}
