/*
 * Year, month and day wheel picker dialog. onCreate inflates the layout and runs init, which picks
 * the starting selection: either the parsed birthday or twenty years ago when isToday is set,
 * otherwise today. Each finished scroll recomputes Time from the three wheel indexes. It then
 * rebuilds the day wheel for the chosen month, clamping the day. getTime turns Time into
 * zero-padded yyyy-MM-dd.
 */
package com.BravoZa.tuimao.widget.oversroll;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.widget.wheelview.OnWheelScrollListener;
import com.BravoZa.tuimao.widget.wheelview.WheelView;
import com.BravoZa.tuimao.widget.wheelview.adapter.NumericWheelAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateDialog extends Dialog {

    private WheelView year;

    private WheelView month;

    private WheelView day;

    private Context context;

    // 设置初始时间
    private int mYear = 1946;
    /**
     * Each wheel value is its index plus its base: mYear for years, mMonth for months, mDay for
     * days.
     */
    private int mMonth = 1;
    private int mDay = 1;

    /**
     * Unpadded "y-m-d" form of the current selection, for example "1990-5-17"; getTime overwrites
     * it with the padded form.
     */
    String Time;

    public TextView confirm;

    View view;

    boolean isToday;

    String birthday;

    /**
     * Parsing accepts single-digit fields, so reformatting turns "2000-5-7" into "2000-05-07".
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    public DateDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DateDialog(Context context, Boolean isToday, String birthday) {
        super(context);
        this.context = context;
        this.isToday = isToday;
        this.birthday = birthday;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(context).inflate(
                R.layout.wheel_date_dialog, null);
        setContentView(view);
        init();
    }


    private void init() {

        confirm = (TextView) findViewById(R.id.confirm);

        Calendar c = Calendar.getInstance();
        int norYear = c.get(Calendar.YEAR);

        year = (WheelView) view.findViewById(R.id.year);
        // Year range is inclusive, so index 0 is 1946 and the last index is the current year.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
                context, mYear, norYear);
        numericWheelAdapter1.setLabel("年");
        year.addScrollingListener(scrollListener);
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(true);

        month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
                context, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        month.addScrollingListener(scrollListener);
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);

        day = (WheelView) view.findViewById(R.id.day);
        // The day wheel starts with 31 entries, the length of January 1946, and is rebuilt only
        // after a scroll finishes.
        initDay(mYear, mMonth);
        day.addScrollingListener(scrollListener);
        day.setCyclic(true);

        year.setVisibleItems(7);

        month.setVisibleItems(7);

        day.setVisibleItems(7);
        if (isToday) {
            if (!"".equals(birthday) && birthday != null && !"0000-00-00".equals(birthday)
                    && birthday.matches("\\d+-\\d+-\\d+")) {
                String[] split = birthday.split("-");
                // birthday holds three dash-separated numbers. For example, "1990-05-17"
                // selects year index 44, month index 4 and day index 16.
                if (split.length > 0) {
                    int y = Integer.valueOf(split[0]);
                    int m = Integer.valueOf(split[1]);
                    int d = Integer.valueOf(split[2]);
                    year.setCurrentItem(y - mYear);
                    month.setCurrentItem(m - 1);
                    day.setCurrentItem(d - 1);
                }
            } else {
                // 默认二十年前
                year.setCurrentItem(norYear - 20 - mYear);
                month.setCurrentItem(0);
                day.setCurrentItem(0);
            }
        } else {
            year.setCurrentItem(norYear - mYear);
            // Calendar.MONTH is zero-based, so it is already the month wheel index.
            month.setCurrentItem(c.get(Calendar.MONTH));
            // 号
            day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - mDay);

        }


        int n_year = year.getCurrentItem() + mYear;//年

        int n_month = month.getCurrentItem() + mMonth;//月

        int n_day = day.getCurrentItem() + mDay; // 日
        Time = n_year + "-" + n_month + "-" + n_day;

    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        public void onScrollingStarted(WheelView wheel) {

        }

        // Runs for any of the three wheels. Example: day 31 with the month moved to 4 in 2001
        // gives min(31, 30) = 30. Time becomes "2001-4-30", and the day wheel is rebuilt with 30
        // entries and set to index 29.
        public void onScrollingFinished(WheelView wheel) {

            int n_year = year.getCurrentItem() + mYear;//年

            int n_month = month.getCurrentItem() + mMonth;//月

            int n_day = Math.min(day.getCurrentItem() + mDay, getDay(n_year, n_month)); // 日
            Time = n_year + "-" + n_month + "-" + n_day;
            // The adapter is rebuilt before setCurrentItem, so the clamped index lies inside the
            // new day range.
            initDay(n_year, n_month);
            day.setCurrentItem(n_day - mDay);
        }
    };

    /**
     * Stores the padded result back into Time. If parsing fails, the stack trace is printed and
     * the unpadded Time is returned unchanged.
     */
    public String getTime() {
        Date date = null;
        try {
            date = df.parse(Time);
            Time = df.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Time;
    }

    private void initDay(int year, int month) {
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(
                context, 1, getDay(year, month), "%02d");
        numericWheelAdapter3.setLabel("日");
        day.setViewAdapter(numericWheelAdapter3);
    }

    /**
     * 得到天数
     */
    private int getDay(int year, int month) {
        // Months outside 1 to 12 fall to the default of 30.
        int day = 30;
        boolean flag = false;
        // Treats every year divisible by 4 as a leap year: 2000 gives 29 February days, 2001 gives
        // 28.
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }
}
