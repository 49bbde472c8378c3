/*
 * Shows a dialog for setting a sleep timer, either from hour and minute pickers or from 30- and
 * 60-minute presets. The chosen length in milliseconds goes to the listener together with the
 * current wall-clock time as the start. show picks a greeting for the message view from the hour
 * of day. The dialog closes after a choice only when a listener is set; otherwise the values are
 * kept only in the fields.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.r.rplayer.R;

import java.util.Calendar;

public class SleepModeDialog extends BaseDialog {


    /**
     * Read from the clock on every show to choose the greeting.
     */
    int hour;
    private long durationMillis = 0;
    private long startTime = 0;
    private NumberPickerView hourPicker;
    private NumberPickerView minutePicker;
    private OnSleepTimeSetListener listener = null;
    private View yesButton;
    private View halfHourButton;
    private View oneHourButton;
    private TextView messageView;
    private Context context;

    public interface OnSleepTimeSetListener {
        void onTimeSet(long duration, long start);
    }

    public SleepModeDialog(Context context) {
        this(context, R.style.dialog2);
    }

    public void setListener(OnSleepTimeSetListener listener) {
        this.listener = listener;
    }

    /**
     * Hour buckets are 6–8, 9–11, 12, 13–18, 19–23, 0–4 (same evening text as 19–23) and 5, which
     * together cover every hour 0 to 23.
     */
    @Override
    public void show() {
        super.show();
        Calendar cal = Calendar.getInstance();
        hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 6 && hour <= 8) {
            messageView.setText(context.getResources().getText(R.string.dialog_sleep_mode_good_Morning));
        } else if (hour > 8 && hour < 12) {
            messageView.setText(context.getResources().getText(R.string.dialog_sleep_mode_good_morning));
        } else if (hour == 12) {
            messageView.setText(context.getResources().getText(R.string.dialog_sleep_mode_noon));
        } else if (hour > 12 && hour <= 18) {
            messageView.setText(context.getResources().getText(R.string.dialog_sleep_mode_good_afternoon));
        } else if (hour > 18 && hour < 24) {
            messageView.setText(context.getResources().getText(R.string.dialog_sleep_mode_evening));
        } else if (hour >= 0 && hour < 5) {
            messageView.setText(context.getResources().getText(R.string.dialog_sleep_mode_evening));
        } else if (hour >= 5 && hour < 6) {
            messageView.setText(context.getResources().getText(R.string.dialog_sleep_mode_before_dawn));
        }
    }

    public SleepModeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.dialog_sleep_mode);

        View closeButton = findViewById(R.id.close);
        hourPicker = (NumberPickerView) findViewById(R.id.numberPick_h);
        minutePicker = (NumberPickerView) findViewById(R.id.numberPick_m);
        yesButton = findViewById(R.id.yes);
        halfHourButton = findViewById(R.id.half_hour);
        oneHourButton = findViewById(R.id.one_hour);
        messageView = (TextView) findViewById(R.id.text_message);
        // The labels are the numbers 0 to 12 and 0 to 59 in order; the confirm handler uses
        // getValue directly as the hour and minute counts.
        String[] hourValues = new String[13];
        for (int i = 0; i < 13; i++) {
            hourValues[i] = "" + i;
        }

        String[] minuteValues = new String[60];
        for (int i = 0; i < 60; i++) {
            minuteValues[i] = "" + i;
        }

        hourPicker.setDisplayedValues(hourValues);
        hourPicker.setValue(0);

        minutePicker.setDisplayedValues(minuteValues);
        // The pickers open at 0 h 30 min.
        minutePicker.setValue(30);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int h = hourPicker.getValue();
                int m = minutePicker.getValue();
                // Computed in int, which holds the largest choice: 12 h 59 min = 43,200,000 +
                // 3,540,000 = 46,740,000 ms; e.g. 1 h 15 min gives 3,600,000 + 900,000 =
                // 4,500,000.
                durationMillis = h * 3600 * 1000 + m * 60 * 1000;
                startTime = System.currentTimeMillis();
                // Without a listener the dialog stays open and the result is only stored in
                // durationMillis and startTime.
                if (listener != null) {
                    listener.onTimeSet(durationMillis, startTime);
                    cancel();
                }
            }
        });
        halfHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 30 minutes is 1,800,000 ms.
                durationMillis = 30 * 60 * 1000;
                startTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onTimeSet(durationMillis, startTime);
                    cancel();
                }
            }
        });
        oneHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 60 minutes is 3,600,000 ms.
                durationMillis = 60 * 60 * 1000;
                startTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onTimeSet(durationMillis, startTime);
                    cancel();
                }
            }
        });
    }
}
