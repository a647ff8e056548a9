package com.taltador.Utility;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltador.R;
import com.taltador.interfaces.UpdateChanges;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The date and time formats the app converts between, and the reminder time picker of a note.
 * A reminder date is shown as Utility.displayDateFormat (yyyy-MM-dd) and its time as mDfAppTime;
 * the time is sent to the server as mDfServerTime.
 */
public class DateTimePicker {

    /**
     * Creation stamp of a note or reservation as the server sends it.
     */
    public static final SimpleDateFormat ssFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * How a creation stamp is shown in the lists, e.g. 05 Mar 2024.
     */
    public static final SimpleDateFormat smDfServerDate = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    /**
     * A flight's local departure and arrival as the flight search answers them.
     */
    public static final SimpleDateFormat sServerDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * Clock time of a flight, e.g. 14:05.
     */
    public static final SimpleDateFormat mDfShowTime = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Day of a flight, e.g. 05 Mar.
     */
    public static final SimpleDateFormat sDatesFormat = new SimpleDateFormat("dd MMM", Locale.US);
    /**
     * Dates as the flight search takes them (date_from, date_to, return_from, return_to).
     */
    public static final SimpleDateFormat mDfDateKiwi = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * A reminder time as shown on screen, e.g. 02:30 PM.
     */
    public static final SimpleDateFormat mDfAppTime = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * A reminder time as the server keeps it, e.g. 14:30:00.
     */
    public static final SimpleDateFormat mDfServerTime = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private Context context;

    public DateTimePicker(Context context) {
        this.context = context;
    }

    /**
     * Rewrites a date from one format into another. Empty input gives "", and text that does not
     * match the source format is returned unchanged.
     */
    public static String convertFormat(String date, SimpleDateFormat from, SimpleDateFormat to) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        try {
            return to.format(from.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Called after a new reminder date was picked while a time is already set. A reminder must lie
     * ahead, so a date and time that are already past clear the time and ask for a new one.
     */
    public static void setDate(TextView tvDate, TextView tvTime) {
        Date when = reminder(tvDate.getText().toString().trim(), tvTime.getText().toString().trim());
        if (when != null && when.before(new Date())) {
            tvTime.setText("");
            Utility.showToast(tvTime.getContext(), tvTime.getContext().getString(R.string.utility_time_passed));
        }
    }

    /**
     * Opens a time picker on the time shown (or now) and writes the picked time into tvTime in the
     * app format. A time that is already past on the picked date is refused with a toast.
     * onSuccess follows a time that was written.
     */
    public void setTime(final TextView tvTime, final TextView tvDate, final UpdateChanges updateChanges) {
        Calendar calendar = Calendar.getInstance();
        String shown = tvTime.getText().toString().trim();
        if (!shown.isEmpty()) {
            try {
                Calendar time = Calendar.getInstance();
                time.setTime(mDfAppTime.parse(shown));
                calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                picked.set(Calendar.SECOND, 0);
                String time = mDfAppTime.format(picked.getTime());
                Date when = reminder(tvDate.getText().toString().trim(), time);
                if (when != null && when.before(new Date())) {
                    Utility.showToast(context, context.getString(R.string.utility_time_passed));
                    return;
                }
                tvTime.setText(time);
                updateChanges.onSuccess();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        dialog.show();
    }

    /**
     * The moment a reminder date (display format) and time (app format) name, or null while either
     * is missing or unreadable.
     */
    private static Date reminder(String date, String time) {
        if (date.isEmpty() || time.isEmpty()) {
            return null;
        }
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(Utility.displayDateFormat.parse(date));
            Calendar clock = Calendar.getInstance();
            clock.setTime(mDfAppTime.parse(time));
            day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
            day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
            day.set(Calendar.SECOND, 0);
            return day.getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
