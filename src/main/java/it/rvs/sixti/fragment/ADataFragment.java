/*
 * Calendar screen: onCreateView inflates the layout, shows progress and requests the subclass's
 * action with its params. An IData reply becomes a CalendarFillingHelper, which is moved to the
 * session tariff's month, and then the content is revealed and updateUI draws it. The arrow
 * buttons step the helper's month and redraw, and a tapped day is looked up in the reply and
 * passed to nextFragment. mHelper exists only after the reply arrives, and the listeners and
 * updateUI all read it.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.calendar.CalendarFillingHelper;
import it.rvs.sixti.calendar.GroupViews;
import it.rvs.sixti.calendar.MonthDisplayHelper;
import it.rvs.sixti.json.AActionJSON;
import it.rvs.sixti.json.Giorno;
import it.rvs.sixti.json.IData;
import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.json.Tariffa;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;

public abstract class ADataFragment extends ABaseFragment {
	protected IData mJSON;
	protected CalendarFillingHelper mHelper;
	private ImageButton mPrevMonth;
	private ImageButton mNextMonth;
	private ViewGroup mCalendar;
	private View mFlContent;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {

		showProgressDialog();

		View v = inflater.inflate(getLayoutId(), container, false);
		FontUtil.setCustomFont(v, FontUtil.FontType.PT_SANS_NARROW_BOLD);

		mFlContent = v.findViewById(R.id.fl_content);
		mCalendar = (ViewGroup)v.findViewById(R.id.calendar);
		mNextMonth = (ImageButton)v.findViewById(R.id.nextmonth);
		mPrevMonth = (ImageButton)v.findViewById(R.id.prevmonth);
		// Listeners are attached only when the subclass allows month changes; otherwise updateUI
		// also keeps both arrows invisible.
		if (showMonthChange()) {
			mNextMonth.setOnClickListener(mChangeMonthClickListener);
			mPrevMonth.setOnClickListener(mChangeMonthClickListener);
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getMyActivity().updateHeaderandBackground(ADataFragment.this);
			}
		});
		// Cleared first, so a failed or non-IData response leaves it null and the check below shows
		// the network error for it.
		mJSON = null;
		JSONClient.readJSON(getAction(), "YOUR_USERNAME", "YOUR_PASSWORD", new JSONClient.JSONClientCallback() {

			@Override
			public void operationDone(int result, int code,
					IJSON json, Throwable e) {
				// Progress is cancelled first, so it closes on every reply, including errors and
				// late ones.
				cancelProgressDialog();
				// A reply that comes after the user left the screen finds the fragment detached.
				if (getActivity() == null) return;
				if ((json != null) && json instanceof IData) {
					mJSON = (IData) json;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mHelper = new CalendarFillingHelper(mJSON,
									mSelectedDayClickListener,
									true);
							Tariffa t = SessionData.getTariffaJSON();
							if (t != null) {
								MonthDisplayHelper mh = mHelper.getMonthDisplayHelper();
								// Steps forward from the helper's current month until year and
								// month match the tariff's, stopping at the last available month
								// if none does. For example, a tariff two months ahead takes two
								// nextMonth calls.
								while (mh.hasNextMonth()) {
									if ((mh.getYear() == t.getAnnoInt()) && (mh.getMonth() == t.getMeseInt())) {
										break;
									}
									mHelper.getMonthDisplayHelper().nextMonth();
				
								}
							}
							mFlContent.setVisibility(View.VISIBLE);
							updateUI();
						}
					});
				}
				// This runs right after mJSON is set and before the UI runnable. A non-IData reply
				// leaves mJSON null and shows the network error, and an AActionJSON reply is shown
				// only when it is invalid.
				if (mJSON == null || mJSON instanceof AActionJSON) {
					showDialog((AActionJSON) mJSON);
				}
			}			}, getJSONParams());

		return v;
	}

	private View.OnClickListener mChangeMonthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.prevmonth:
					mHelper.getMonthDisplayHelper().previousMonth();
					break;
				case R.id.nextmonth:
					mHelper.getMonthDisplayHelper().nextMonth();
					break;					
				default:
					break;
			}

			updateUI();		
		}
	};

	private View.OnClickListener mSelectedDayClickListener = new View.OnClickListener() {
		// Holds the last tapped day on tablets, so its highlight can be reset to white when
		// another day is chosen.
		private View mPreviousView;

		@Override
		public void onClick(final View v) {
			if (v instanceof TextView) {
				// getDateSelected maps the tapped cell to a date; a cell with no Giorno in the
				// reply does nothing.
				Giorno g = mJSON.getGiorno(mHelper.getDateSelected((TextView)v));
				if (g != null) {
					if ((SixtiApplication.getInstance() != null) && SixtiApplication.getInstance().isTablet()) {
						if (mPreviousView != null) {
							mPreviousView.setBackgroundColor(getResources().getColor(R.color.white));
						}
						v.setBackgroundColor(getResources().getColor(R.color.selected_a));
						mPreviousView = v;
						// On tablets, a deeper screen that sits on top of this calendar is popped
						// before nextFragment runs.
						if (!amIonTopOfTheStack()) {
							popBackStack();
						}
					}
					nextFragment(g);
				}
			}
		}
	};

	private void updateUI() {
		// Arrow images are cleared at the ends of the month range and restored otherwise;
		// visibility is set separately below.
		if (!mHelper.getMonthDisplayHelper().hasPreviousMonth()) {
			mPrevMonth.setImageBitmap(null);
		} else {
			mPrevMonth.setImageResource(R.drawable.bt_frex_back);
		}
		if (!mHelper.getMonthDisplayHelper().hasNextMonth()) {
			mNextMonth.setImageBitmap(null);
		} else {
			mNextMonth.setImageResource(R.drawable.bt_frex);
		}
		if (showMonthChange()) {
			mPrevMonth.setVisibility(mHelper.getMonthDisplayHelper().hasPreviousMonth() ? View.VISIBLE : View.INVISIBLE);
			mNextMonth.setVisibility(mHelper.getMonthDisplayHelper().hasNextMonth() ? View.VISIBLE : View.INVISIBLE);
		} else {
			mNextMonth.setVisibility(View.INVISIBLE);
			mPrevMonth.setVisibility(View.INVISIBLE);	
		}

		// Redraws the grid for the helper's current month into the calendar views.
		mHelper.fillCalendar(getActivity(), new GroupViews(mCalendar));
	}

	protected abstract int getLayoutId();
	protected abstract void nextFragment(final Giorno g);
	protected abstract boolean showMonthChange();

	protected abstract JSONClient.JSONParam[] getJSONParams();	
}
