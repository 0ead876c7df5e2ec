/*
 * Dialog fragment for entering a plate in three fields: a region label picked from a grid of
 * PROVINCES, a code, and a number. onCreate keeps the host activity and theme. onCreateView
 * inflates the layout and caches its views, and onActivityCreated, which runs after it, wires the
 * adapter and listeners to those cached views. Touching the region field hides the keyboard and
 * shows the grid half a second later, while touching either other field hides the grid.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.tools.PinyinUtil;

public class ParkingPlateDialog extends DialogFragment {

	/**
	 * Host activity captured in onCreate; the adapter uses it as the inflation context for grid
	 * cells.
	 */
	Activity activity;
	AlertDialog dialog;

	public static ParkingPlateDialog newInstance() {
		return new ParkingPlateDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// setStyle only takes effect before the dialog is created, which is why it sits in
		// onCreate.
		this.setStyle(STYLE_NORMAL, R.style.scheduleDialogTheme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		provinceAdapter = new ProvinceAdapter();
		// Relies on onCreateView having already filled provinceGrid and the inputs; running this
		// earlier would dereference null fields.
		provinceGrid.setAdapter(provinceAdapter);
		provinceInput.setCursorVisible(true);
		finishButton.bringToFront();
		// The region field's value comes from the grid, not from typing, so the soft keyboard is
		// hidden from the start.
		PinyinUtil.hideSoftInput(provinceInput);
		bindListeners();
	}

	public void bindListeners() {
		provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes PROVINCES directly, matching the adapter's item order, so
				// tapping the first cell sets the field to PROVINCES[0].
				provinceInput.setText(PROVINCES[position]);
			}
		});

		provinceInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PinyinUtil.hideSoftInput(provinceInput);
				// The field is never made focusable again in this code, so later touches cannot
				// bring the keyboard back for it.
				provinceInput.setFocusable(false);
				provinceInput.setFocusableInTouchMode(false);
				// A new Handler is made on each touch, so repeated touches each queue their own
				// delayed show of the grid.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						provinceGrid.setVisibility(View.VISIBLE);
					}
				}, 500);
				// Returning false leaves the touch unconsumed, so the EditText still gets its
				// normal handling.
				return false;
			}
		});

		provinceCodeInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the code field hides the grid; false again lets the field take focus
				// and the keyboard normally.
				provinceGrid.setVisibility(View.GONE);
				return false;
			}
		});

		numberInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				provinceGrid.setVisibility(View.GONE);
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params are not resolved against any
		// container.
		View v = inflater
				.inflate(R.layout.set_parking_num_dialog_view, null);
		provinceGrid = (GridView) v.findViewById(R.id.province_gridview);
		provinceInput = (EditText) v.findViewById(R.id.parking_province);
		provinceCodeInput = (EditText) v
				.findViewById(R.id.parking_province_code);
		numberInput = (EditText) v.findViewById(R.id.parking_num);
		finishButton = (TextView) v.findViewById(R.id.finish);
		return v;
	}

	/**
	 * Serves PROVINCES to the grid, one cell per entry, using the array index as the id.
	 */
	public class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PROVINCES.length;
		}

		@Override
		public Object getItem(int position) {
			return PROVINCES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call and ignores convertView, so no cell view is
			// recycled.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.province_item_view, null);
			TextView tv = (TextView) view.findViewById(R.id.province_text);
			tv.setText(PROVINCES[position]);
			return view;
		}
	}

	private EditText provinceInput;
	private EditText provinceCodeInput;
	private EditText numberInput;
	private GridView provinceGrid;
	private ProvinceAdapter provinceAdapter;
	private TextView finishButton;

	/**
	 * The order of these 34 entries sets the grid positions that the click listener maps back to
	 * text.
	 */
	private String[] PROVINCES = { "京", "沪", "津", "渝", "黑", "辽", "吉", "冀",
			"鲁", "晋", "陕", "甘", "青", "豫", "皖", "鄂", "湘", "苏", "浙", "赣",
			"闽", "粤", "琼", "台", "川", "滇", "贵", "内蒙", "宁", "新", "藏", "桂",
			"港", "澳" };

}
