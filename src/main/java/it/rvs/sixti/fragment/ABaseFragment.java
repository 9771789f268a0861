/*
 * Base for the app's screens: dialogs, progress, the contacts panel and fragment loading all go
 * through a lazily cached ABaseFragmentActivity host. Subclasses supply an action, request params
 * and a stack level. The level is checked against the name of the top back-stack entry to tell
 * whether this screen is on top.
 */
package it.rvs.sixti.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import it.rvs.sixti.R;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.activity.ABaseFragmentActivity;
import it.rvs.sixti.json.AActionJSON;
import it.rvs.sixti.utils.BackgroundMapper;
import it.rvs.sixti.utils.JSONClient;

public abstract class ABaseFragment extends Fragment {
	private ABaseFragmentActivity mActivity;
	public abstract String getAction();
	public abstract int getStackLevel();

	/**
	 * A tablet whose screen is at most 600 pixels wide gets hdr600. For example, a tablet 600 wide
	 * gets hdr600, while one 800 wide, or any phone, gets hdr.
	 */
	public int getHeader() {
		return ((SixtiApplication.getInstance() != null && 
				SixtiApplication.getInstance().isTablet() && 
				SixtiApplication.getMetrics() != null && 
				SixtiApplication.getMetrics().widthPixels <= 600)?  
						R.drawable.hdr600 : R.drawable.hdr);
	}

	protected abstract JSONClient.JSONParam[] getJSONParams();

	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		return false;
	}

	/**
	 * Parses the name of the top back-stack entry as an integer and compares it with
	 * getStackLevel, so a top entry named "2" with level 2 gives true. An empty stack (index -1)
	 * or a non-numeric name throws and ends in the catch below.
	 */
	public boolean amIonTopOfTheStack() {
		boolean result = true;

		try {
			FragmentManager fragmentManager = getFragmentManager();

			int backStackEntryCount = getActivity().getFragmentManager().getBackStackEntryCount();
			FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);

			int level = Integer.valueOf(backEntry.getName());
			if (getStackLevel() != level) {
				result = false;
			}
		} catch(Exception e) {
			// On any failure the fragment is treated as being on top
		}

		return result;
	}

	/**
	 * Double-checked lazy cache of the host. It stays null, and is tried again on the next call,
	 * while the host is not an ABaseFragmentActivity or the fragment is detached.
	 */
	public ABaseFragmentActivity getMyActivity() {
		if (mActivity == null) {
			synchronized (this) {
				if (mActivity == null) {
					Activity activity = getActivity();
					if (activity instanceof ABaseFragmentActivity) {
						mActivity = (ABaseFragmentActivity) activity;
					}
				}
			}
		}
		return mActivity;
	}

	protected void hideSoftKeyboard(final View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	}

	/**
	 * Calling getMyActivity first is what fills mActivity before the field is used, and the
	 * helpers below follow the same pattern.
	 */
	protected void hideContatti() {
		if (getMyActivity() != null) {
			mActivity.hideContatti();
		}
	}

	protected void showContatti() {
		if (getMyActivity() != null) {
			mActivity.showContatti();
		}
	}

	protected void showProgressDialog() {
		if (getMyActivity() != null) {
			mActivity.showProgressDialog();
		}
	}

	protected void cancelProgressDialog() {
		if (getMyActivity() != null) {
			mActivity.cancelProgressDialog();
		}
	}

	/**
	 * These dialog overloads go straight to the mActivity field, which an earlier getMyActivity
	 * call fills.
	 */
	public void showDialog(final boolean error, final int message) {
		mActivity.showDialog(error, getString(message));
	}

	public void showDialog(final boolean error, final String message) {
		mActivity.showDialog(error, message);
	}

	/**
	 * A null reply is shown as the network error, and a valid reply shows nothing. An invalid
	 * reply shows its own error text, or a generic server message if it has none.
	 */
	public void showDialog(AActionJSON message) {
		if (message == null) {
			message = AActionJSON.networkErrorJSON;
		}
		if (!message.isValid()) {
			if (message.isError()) {
				mActivity.showDialog(true, message.getError());
			} else {
				mActivity.showDialog(true, "Spiacienti, ma si \ufffd verificato un errore sul server. Si prega di riprovare pi\ufffd tardi.");
			}
		}
	}

	protected void loadFragment(final int currentStackLevel) {
		loadFragment(currentStackLevel, R.id.content_view);
	}

	protected void loadFragment(final int currentStackLevel, final int container) {
		if (getMyActivity() != null) {
			mActivity.loadFragment(currentStackLevel, container);
		}
	}

	protected void popBackStack() {
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		fragmentManager.popBackStack();
	}

	/**
	 * The tablet flag is not used; only width and height pick the drawable.
	 */
	public int getBackground(boolean tablet,
			int width,
			int height) {
		return BackgroundMapper.getBestBg(width, height);
	}
}
