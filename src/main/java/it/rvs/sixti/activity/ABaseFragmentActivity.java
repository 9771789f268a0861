package it.rvs.sixti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.fragment.ABaseFragment;
import it.rvs.sixti.fragment.StartFragment;
import it.rvs.sixti.fragment.TariffeFragment;
import it.rvs.sixti.utils.Factory;
import it.rvs.sixti.utils.FontUtil;

/**
 * Base activity for screens that show one fragment at a time in R.id.content_view. Subclasses call
 * setContentView and then init(), because init looks up the header, root and contacts views in
 * that layout.
 */
public abstract class ABaseFragmentActivity extends Activity {

	private int mStackLevel = 0;

	private DisplayMetrics mMetrics;

	private Dialog mProgress;

	/**
	 * Both progress runnables are posted through runOnUiThread, so the show/cancel methods can be
	 * called from any thread. They rely on mProgress, which is created in onCreate.
	 */
	private Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			mProgress.show();
		}
	};

	private Runnable mCancelProgress = new Runnable() {
		@Override
		public void run() {
			try {
				// A failed cancel, for example once the window is gone, is only printed so the
				// caller keeps running.
				mProgress.cancel();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ImageView mImgHeader;

	private View mTvContatti;

	private boolean tablet;

	protected abstract void setBannerVisibility(int visibility);

	private ABaseFragment mCurFragment;

	private View mMainView;

	private View.OnClickListener mContattiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			ABaseFragmentActivity.this.startActivity(new Intent(
					ABaseFragmentActivity.this.getBaseContext(), ContattiActivity.class));
		}
	};

	public void hideContatti() {
		if (mTvContatti != null && mTvContatti.getVisibility() == View.VISIBLE) {
			mTvContatti.setVisibility(View.GONE);
		}
	}

	public void showContatti() {
		if (mTvContatti != null && mTvContatti.getVisibility() == View.GONE) {
			mTvContatti.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Display metrics are cached application-wide. The first activity measures the default
		// display and later activities reuse that value.
		mMetrics = SixtiApplication.getMetrics();
		if (mMetrics == null) {
			mMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		}

		SixtiApplication.setMetrics(mMetrics);

		// The dialog is not cancelable, so Back does not close it. Only cancelProgressDialog does.
		mProgress = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mProgress.setCancelable(false);
		mProgress.setContentView(R.layout.progress_view);
	}

	/**
	 * Loads the fragment passing the parameters. Check the {@link Factory} class to match the stack
	 * levels with the fragments
	 * 
	 * @param stackLevel
	 * @param args
	 * @return the created fragment
	 */
	public ABaseFragment loadFragment(final int stackLevel, final Bundle args) {
		return loadFragment(stackLevel, args, R.id.content_view);
	}

	/**
	 * Loads the fragment passing the parameters. Check the {@link Factory} class to match the stack
	 * levels with the fragments
	 * 
	 * @param stackLevel
	 * @return the created fragment
	 */
	public ABaseFragment loadFragment(final int stackLevel) {
		return loadFragment(stackLevel, R.id.content_view);
	}

	/**
	 * Loads the fragment passing the parameters. Check the {@link Factory} class to match the stack
	 * levels with the fragments
	 * 
	 * @param stackLevel
	 * @param target
	 * @return the created fragment
	 */
	public ABaseFragment loadFragment(final int stackLevel, final int target) {
		return loadFragment(stackLevel, null, target);
	}

	/**
	 * Loads the fragment passing the parameters. Check the {@link Factory} class to match the stack
	 * levels with the fragments
	 * 
	 * @param stackLevel
	 * @param args
	 * @param target
	 * @return the created fragment
	 */
	public ABaseFragment loadFragment(final int stackLevel, final Bundle args, final int target) {
		// Hide the banner for stack level 2, show it for every other level
		setBannerVisibility(stackLevel == TariffeFragment.STACK_LEVEL ? View.GONE : View.VISIBLE);

		// This level is written to the saved state under "stack-level".
		mStackLevel = stackLevel;

		final ABaseFragment curFragment = addFragmentToStack(stackLevel, args, target);

		// Header and background are read from the new fragment object, so they change before the
		// asynchronous commit runs.
		updateHeaderandBackground(curFragment);

		mCurFragment = curFragment;

		return curFragment;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// The fragment that Back uncovered gets the key events and sets header and background.
		mCurFragment = (ABaseFragment) getFragmentManager().findFragmentById(R.id.content_view);
		updateHeaderandBackground(mCurFragment);

		// Check after back press if the banner needs to be displayed or not
		// if not, hide it
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			final FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(
					getFragmentManager().getBackStackEntryCount() - 1);

			final String name = entry.getName();
			try {
				setBannerVisibility(Integer.parseInt(name) == TariffeFragment.STACK_LEVEL ? View.GONE
						: View.VISIBLE);
			} catch (final Exception e) {
			}
		} else {
			// Back to the base fragment, whose level is never 2.
			setBannerVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The current fragment gets the key first. The activity handles it only when the fragment
		// returns false.
		if (mCurFragment != null && !mCurFragment.isDetached()) {
			final boolean handled = mCurFragment.onKeyDown(keyCode, event);
			if (handled) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Update the header image and the background of the activity with the data retrieved by the
	 * input fragment
	 * 
	 * @param curFragment
	 */
	public void updateHeaderandBackground(final ABaseFragment curFragment) {
		// curFragment must not be null, because getHeader and getBackground are called on it.
		if (getImgHeader() != null) {
			getImgHeader().setImageResource(curFragment.getHeader());
		}

		if (mMainView != null) {
			// tablet is set in init and mMetrics in onCreate, so this must run after both.
			mMainView.setBackgroundResource(curFragment.getBackground(tablet, mMetrics.widthPixels,
					mMetrics.heightPixels));
		}
	}

	protected ABaseFragment init(final Bundle savedInstanceState) {
		return init(savedInstanceState, StartFragment.STACK_LEVEL);
	}

	/**
	 * The base fragment is added without a back stack entry. Back from it therefore goes to the
	 * default Activity handling rather than popping a fragment.
	 */
	protected ABaseFragment init(final Bundle savedInstanceState, final int stackLevel) {
		mMainView = findViewById(R.id.llRootLayout);

		// This is true only when the resource string is exactly "tablet".
		tablet = "tablet".equals(getString(R.string.tablet));

		mTvContatti = findViewById(R.id.tv_contatti);
		if (mTvContatti != null) {
			mTvContatti.setOnClickListener(mContattiClickListener);
		}

		FontUtil.setCustomFont(mTvContatti, FontUtil.FontType.RALEWAY_BOLD);

		mImgHeader = (ImageView) findViewById(R.id.imgHeader);

		mStackLevel = stackLevel;

		// A recreated activity has its fragments and back stack back from the saved state, and
		// the level saved with them.
		if (savedInstanceState != null) {
			mStackLevel = savedInstanceState.getInt("stack-level", stackLevel);
			return mCurFragment = (ABaseFragment) getFragmentManager().findFragmentById(R.id.content_view);
		}

		// Load the base fragment
		final ABaseFragment frag = Factory.getFragment(mStackLevel);
		getFragmentManager().beginTransaction().add(R.id.content_view, frag).commit();

		return frag;
	}

	public boolean isTablet() {
		return tablet;
	}

	public View getTvContatti() {
		return mTvContatti;
	}

	public ImageView getImgHeader() {
		return mImgHeader;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The fragments and their back stack, then the stack level under "stack-level".
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Save the current stack level
			outState.putInt("stack-level", mStackLevel);
		}
	}

	private ABaseFragment addFragmentToStack(final int stackLevel, final Bundle args,
			final int target) {
		mStackLevel = stackLevel;

		final ABaseFragment newFragment = Factory.getFragment(mStackLevel, args);
		final FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Specify the fragment transition
		ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

		// Replace whatever is in the target view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		ft.replace(target, newFragment);
		// The entry is named after the fragment's own stack level, which onBackPressed parses back
		// into an int.
		ft.addToBackStack(String.valueOf(newFragment.getStackLevel()));

		// Commit the transaction
		ft.commit();

		return newFragment;
	}

	public void showProgressDialog() {
		runOnUiThread(mShowProgress);
	}

	public void cancelProgressDialog() {
		runOnUiThread(mCancelProgress);
	}

	/**
	 * Unlike the progress methods, this is not posted to the UI thread and runs on the calling
	 * thread.
	 */
	public void showDialog(final boolean error, final String message) {
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = layoutInflater.inflate(R.layout.message_dialog, null);

		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(v);

		// The whole view gets the medium font first, and the title is then overridden with extra
		// bold. Swapping the two calls would lose the title font.
		FontUtil.setCustomFont(v, FontUtil.FontType.RALEWAY_MEDIUM);

		final TextView title = (TextView) v.findViewById(R.id.tvTitle);
		final TextView msg = (TextView) v.findViewById(R.id.tvMessage);
		final TextView ok = (TextView) v.findViewById(R.id.tvOK);

		FontUtil.setCustomFont(title, FontUtil.FontType.RALEWAY_EXTRA_BOLD);

		msg.setText(message);
		title.setText(error ? R.string.errore : R.string.info);

		final AlertDialog dlg = b.create();

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The builder has no buttons, so this listener is the dialog's own close action.
				dlg.cancel();
			}
		});

		dlg.show();
	}
}
