/*
 * Stand-in for the codbking date picker (com.codbking.widget), written for this app only; it is not
 * the published library. A small working dialog: a title, a message line showing the chosen date
 * in the message format, a plain android.widget.DatePicker (plus a TimePicker for
 * DateType.TYPE_ALL), and "取消" / "确定" buttons. "确定" calls OnSureLisener.onSure(date) and closes
 * the dialog; every change of the pickers calls OnChangeLisener.onChanged(date).
 * setYearLimt(n) limits the picker to n years before and after the current year.
 */
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Settings made before the dialog is shown are kept in fields and applied when onCreate builds the
 * views, while setters called afterwards update the live views directly. Until the pickers exist,
 * getSelectedDate returns the moment the dialog was constructed; after that, it reads the pickers.
 * Each picker change rewrites the message line, and a pattern that SimpleDateFormat rejects falls
 * back to Date.toString. A year limit of zero or less leaves the picker's bounds unset.
 */
public class DatePickDialog extends Dialog {

    private String title = "";
    private String messageFormat = "yyyy-MM-dd";
    private DateType type = DateType.TYPE_ALL;
    private int yearLimit = 10;
    private final Date startDate = new Date();
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;

    private TextView titleView;
    private TextView messageView;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button sureButton;
    private Button cancelButton;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
        applyYearLimit();
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitle(title == null ? null : title.toString());
    }

    public void setType(DateType type) {
        this.type = type == null ? DateType.TYPE_ALL : type;
        if (timePicker != null) {
            timePicker.setVisibility(this.type == DateType.TYPE_ALL ? View.VISIBLE : View.GONE);
        }
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
        updateMessage();
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    /** The picker (null until the dialog has been shown). */
    public DatePicker getDatePicker() {
        return datePicker;
    }

    /** The "确定" button (null until the dialog has been shown). */
    public Button getSureButton() {
        return sureButton;
    }

    /** The date currently chosen (seconds zero; time 00:00 for TYPE_YMD). */
    public Date getSelectedDate() {
        Calendar c = Calendar.getInstance();
        if (datePicker == null) {
            c.setTime(startDate);
        } else {
            c.clear();
            int hour = 0;
            int minute = 0;
            if (type == DateType.TYPE_ALL && timePicker != null) {
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
            }
            c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute, 0);
        }
        return c.getTime();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = getContext();
        int pad = dp(16);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        titleView = new TextView(ctx);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        messageView = new TextView(ctx);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView);

        Calendar start = Calendar.getInstance();
        start.setTime(startDate);

        datePicker = new DatePicker(ctx);
        datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        changed();
                    }
                });
        root.addView(datePicker);
        applyYearLimit();

        timePicker = new TimePicker(ctx);
        timePicker.setIs24HourView(true);
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                changed();
            }
        });
        timePicker.setVisibility(type == DateType.TYPE_ALL ? View.VISIBLE : View.GONE);
        root.addView(timePicker);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(ctx);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        sureButton = new Button(ctx);
        sureButton.setText("确定");
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = getSelectedDate();
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(date);
                }
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(sureButton);
        root.addView(buttons);

        setContentView(root);
        updateMessage();
    }

    private void changed() {
        updateMessage();
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(getSelectedDate());
        }
    }

    private void updateMessage() {
        if (messageView == null) {
            return;
        }
        String text;
        try {
            text = new SimpleDateFormat(messageFormat == null ? "yyyy-MM-dd" : messageFormat).format(getSelectedDate());
        } catch (IllegalArgumentException e) {
            text = getSelectedDate().toString();
        }
        messageView.setText(text);
    }

    private void applyYearLimit() {
        if (datePicker == null || yearLimit <= 0) {
            return;
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(year - yearLimit, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(year + yearLimit, Calendar.DECEMBER, 31, 23, 59, 59);
        datePicker.setMinDate(min.getTimeInMillis());
        datePicker.setMaxDate(max.getTimeInMillis());
    }

    private int dp(int v) {
        return Math.round(v * getContext().getResources().getDisplayMetrics().density);
    }
}
