/*
 * Base class for the app's fragments. It notifies the push service when a fragment is created and
 * offers shared helpers for screen size and toasts.
 */
package unnamed;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.umeng.message.PushAgent;

public abstract class BaseFragment extends Fragment
{
	public BaseFragment linkedFragment;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs on every fragment creation, so each subclass instance reports an app start.
		PushAgent.getInstance(getActivity()).onAppStart();
	}

	protected int screenHeight;
	protected int screenWidth;

	/**
	 * Fills screenWidth and screenHeight in pixels; both stay 0 until this runs, and it needs an
	 * attached activity.
	 */
	public void updateScreenMetrics()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
	}

	public void showToast(String mes)
	{
		Toast.makeText(getActivity(), mes, Toast.LENGTH_LONG).show();
	}
}
