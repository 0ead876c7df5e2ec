/*
 * Shows a modal dialog with a start and an end date/time picker and reports the chosen range as
 * one string through a Callback. The constructor builds and shows the dialog at once, then
 * initViews finds the pickers in the dialog window. It hides each date picker's year spinner,
 * adjusts the spinner layout, defaults the start to now and the end to three hours later, and
 * wires the OK view. Tapping OK formats both ends, passes the joined text to the listener if one
 * is set, and dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sf.myhome.R;
import com.sf.myhome.h5.Callback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerDialog {
	private Activity activity;
	AlertDialog dialog;
    private TextView       okView;
    private DatePicker     startDatePicker;
    private TimePicker     startTimePicker;
    private DatePicker     endDatePicker;
    private TimePicker     endTimePicker;
    private Callback<String> listener;
    /**
     * Static, so one call to updateScreenWidth serves every later dialog. initViews reads it
     * inside the constructor, so it must be set before construction to take effect.
     */
    private static int screenWidth = 0;

	public DateTimePickerDialog(Activity activity, Callback<String> listener) {
		this.activity = activity;
		
        this.listener = listener;

		dialog = new AlertDialog.Builder(activity).create();
		dialog.setCanceledOnTouchOutside(false);
		// The custom layout is put in the window after show(), once the AlertDialog has installed
		// its own content, so the custom layout is what stays on screen.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_time);
		initViews(window);
	}
	
	public void updateScreenWidth() {
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	private void initViews(Window window) {
        okView = (TextView) window.findViewById(R.id.dialog_time_ok_tv);
        startDatePicker = (DatePicker) window.findViewById(R.id.dialog_time_start_dp);
        startTimePicker = (TimePicker) window.findViewById(R.id.dialog_time_start_tp);
        endDatePicker = (DatePicker) window.findViewById(R.id.dialog_time_end_dp);
        endTimePicker = (TimePicker) window.findViewById(R.id.dialog_time_end_tp);
        
        // Half of the screen width minus 100 pixels; for example, a width of 720 gives 310.
        int pickersWidth = (screenWidth - 100) / 2;

        // The flags are year, month, day, and false hides that part, so only the year spinner is
        // hidden.
        setDatePartsVisible(startDatePicker, false, true, true);
        setDatePartsVisible(endDatePicker, false, true, true);

        setPickersWidth(startDatePicker, pickersWidth);
        setPickersWidth(startTimePicker, pickersWidth);
        setPickersWidth(endDatePicker, pickersWidth);
        setPickersWidth(endTimePicker, pickersWidth);

        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);

        Calendar cal = Calendar.getInstance();
        initDateTimePickers(cal, startDatePicker, startTimePicker);
        
        // Adds three hours to the same Calendar and rolls the date over when needed: 22:30 on the
        // 5th becomes 01:30 on the 6th.
        cal.add(Calendar.HOUR, 3);
        initDateTimePickers(cal, endDatePicker, endTimePicker);

        okView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onResult(formatDateTime(startDatePicker, startTimePicker) + " 到 " + formatDateTime(endDatePicker, endTimePicker));
				}
				dialog.dismiss();
			}
        });
	}

    /**
     * The date listener does nothing; the values are read from the pickers only when OK is tapped.
     */
    private void initDateTimePickers(Calendar calendar, DatePicker datepicker, TimePicker timepicker) {
        datepicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                    }
                });

        // HOUR_OF_DAY gives 0 to 23, which matches the 24-hour view set earlier.
        timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timepicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    private String formatDateTime(DatePicker datePicker, TimePicker timepicker) {
        String dateTime;
        // DatePicker months are zero-based, hence the +1. Minutes are not zero-padded, so 9:05
        // comes out as 9:5.
        dateTime = ((datePicker.getMonth() + 1) + "月" + datePicker.getDayOfMonth() + "日");
        dateTime += timepicker.getCurrentHour() + ":" + timepicker.getCurrentMinute();
        
        return dateTime;
    }

    /**
     * Reaches into the DatePicker's internal views and expects the first child's first child to
     * hold the year, month and day spinners at indexes 0, 1 and 2. A different internal layout
     * would throw at the casts or hide the wrong parts.
     */
    public static void setDatePartsVisible(DatePicker datePicker, boolean y, boolean m, boolean d) {
        ViewGroup datePickerParent = (ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0);
        if(!y) {
            datePickerParent.getChildAt(0).setVisibility(View.GONE);
        }
        if(!m) {
            datePickerParent.getChildAt(1).setVisibility(View.GONE);
        }
        if(!d) {
            datePickerParent.getChildAt(2).setVisibility(View.GONE);
        }
    }

    /**
     * Takes any FrameLayout, so it works for both DatePicker and TimePicker, and applies
     * setPickerMargins to each NumberPicker that is found.
     */
    public static void setPickersWidth(FrameLayout timePicker, int width) {
        List<NumberPicker> pickers = findNumberPickers(timePicker);
        for(NumberPicker picker : pickers) {
            setPickerMargins(picker, width);
        }
    }

    /**
     * Collects NumberPickers among the direct children and recurses into LinearLayouts. The first
     * nested LinearLayout that yields any pickers returns its list at once, dropping pickers
     * already collected at this level. A null group gives an empty list.
     */
    private static List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                }
                else if(child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if(result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private static void setPickerMargins(NumberPicker picker, int width) {
        // LinearLayout params match the LinearLayout parents the search descends into. Each picker
        // gets wrap-content size with 10-pixel left and right margins.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 10, 0);
        picker.setLayoutParams(layoutParams);
    }
}
