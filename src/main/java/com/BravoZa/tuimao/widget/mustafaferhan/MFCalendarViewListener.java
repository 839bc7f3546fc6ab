/*
 * Callbacks that report a new date string and a newly displayed month and year.
 */
package com.BravoZa.tuimao.widget.mustafaferhan;

public interface MFCalendarViewListener {
	void onDateChanged(String CurrentDateStr); 	
	void onDisplayedMonthChanged(int month, int year, String CurrentMonthStr);

}
