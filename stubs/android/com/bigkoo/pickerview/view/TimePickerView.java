// Stand-in for Android-PickerView's TimePickerView; not the real library. show() opens a dialog
// with one NumberPicker per picked field, starting at the current time; OK calls the listener with
// the chosen date, kept inside the range. Fields not picked keep the current time's value.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar start;
    private final Calendar end;
    private AlertDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar start, Calendar end) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public void show() {
        show(null);
    }

    public void show(View v) {
        Calendar now = clamp(Calendar.getInstance());
        LinearLayout row = new LinearLayout(context);
        NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) continue;
            NumberPicker p = new NumberPicker(context);
            p.setMinValue(i == 0 ? (start != null ? start.get(Calendar.YEAR) : 1900) : i == 2 ? 1 : 0);
            // Month and day wheels keep fixed bounds, with days up to 31, whatever the month or
            // range. The real picker narrows its wheels to the range and the month. Here, a day
            // past the month's end is cut down on OK and the whole date is clamped afterwards.
            p.setMaxValue(i == 0 ? (end != null ? end.get(Calendar.YEAR) : 2100) : new int[]{0, 11, 31, 23, 59, 59}[i]);
            p.setValue(now.get(FIELDS[i]));
            if (i == 1) {
                String[] months = new String[12];
                for (int m = 0; m < 12; m++) months[m] = String.valueOf(m + 1);
                p.setDisplayedValues(months);
            }
            pickers[i] = p;
            row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    Calendar picked = (Calendar) now.clone();
                    picked.set(Calendar.DAY_OF_MONTH, 1);
                    for (int i = 0; i < 2; i++) if (pickers[i] != null) picked.set(FIELDS[i], pickers[i].getValue());
                    int day = pickers[2] != null ? pickers[2].getValue() : now.get(Calendar.DAY_OF_MONTH);
                    picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    for (int i = 3; i < FIELDS.length; i++) if (pickers[i] != null) picked.set(FIELDS[i], pickers[i].getValue());
                    listener.onTimeSelect(clamp(picked).getTime(), v);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private Calendar clamp(Calendar c) {
        if (start != null && c.before(start)) return (Calendar) start.clone();
        if (end != null && c.after(end)) return (Calendar) end.clone();
        return c;
    }
}
