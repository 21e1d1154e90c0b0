package tw.com.galberia.publib;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): picks a date, then a time, starting
 * from curDatetime (now when null); the result, kept within [minDatetime, maxDatetime], goes to
 * OnDateTimeChoosed.
 */
public class DialogChooseDateTime {
    private final Context context;
    private final Calendar cal = Calendar.getInstance();
    private final Date maxDatetime;
    private final Date minDatetime;

    public DialogChooseDateTime(Context context, Date curDatetime, Date maxDatetime, Date minDatetime) {
        this.context = context;
        this.maxDatetime = maxDatetime;
        this.minDatetime = minDatetime;
        if (curDatetime != null) cal.setTime(curDatetime);
    }

    public void show() {
        DatePickerDialog dateDialog = new DatePickerDialog(context, (view, year, month, day) -> {
            cal.set(year, month, day);
            new TimePickerDialog(context, (view2, hour, minute) -> {
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date chosen = cal.getTime();
                if (chosen.after(maxDatetime)) chosen = maxDatetime;
                if (chosen.before(minDatetime)) chosen = minDatetime;
                OnDateTimeChoosed(chosen);
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dateDialog.getDatePicker().setMinDate(minDatetime.getTime());
        dateDialog.getDatePicker().setMaxDate(maxDatetime.getTime());
        dateDialog.show();
    }

    protected void OnDateTimeChoosed(Date curDatetime) {
    }
}
