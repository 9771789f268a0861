/*
 * Shows a paged grid of selectable times fetched from a server action that each subclass supplies
 * along with its layout and parameters. onCreateView inflates the views and starts the request
 * behind a progress dialog. The callback stores an IOra reply, builds a TimeFillingHelper and
 * fills the legend texts. updateUI redraws the arrows and grid from the helper's page state, and
 * the page buttons move the helper then redraw. Tapping a time looks up its Orario by text and
 * hands it to nextFragment.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.calendar.GroupViews;
import it.rvs.sixti.calendar.TimeFillingHelper;
import it.rvs.sixti.json.AActionJSON;
import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.json.IOra;
import it.rvs.sixti.json.Orario;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;

public abstract class AOraFragment extends ABaseFragment {

	private ViewGroup mGrid;

	private ImageButton mNextPage;
	private ImageButton mPrevPage;

	private TextView mMsg1;
	private TextView mMsg2;

	private View mFlContent;
	private View mNavLl;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Cancelled first thing in the callback, whatever the result.
		showProgressDialog();

		View v = inflater.inflate(getLayoutId(), container, false);

		FontUtil.setCustomFont(v, FontUtil.FontType.PT_SANS_NARROW_BOLD);

		mFlContent = v.findViewById(R.id.fl_content);
		mGrid = (ViewGroup) v.findViewById(R.id.time);
		mMsg1 = (TextView) v.findViewById(R.id.tvMsg1);
		mMsg2 = (TextView) v.findViewById(R.id.tvMsg2);

		mNextPage = (ImageButton) v.findViewById(R.id.nextpage);
		mPrevPage = (ImageButton) v.findViewById(R.id.prevpage);

		mNextPage.setOnClickListener(mChangePageClickListener);
		mPrevPage.setOnClickListener(mChangePageClickListener);

		mNavLl = v.findViewById(R.id.navll);

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				getMyActivity().updateHeaderandBackground(AOraFragment.this);
			}
		});

		// Cleared so the callback's null check reflects only this request's reply.
		mJSON = null;

		// The callback posts its view work through runOnUiThread rather than touching views
		// directly.
		JSONClient.readJSON(getAction(), "YOUR_USERNAME", "YOUR_PASSWORD", new JSONClient.JSONClientCallback() {
			public void operationDone(int result, int code, IJSON json, Throwable exception) {

				cancelProgressDialog();
				// A reply that comes after the user left the screen finds the fragment detached.
				if (getActivity() == null) return;

				// Only IOra replies are kept; instanceof is already false for null.
				if (json != null && json instanceof IOra) {
					mJSON = (IOra) json;

					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							mFlContent.setVisibility(View.VISIBLE);

							// Must exist before updateUI, which reads mHelper on every call.
							mHelper = new TimeFillingHelper(mJSON, mSelectedTimeClickListener, true);

							updateUI();

							// Each legend message comes from the server as HTML and falls back to
							// a default string resource when absent.
							if (mJSON.getLegenda().getMsg1() != null) {
								if (mMsg1 != null) mMsg1.setText(Html.fromHtml(mJSON.getLegenda().getMsg1().getTesto()));
							} else {
								if (mMsg1 != null) mMsg1.setText(Html.fromHtml(getString(R.string.orari_def_msg1)));
							}

							if (mJSON.getLegenda().getMsg2() != null) {
								if (mMsg2 != null) mMsg2.setText(Html.fromHtml(mJSON.getLegenda().getMsg2().getTesto()));
							} else {
								if (mMsg2 != null) mMsg2.setText(Html.fromHtml(getString(R.string.orari_def_msg2)));
							}

							updateUI();
						}
					});
				}

				// A missing or other response shows the network error; an AActionJSON its own.
				if (mJSON == null || mJSON instanceof AActionJSON) {
					showDialog((AActionJSON) mJSON);
				}
			}
		}, getJSONParams());

		return v;
	}

	/**
	 * A direction with no page gets its image cleared and its button made INVISIBLE, so it keeps
	 * its space. The nav row goes GONE only when there are no pages either way and the device is
	 * not a tablet, or the app instance is null. The grid is then refilled for the current page.
	 */
	private void updateUI() {

		if (!mHelper.hasPrev()) {
			mPrevPage.setImageBitmap(null);
		} else {
			mPrevPage.setImageResource(R.drawable.bt_frex_back);
		}
		if (!mHelper.hasNext()) {
			mNextPage.setImageBitmap(null);
		} else {
			mNextPage.setImageResource(R.drawable.bt_frex);
		}

		mPrevPage.setVisibility(mHelper.hasPrev() ? View.VISIBLE : View.INVISIBLE);
		mNextPage.setVisibility(mHelper.hasNext() ? View.VISIBLE : View.INVISIBLE);

		// if there are not frecce, hide line
		if (!mHelper.hasNext() && !mHelper.hasPrev()) {
			if (SixtiApplication.getInstance() == null || !SixtiApplication.getInstance().isTablet()) {
				mNavLl.setVisibility(View.GONE);
			}
		} else {
			mNavLl.setVisibility(View.VISIBLE);
		}

		mHelper.fillTime(getActivity(), new GroupViews(mGrid));
	}

	protected abstract int getLayoutId();
	
	protected abstract void nextFragment(Orario orario);

	protected IOra mJSON;

	private TimeFillingHelper mHelper;

	/**
	 * The tapped cell's trimmed text is the lookup key; a null result, such as for a non-time
	 * cell, is ignored.
	 */
	private View.OnClickListener mSelectedTimeClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (v instanceof TextView) {
				Orario o = mHelper.getOrario(((TextView) v).getText().toString().trim());

				if (o != null) {
					nextFragment(o);
				}
			}
		}
	};

	/**
	 * Moves the helper one page, then redraws so the arrows and grid match the new page.
	 */
	private View.OnClickListener mChangePageClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.prevpage:
				mHelper.prevPage();
				break;
			case R.id.nextpage:
				mHelper.nextPage();
				break;
			}

			updateUI();
		}
	};
}
