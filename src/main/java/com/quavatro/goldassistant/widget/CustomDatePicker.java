/*
 * Builds a dialog with a date picker and a 24-hour time picker, bounded by start and end strings,
 * and passes the confirmed choice to a ResultHandler as text in the same pattern. One
 * SimpleDateFormat serves two roles: parse uses it to read the bounds and the time to show, and
 * the confirm button uses it to format the result. show must be called to open the dialog.
 * showSpecificTime and setIsLoop can be called before it to hide the time part or make the wheels
 * wrap.
 */
package com.quavatro.goldassistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.quavatro.goldassistant.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog between two bounds; the pick is handed back as "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public interface ResultHandler {
        void handle(String time);
    }

    public CustomDatePicker(Context context, final ResultHandler handler, String startDate, String endDate) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_date_picker);
        datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // An unreadable bound falls back to the current time, so that side is clamped to now.
        datePicker.setMinDate(parse(startDate).getTimeInMillis());
        datePicker.setMaxDate(parse(endDate).getTimeInMillis());
        dialog.findViewById(R.id.date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                // DatePicker months count from 0 as Calendar months do, so they pass straight
                // through. Seconds and milliseconds keep their current values, but the pattern
                // drops them.
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                dialog.dismiss();
                handler.handle(format.format(picked.getTime()));
            }
        });
    }

    /**
     * Opens on the given time ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd"), or on now if it can't be read.
     */
    public void show(String time) {
        Calendar calendar = parse(time);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        dialog.show();
    }

    public void showSpecificTime(boolean show) {
        timePicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIsLoop(boolean loop) {
        setWrap(datePicker, loop);
        setWrap(timePicker, loop);
    }

    private void setWrap(View view, boolean loop) {
        // Walks the view tree because the date and time widgets hold their NumberPicker wheels as
        // descendants; a widget with no NumberPicker inside is left as it is.
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setWrapSelectorWheel(loop);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setWrap(((ViewGroup) view).getChildAt(i), loop);
            }
        }
    }

    private Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A date-only string gets " 00:00" appended, so it opens at midnight of that day.
            // parse(String) also accepts extra text after the minutes.
            calendar.setTime(format.parse(time.contains(" ") ? time : time + " 00:00"));
        } catch (ParseException e) {
            // not a date: stay on now
        }
        return calendar;
    }
}
