/*
 * Shows five NumberPicker wheels in a dialog and keeps one Calendar, selectedTime, as the current
 * choice. A change on any wheel rebuilds selectedTime from all five wheels, and refresh() then
 * clamps it to the start and end bounds and gives each wheel its new range and value. show()
 * parses the opening date with the same parser used for the bounds before opening. The select
 * button passes selectedTime to the handler in the bounds' format; cancel only closes.
 */
package com.zennolix.historysearch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.zennolix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog for choosing a date, and a time if asked for, between two bounds given as
 * "yyyy-MM-dd HH:mm". The choice goes to the ResultHandler in that same form.
 */
public class CustomDatePicker {

	public interface ResultHandler {
		void handle(String time);
	}

	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private final ResultHandler handler;
	private final Calendar startTime;
	private final Calendar endTime;
	/**
	 * The choice, read and written by the wheel listener, refresh(), show() and the select button.
	 */
	private final Calendar selectedTime = Calendar.getInstance();
	private final Dialog dialog;
	private final NumberPicker year, month, day, hour, minute;
	/**
	 * Wheels wrap by default; setIsLoop applies at once through refresh().
	 */
	private boolean isLoop = true;

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		handler = resultHandler;
		startTime = parse(startDate);
		endTime = parse(endDate);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_date_picker);
		year = (NumberPicker) dialog.findViewById(R.id.year_pv);
		month = (NumberPicker) dialog.findViewById(R.id.month_pv);
		day = (NumberPicker) dialog.findViewById(R.id.day_pv);
		hour = (NumberPicker) dialog.findViewById(R.id.hour_pv);
		minute = (NumberPicker) dialog.findViewById(R.id.minute_pv);
		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				selectedTime.set(Calendar.DAY_OF_MONTH, 1);
				// The day is set to 1 first so that getActualMaximum below gives the length of the
				// chosen year and month.
				selectedTime.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
				// The wheel's day is cut to that length: choosing 31 with February 2023 gives 28.
				selectedTime.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(),
						selectedTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
				refresh();
			}
		};
		for (NumberPicker p : new NumberPicker[] { year, month, day, hour, minute }) {
			p.setOnValueChangedListener(onChange);
		}
		dialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locale.US keeps the digits ASCII whatever the device locale is.
				handler.handle(new SimpleDateFormat(FORMAT, Locale.US).format(selectedTime.getTime()));
				dialog.dismiss();
			}
		});
	}

	/** Shows the hour and minute wheels or hides them. */
	public void showSpecificTime(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		hour.setVisibility(visibility);
		minute.setVisibility(visibility);
	}

	/** Lets the wheels run round from their last value to their first. */
	public void setIsLoop(boolean loop) {
		isLoop = loop;
		refresh();
	}

	/** Opens the dialog at the given date ("yyyy-MM-dd", with or without " HH:mm"), kept within the bounds. */
	public void show(String time) {
		// An unreadable date leaves the time parse() gave, and refresh() then clamps it into the
		// bounds.
		selectedTime.setTime(parse(time).getTime());
		refresh();
		dialog.show();
	}

	/** Keeps the choice within the bounds and gives each wheel the range that the others leave it. */
	private void refresh() {
		// Clamping first means every value read below lies within the bounds.
		if (selectedTime.before(startTime)) {
			selectedTime.setTime(startTime.getTime());
		} else if (selectedTime.after(endTime)) {
			selectedTime.setTime(endTime.getTime());
		}
		int y = selectedTime.get(Calendar.YEAR);
		int m = selectedTime.get(Calendar.MONTH) + 1;
		int d = selectedTime.get(Calendar.DAY_OF_MONTH);
		int h = selectedTime.get(Calendar.HOUR_OF_DAY);
		// atStart and atEnd stay true only while every larger unit equals the bound's, and only
		// then does that bound limit the next wheel. With start 2020-03-15 10:30 and choice
		// 2020-03-20, month starts at 3 and day at 15, but hour starts at 0 since day 20 is not
		// 15.
		boolean atStart = y == startTime.get(Calendar.YEAR);
		boolean atEnd = y == endTime.get(Calendar.YEAR);
		set(year, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR), y);
		set(month, atStart ? startTime.get(Calendar.MONTH) + 1 : 1, atEnd ? endTime.get(Calendar.MONTH) + 1 : 12, m);
		atStart &= m == startTime.get(Calendar.MONTH) + 1;
		atEnd &= m == endTime.get(Calendar.MONTH) + 1;
		set(day, atStart ? startTime.get(Calendar.DAY_OF_MONTH) : 1,
				atEnd ? endTime.get(Calendar.DAY_OF_MONTH) : selectedTime.getActualMaximum(Calendar.DAY_OF_MONTH), d);
		atStart &= d == startTime.get(Calendar.DAY_OF_MONTH);
		atEnd &= d == endTime.get(Calendar.DAY_OF_MONTH);
		set(hour, atStart ? startTime.get(Calendar.HOUR_OF_DAY) : 0, atEnd ? endTime.get(Calendar.HOUR_OF_DAY) : 23, h);
		atStart &= h == startTime.get(Calendar.HOUR_OF_DAY);
		atEnd &= h == endTime.get(Calendar.HOUR_OF_DAY);
		set(minute, atStart ? startTime.get(Calendar.MINUTE) : 0, atEnd ? endTime.get(Calendar.MINUTE) : 59,
				selectedTime.get(Calendar.MINUTE));
	}

	private void set(NumberPicker picker, int min, int max, int value) {
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setMinValue(min);
		// The value is inside min..max, since selectedTime was clamped and each range is taken
		// from that clamped choice.
		picker.setValue(value);
		// Applied after each range change, so a new range keeps the current wrap setting.
		picker.setWrapSelectorWheel(isLoop);
	}

	private static Calendar parse(String time) {
		Calendar c = Calendar.getInstance();
		// A date with no space is read as midnight of that day.
		String full = time.trim().contains(" ") ? time.trim() : time.trim() + " 00:00";
		try {
			c.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(full));
		} catch (ParseException e) {
			// an unreadable date leaves the picker at now
		}
		// Seconds and milliseconds are zeroed, so the current time used for an unreadable date
		// compares with the bounds by minutes only.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
