package com.BravoZa.tuimao.widget.mustafaferhan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar drawn as a grid: a title row with the previous and next month arrows, the week
 * day names and the month's days. Days named in the events ("yyyy-MM-dd") are marked; tapping a day
 * selects it and tapping an arrow shows another month, each told to the listener.
 */
public class MFCalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/** The first day of the displayed month. */
	private final Calendar month = Calendar.getInstance();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int firstDayOfWeek = Calendar.SUNDAY;
	private String selected, today;
	private ArrayList<String> events = new ArrayList<String>();
	private MFCalendarViewListener listener;

	public MFCalendarView(Context context) {
		this(context, null);
	}

	public MFCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		today = dateFormat.format(month.getTime());
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	public void setOnCalendarViewListener(MFCalendarViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Selects the date ("yyyy-MM-dd") and shows its month; firstDayOfWeek is the week's first column
	 * as a Calendar day number ("1" Sunday, "2" Monday ...).
	 */
	public void setDate(String date, String firstDayOfWeek) {
		try {
			month.setTime(dateFormat.parse(date));
			month.set(Calendar.DAY_OF_MONTH, 1);
			selected = date;
		} catch (ParseException e) {
			// keeps the displayed month
		}
		try {
			int first = Integer.parseInt(firstDayOfWeek);
			if (first >= Calendar.SUNDAY && first <= Calendar.SATURDAY) this.firstDayOfWeek = first;
		} catch (NumberFormatException e) {
			// keeps Sunday first
		}
		invalidate();
	}

	/** Marks the given dates ("yyyy-MM-dd"). */
	public void setEvents(ArrayList<String> events) {
		this.events = events == null ? new ArrayList<String>() : events;
		invalidate();
	}

	private String title() {
		return String.format(Locale.US, "%d年%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
	}

	/** The grid column of the month's first day. */
	private int firstColumn() {
		return (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
	}

	private String dateOf(int day) {
		return String.format(Locale.US, "%d-%02d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (320 * getResources().getDisplayMetrics().density), widthMeasureSpec);
		// a title row, a week day row and six rows of days, each an eighth of the width high
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = getWidth() / 7f, rh = getHeight() / 8f;
		paint.setTextSize(rh * 0.4f);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float base = -(fm.ascent + fm.descent) / 2;
		paint.setColor(Color.DKGRAY);
		paint.setFakeBoldText(true);
		canvas.drawText("<", cw / 2, rh / 2 + base, paint);
		canvas.drawText(title(), getWidth() / 2f, rh / 2 + base, paint);
		canvas.drawText(">", getWidth() - cw / 2, rh / 2 + base, paint);
		paint.setFakeBoldText(false);
		paint.setColor(Color.GRAY);
		for (int c = 0; c < 7; c++)
			canvas.drawText(WEEK[(firstDayOfWeek - 1 + c) % 7], cw * (c + 0.5f), rh * 1.5f + base, paint);
		int first = firstColumn(), days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			int cell = first + d - 1;
			float x = cw * (cell % 7 + 0.5f), y = rh * (cell / 7 + 2.5f), r = Math.min(cw, rh) * 0.42f;
			String date = dateOf(d);
			boolean event = events.contains(date);
			if (event) {
				paint.setColor(0xffff6a3d);
				canvas.drawCircle(x, y, r, paint);
			}
			if (date.equals(selected)) {
				paint.setColor(0xff3d8bff);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(r * 0.12f);
				canvas.drawCircle(x, y, r, paint);
				paint.setStyle(Paint.Style.FILL);
			}
			paint.setColor(event ? Color.WHITE : date.equals(today) ? 0xffff6a3d : Color.BLACK);
			canvas.drawText(String.valueOf(d), x, y + base, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
		if (event.getAction() != MotionEvent.ACTION_UP) return false;
		int col = Math.min(6, (int) (event.getX() * 7 / getWidth())), row = (int) (event.getY() * 8 / getHeight());
		if (row == 0 && (col == 0 || col == 6)) {
			month.add(Calendar.MONTH, col == 0 ? -1 : 1);
			invalidate();
			if (listener != null)
				listener.onDisplayedMonthChanged(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR), title());
		} else if (row >= 2) {
			int day = (row - 2) * 7 + col - firstColumn() + 1;
			if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				selected = dateOf(day);
				invalidate();
				if (listener != null) listener.onDateChanged(selected);
			}
		}
		return true;
	}
}
