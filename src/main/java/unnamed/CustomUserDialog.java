/*
 * Shows a list of people in a dialog, each with a rating bar, and lets the user rate exactly one
 * of them. Changing any bar makes that person the selection, resets every other person's rating to
 * zero and redraws the list. Confirm submits the selected rating through PersonService with the
 * order number kept in preferences under current_pay_order_no. When nothing is rated, confirm only
 * closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.CustomPerson;
import com.sf.myhome.customview.RoundImageView;
import com.sf.myhome.tools.ViewFinder;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;

/**
 * 选择人员并评分的对话框
 */
public class CustomUserDialog {
    AlertDialog dialog;
    Activity activity;
    private ListView listView;
    private TextView confirmView;
    private CustomUserAdapter adapter;
    /**
     * Replaced by the list passed to the constructor, so ratings set here change the caller's
     * CustomPerson objects.
     */
    ArrayList<CustomPerson> customPersons = new ArrayList<>();
    /**
     * The person whose bar changed last; null until any bar is touched.
     */
    private CustomPerson selectedPerson;

    public CustomUserDialog(final Context context, ArrayList<CustomPerson> datas) {
        customPersons = datas;
        activity = (Activity) context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(LayoutInflater.from(context).inflate(R.layout.select_custom_user_layout, null));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window window = dialog.getWindow();
        // The layout is placed on the window after show(), and the views below are looked up in
        // it, not in the view given to setView.
        window.setContentView(R.layout.select_custom_user_layout);
        confirmView = (TextView) window.findViewById(R.id.custom_user_confirm);
        listView = (ListView) window.findViewById(R.id.custom_user_listview);
        adapter = new CustomUserAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No selection, or a selection dragged back to 0, closes the dialog without
                // submitting.
                if (selectedPerson == null || selectedPerson.getRating() == 0.0f) {
                    dismiss();
                } else {
                    // The rating is sent as text, so 4.0f goes out as "4.0".
                    PersonService.submitGrade(activity,selectedPerson.getWyPersonId(),PrefsUtil.getString(activity,"current_pay_order_no"),
                            selectedPerson.getMobile(),selectedPerson.getRating()+"");
                    dismiss();
                }
            }
        });
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public class CustomUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return customPersons.size();
        }

        @Override
        public Object getItem(int position) {
            return customPersons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final CustomPerson person = customPersons.get(position);
            // Each call inflates a fresh row, so the rating shown comes only from the person
            // object.
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.select_custom_user_item_view, null);
            final TextView name = (TextView) ViewFinder.find(view, R.id.custom_user_name);
            final RoundImageView avatar = (RoundImageView) ViewFinder.find(view, R.id.custom_user_img);
            final RatingBar ratingBar = (RatingBar) ViewFinder.find(view, R.id.ratingBar1);
            name.setText(person.getUserName());
            ImageLoader3.loadImage(R.drawable.default_head_icon, avatar, person.getIcon());
            // Set before the listener is attached, so restoring the stored rating during a redraw
            // does not fire the listener.
            ratingBar.setRating(person.getRating());
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    // Example: rating row 2 at 3.5 in a four-person list stores 3.5 on that person
                    // and sets rows 0, 1 and 3 to 0.0. That person becomes the selection, and the
                    // redraw shows stars on one row only.
                    for (int i = 0; i < customPersons.size(); i++) {
                        if(i==position){
                            selectedPerson = person;
                            person.setRating(rating);
                        }else {
                            customPersons.get(i).setRating(0.0f);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return view;
        }

    }
}
