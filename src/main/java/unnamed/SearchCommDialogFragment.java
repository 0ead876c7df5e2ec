package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.Comm;
import com.sf.myhome.login.SearchResultAdapter;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;

public class SearchCommDialogFragment extends DialogFragment implements TextWatcher {
	private TextView cancelText;
	private EditText keyEdit;
	private ListView commList;
	private SearchResultAdapter commAdapter;
	private Dialog progressDialog;
	private ArrayList<Object> commResults = new ArrayList<Object>();
	private String mobile;
	private Activity activity;
	private boolean otherLogin;
	
	
	public static final SearchCommDialogFragment newInstance(boolean otherLogin,String mobile) 
	{
		SearchCommDialogFragment search = new SearchCommDialogFragment();
		search.mobile = mobile;
		search.otherLogin = otherLogin;
		return search;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		setStyle(DialogFragment.STYLE_NORMAL, R.style.scheduleDialogTheme);	
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		progressDialog = new Dialog(getActivity(),R.style.dialog);
	    View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wait, null);
	    progressDialog.setContentView(v);
		ImageView progress = (ImageView) v.findViewById(R.id.progress);
		Animation operatingAnim = AnimationUtils
				.loadAnimation(getActivity(), R.anim.progress);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		progress.startAnimation(operatingAnim);
		progressDialog.setCancelable(true);
		commAdapter = new SearchResultAdapter(getActivity());
		
		cancelText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		keyEdit.addTextChangedListener(this);
		commList.setAdapter(commAdapter);
	    if(mobile == null || mobile.equals("")) {
	    	mobile = PrefsUtil.getString(getActivity(), "mobile");
	    }
	    
	    commList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int location, long arg3) {
				if(commResults.get(location) instanceof Comm) {
						Comm info = (Comm)commResults.get(location);
						if(info!=null){
							
							((DemoApp) activity.getApplicationContext()).commId = info
									.getCommid();
							
							((DemoApp) activity.getApplicationContext()).commName = info
									.getCommname();
							
							((DemoApp) activity.getApplicationContext()).commType = info.getCommtype();

							PrefsUtil
									.putString(
											activity,
											"commid",
											((DemoApp) activity
													.getApplicationContext()).commId);
							PrefsUtil
									.putString(
											activity,
											"commname",
											((DemoApp) activity
													.getApplicationContext()).commName);
							PrefsUtil
									.putString(
											activity,
											"commtype",
											((DemoApp) activity
													.getApplicationContext()).commType);
							
							PrefsUtil.putString(activity, "area_districtid", info.getDistrictid());
						
						}
					
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						
						if (otherLogin) {
							Intent intent = new Intent(activity,
									SlidingMenuActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
							activity.finish();
						}else{
							RegisterApi.register(
									activity,
									(DemoApp)activity.getApplication(),
									activity.getIntent().getStringExtra(
											"register_user_phone"),
									activity.getIntent().getStringExtra(
											"register_user_password"),
									activity.getIntent().getStringExtra(
											"register_user_verificode"),
									info.getCommid());
						}
						
					}
					
				}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewDialogFragmentLayout = inflater.inflate(R.layout.search_dialog_fragment_layout, null);
		cancelText = (TextView)viewDialogFragmentLayout.findViewById(R.id.search_cancel);
		keyEdit = (EditText)viewDialogFragmentLayout.findViewById(R.id.search_comm_key);
		commList = (ListView)viewDialogFragmentLayout.findViewById(R.id.search_comm_list);
		return viewDialogFragmentLayout;
	}
	
	

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		commResults.clear();
		if(!keyEdit.getText().toString().equals("")) {
			progressDialog.show();
			CommunityLoader.searchCommunityByName(getActivity() , keyEdit.getText()
					.toString(), otherLogin ? PrefsUtil.getString(getActivity(), "openid") : mobile,
					new CommunityLoader.CommunityCallback() {

						@Override
						public void onResult(ArrayList<Comm> comm) {
							if(comm!=null){
								commResults.addAll(comm);
							}else {
								commResults.add("暂无此小区!");
							}
							
							progressDialog.dismiss();
							
							commAdapter.setItems(commResults);
							commAdapter.notifyDataSetChanged();
						}
					});
		}
	}
}
