/*
 * Plugs this app's settings into the shared ActivitySyncToGoogleCal base: the calendar ID, the
 * auto-sync flag and the no-ad deadline are read from and saved to DataAccess. execSync finds the
 * events in the date range whose titles carry CAL_PREFIX and deletes them, with progress running
 * from 0 to 20. It then builds the notification list for the same range and adds events for each
 * notification, with progress running from 20 to 100. Cancellation is checked between phases and
 * after each item.
 */
package tw.com.galberia.mynotification;

import java.util.Date;
import java.util.List;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.ActivitySyncToGoogleCal;
import tw.com.galberia.publib.CalendarTool;
import tw.com.galberia.publib.MyCalEvent;
import tw.com.galberia.publib.PubTool;

public class ActivitySyncToGCalMyNotification extends ActivitySyncToGoogleCal
{
    /**
     * Tags this app's events for lookup, and is put in place of "###" in the help text.
     */
    public final static String CAL_PREFIX = "MyNotification:";

    /******************** override functions ********************/
    @Override
    protected long getNoAdDeadline()
    {
        return DataAccess.getConfig_NO_AD_DEADLINE(this);
    }

    @Override
    protected String getMenuHelpInfo()
    {
        super.getMenuHelpInfo();

        return getString(R.string.my_notification_help_info_1).replace("###", CAL_PREFIX);
    }

    @Override
    protected long getCalendarID()
    {
        return DataAccess.getConfig_SYNC_TO_CAL_ID(this);
    }

    @Override
    protected void saveCalendarID(long calendarID)
    {
        super.saveCalendarID(calendarID);

        DataAccess.putConfig_SYNC_TO_CAL_ID(this, calendarID);
    }

    @Override
    protected boolean getAutoSyncCalendar()
    {
        return DataAccess.getConfig_AUTO_SYNC_TO_CAL(this);
    }

    @Override
    protected void saveAutoSyncCalendar(boolean value)
    {
        super.saveAutoSyncCalendar(value);

        DataAccess.putConfig_AUTO_SYNC_TO_CAL(this, value);
    }

    @Override
    protected void execSync(Date startDate, Date endDate, long calendarID, PubTool.IMyOInterface<Boolean> isCanceled, PubTool.IMyIInterface<Integer> callbackProgress)
    {
        super.execSync(startDate, endDate, calendarID, isCanceled, callbackProgress);

        // get all events of original MyNotification notifications
        List<MyCalEvent> oriCalEventList = CalendarTool.getAllOriCalEvents(this, calendarID, startDate, endDate, CAL_PREFIX);
        if (isCanceled.runAndReturn()) return;

        // delete
        deleteCalEvents(oriCalEventList, isCanceled, callbackProgress, 0, 20);
        if (isCanceled.runAndReturn()) return;

        // add new
        List<Noti> showList = Tool.getCalendarShouldShowedList(this, startDate, endDate);
        if (isCanceled.runAndReturn()) return;
        addCalEventsFromList(calendarID, showList, isCanceled, callbackProgress, 20, 100);
    }
    /******************** override functions ********************/

    private void deleteCalEvents(List<MyCalEvent> calEvents, PubTool.IMyOInterface<Boolean> isCanceled, PubTool.IMyIInterface<Integer> callbackProgress, int at, int to)
    {
        for (MyCalEvent calEvent : calEvents) {
            CalendarTool.deleteCalEvents(this, calEvent.getEventID());
            // Progress scales the item position into at to 100: with at=0, to=20 and 5 events, the
            // 3rd gives 0 + 20 * 3/5 = 12; an empty list skips the loop, so no division happens.
            callbackProgress.runNoReturn((int) (at + (to - at) * ((double) (calEvents.indexOf(calEvent) + 1) / calEvents.size())));

            if (isCanceled.runAndReturn()) break;
        }
    }

    private void addCalEventsFromList(long calendarID, List<Noti> notis, PubTool.IMyOInterface<Boolean> isCanceled, PubTool.IMyIInterface<Integer> callbackProgress, int at, int to)
    {
        for (Noti noti : notis) {
            addCalEventsFromNoti(calendarID, noti);
            // With at=20, to=100 and 4 notifications, the first gives 20 + 80 * 1/4 = 40 and the
            // last reaches 100.
            callbackProgress.runNoReturn((int) (at + (to - at) * ((double) (notis.indexOf(noti) + 1) / notis.size())));

            if (isCanceled.runAndReturn()) break;
        }
    }

    public void addCalEventsFromNoti(long calendarID, Noti noti)
    {
        Tool.addCalEventsFromNoti(this, calendarID, noti);
    }
}
