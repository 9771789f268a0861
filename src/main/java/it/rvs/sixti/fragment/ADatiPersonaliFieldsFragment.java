/*
 * Turns a personal-data form's country, nationality, province, phone-prefix and birth-date fields
 * into pickers. Focusing a field, or clicking the row around it, opens either one shared WheelView
 * or a DateWheel, and each change writes the chosen text back into that field. updateUI creates
 * the form, the wheels and the adapters, so it must run before any listener, setWheelsText or
 * getPostData. One wheel serves four fields, so every opening swaps its adapter and replaces its
 * change listener. getPostData maps the shown texts back to adapter keys and date parts for the
 * request.
 */
package it.rvs.sixti.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.rvs.sixti.DateWheel;
import it.rvs.sixti.FormFields;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.adapter.WheelAdapter;
import it.rvs.sixti.json.Login;
import it.rvs.sixti.utils.FillerHelper;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.widget.wheel.OnWheelChangedListener;
import it.rvs.sixti.widget.wheel.WheelView;

public abstract class ADatiPersonaliFieldsFragment extends
		ADatiPersonaliBaseFragment {
	/**
	 * Created in updateUI; until then every listener, getPostData and setWheelsText would
	 * dereference null.
	 */
	private FormFields mFields;
	/**
	 * Shared by the country, nationality, province and prefix fields; whichever opened it last
	 * owns its adapter and listener.
	 */
	private WheelView mWheel;
	private DateWheel mDateWheel;

	/**
	 * Serves both the nation and nationality fields; its texts are displayed, its keys are what
	 * getPostData sends.
	 */
	private WheelAdapter mNazioniAdapter = null;
	private WheelAdapter mProvinceAdapter = null;
	/**
	 * Built from values only, with no keys array, unlike the other two adapters.
	 */
	private WheelAdapter mPrefissiAdapter = null;


	/**
	 * Each field's text goes through findInWeel to an index, and the key at that index is sent.
	 * Text matching nothing therefore sends item 0's key. The birth date is split by
	 * DateWheel.parseDate into three parts passed in order. A user id is sent only for a non-null,
	 * valid login, otherwise an empty string.
	 */
	public String getPostData(Login login, boolean addUser) {
		String nazione = mNazioniAdapter.getItemKey(
				findInWeel(mNazioniAdapter, mFields.getText(mFields.getEdNazione()))).toString();
		String nazionalita = mNazioniAdapter.getItemKey(
				findInWeel(mNazioniAdapter, mFields.getText(mFields.getEdNazionalita()))).toString();
		String provincia = mProvinceAdapter.getItemKey(
				findInWeel(mProvinceAdapter, mFields.getText(mFields.getEdProvincia()))).toString();
		String[] dt = mDateWheel.parseDate(mFields.getText(mFields.getEdDataNascita()));

		if (login != null && login.isValid())
			return mFields.getPostData(nazione, nazionalita, provincia, dt[0], dt[1], dt[2], addUser, login.getUser().getId());
		else
			return mFields.getPostData(nazione, nazionalita, provincia, dt[0], dt[1], dt[2], addUser, "");
	}

	/**
	 * Tries keys first, then display values, and falls back to 0, so it never returns -1. Example:
	 * text matching neither a key nor a value resolves to index 0, the first entry.
	 */
	private int findInWeel(WheelAdapter adapter, String s) {
		int ci = adapter.findInKeys(s, true);
		if (ci == -1) ci = adapter.findInValue(s, true);
		if (ci == -1) ci = 0;
		return ci;
	}

	/**
	 * Copies the newly selected item's text into the field; the null check covers layouts without
	 * that field.
	 */
	private OnWheelChangedListener mNazioniWheelChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (mFields.getEdNazione() != null) mFields.getEdNazione().setText(mNazioniAdapter.getItemText(newValue));
		}
	};

	/**
	 * Uses the same country adapter but writes to a different field, hence a separate listener.
	 */
	private OnWheelChangedListener mNazionalitaWheelChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (mFields.getEdNazionalita() != null) mFields.getEdNazionalita().setText(mNazioniAdapter.getItemText(newValue));
		}
	};

	private OnWheelChangedListener mProvinceWheelChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (mFields.getEdProvincia() != null) mFields.getEdProvincia().setText(mProvinceAdapter.getItemText(newValue));
		}
	};

	private OnWheelChangedListener mPrefissiWheelChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (mFields.getEdInt() != null) mFields.getEdInt().setText(mPrefissiAdapter.getItemText(newValue));
		}
	};

	/**
	 * Writes only the display form of the date; getPostData later re-parses that text with
	 * parseDate.
	 */
	private DateWheel.OnDateWheelChangeListener mDataDiNascitaWheelChangedListener = new DateWheel.OnDateWheelChangeListener() {

		public void onChanged(String newDisplayDate, String newKeyDate) {
			if (mFields.getEdDataNascita() != null) mFields.getEdDataNascita().setText(newDisplayDate);
		}
	};

	/**
	 * Hides both pickers first so at most one is ever open, then reopens the one matching the
	 * focused field.
	 */
	private View.OnFocusChangeListener mShowWheelFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (v instanceof EditText) {
				mWheel.setVisibility(View.GONE);
				mDateWheel.hide();

				switch (v.getId()) {
				case R.id.edNazione:
				case R.id.edNazionalita:
					hideShowWheel((EditText) v, mNazioniAdapter, v.getId() == R.id.edNazione ? mNazioniWheelChangedListener : mNazionalitaWheelChangedListener, hasFocus);
					break;
				case R.id.edProvincia:
					// The province wheel is offered only while the country text equals "italia",
					// ignoring case; otherwise nothing opens.
					if (mFields.getEdNazione() != null && 
							"italia".equalsIgnoreCase(mFields.getText(mFields.getEdNazione()))) {
						hideShowWheel((EditText) v, mProvinceAdapter, mProvinceWheelChangedListener, hasFocus);
					}
					break;
				case R.id.edInt:
					hideShowWheel((EditText) v, mPrefissiAdapter, mPrefissiWheelChangedListener, hasFocus);
					break;
				case R.id.edDataNascita:
					if (mFields.getEdDataNascita() != null) {
						hideSoftKeyboard(v);
						mDateWheel.show(mFields.getText(mFields.getEdDataNascita()));
					}
					break;
				}
			}
		}

		// On focus gain the listener is replaced along with the adapter, so moving the wheel no
		// longer writes into the previously served field.
		private void hideShowWheel(EditText v, WheelAdapter adapter,
				OnWheelChangedListener listener, boolean hasFocus) {
			if (hasFocus) {

				v.setError(null);

				mWheel.setViewAdapter(adapter);
				mWheel.clearChangingListener();
				mWheel.addChangingListener(listener);

				hideSoftKeyboard(v);

				String s = mFields.getText(v);
				// With no text the wheel jumps to item 0 without animation and the field stays
				// empty.
				if (TextUtils.isEmpty(s)) {
					// no text -> current is first
					mWheel.setCurrentItem(0, false);
					v.setText("");
				} else {
					// has text -> search current
					int ci = findInWeel(adapter, s);
					v.setText(adapter.getItemText(ci));
					mWheel.setVisibility(View.VISIBLE);
					mWheel.setCurrentItem(ci, true);
				}
			} else {
				mWheel.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Handles row clicks like the focus listener, but does not seed the wheel from the field's
	 * current text; it only clears the error and attaches the adapter and listener.
	 */
	private View.OnClickListener mLayoutClick = new View.OnClickListener() {
		public void onClick(View v) {
			mWheel.setVisibility(View.GONE);
			mDateWheel.hide();

			switch (v.getId()) {
			case R.id.llNazione:
			case R.id.llNazionalita:
				hideSoftKeyboard(v);
				if (v.getId() == R.id.llNazione && mFields.getEdNazione() != null) {
					mFields.getEdNazione().setError(null);
				} else if (mFields.getEdNazionalita() != null) {
					mFields.getEdNazionalita().setError(null);
				}
				mWheel.clearChangingListener();
				mWheel.setViewAdapter(mNazioniAdapter);
				mWheel.addChangingListener(v.getId() == R.id.llNazione ? mNazioniWheelChangedListener : mNazionalitaWheelChangedListener);
				mWheel.setVisibility(View.VISIBLE);
				break;
			case R.id.llProvincia:
				hideSoftKeyboard(v);
				if (mFields.getEdProvincia() != null) mFields.getEdProvincia().setError(null);
				
				// Same rule as on focus: provinces only when the country reads "italia".
				if (mFields.getEdNazione() != null 
						&& "italia".equalsIgnoreCase(mFields.getText(mFields.getEdNazione()))) {
					mWheel.clearChangingListener();
					mWheel.setViewAdapter(mProvinceAdapter);
					mWheel.addChangingListener(mProvinceWheelChangedListener);
					mWheel.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.llInt:
				hideSoftKeyboard(v);
				if (mFields.getEdInt() != null) mFields.getEdInt().setError(null);
				mWheel.clearChangingListener();
				mWheel.setViewAdapter(mPrefissiAdapter);
				mWheel.addChangingListener(mPrefissiWheelChangedListener);
				mWheel.setVisibility(View.VISIBLE);
				break;
			case R.id.llDataNascita:
				hideSoftKeyboard(v);
				if (mFields.getEdDataNascita() != null) {
					mFields.getEdDataNascita().setError(null);
					mDateWheel.show(mFields.getText(mFields.getEdDataNascita()));
				}
				break;
			}
		}
	};

	/**
	 * Back closes an open picker and consumes the event, one per press: the shared wheel first,
	 * then the date wheel. Otherwise the event goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWheel.getVisibility() == View.VISIBLE) {
				mWheel.setVisibility(View.GONE);
				return true;
			}
			if (mDateWheel.isVisible()) {
				mDateWheel.hide();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void updateUI(View mainView, View mainContent) {
		// Fields, date wheel and wheel are built before the adapters and focus listeners are
		// attached, because those listeners reach all of them.
		mFields = new FormFields(mainContent);
		mFields.setLayoutListener(mLayoutClick);

		mDateWheel = new DateWheel(mainView);
		mDateWheel.setOnDateWheelChangeListener(mDataDiNascitaWheelChangedListener);

		mWheel = (WheelView) mainView.findViewById(R.id.wheel);
		mWheel.setVisibleItems(5);

		mNazioniAdapter = new WheelAdapter(getActivity(), getResources().getStringArray(R.array.nazioni_list_values), getResources().getStringArray(R.array.nazioni_list_keys));
		mProvinceAdapter = new WheelAdapter(getActivity(), getResources().getStringArray(R.array.province_list_values), getResources().getStringArray(R.array.province_list_keys));
		mPrefissiAdapter = new WheelAdapter(getActivity(), getResources().getStringArray(R.array.prefissi_list_values));

		FillerHelper.fillBoxDatiPrenotazione(
				(TextView) mainContent.findViewById(R.id.tvRitiroAeroporto),
				(TextView) mainContent.findViewById(R.id.tvRitiroData),
				(TextView) mainContent.findViewById(R.id.tvRitiroAuto),
				(TextView) mainContent.findViewById(R.id.tvConsegnaAeroporto),
				(TextView) mainContent.findViewById(R.id.tvConsegnaData),
				(TextView) mainContent.findViewById(R.id.tvConsegnaPrezzo));

		TextView tvBoxPrezzo = (TextView) mainContent.findViewById(R.id.tvPrezzoBox);
		// Requires SessionData to already hold the group JSON when this screen is built.
		tvBoxPrezzo.setText(SessionData.getGruppoJSON().getImportoTotaleF());

		FontUtil.setCustomFont(mainContent.findViewById(R.id.tvPrezzoTotale), FontUtil.FontType.RALEWAY_EXTRA_BOLD);
		FontUtil.setCustomFont(tvBoxPrezzo, FontUtil.FontType.RALEWAY_EXTRA_BOLD);

		// Done last, after the adapters exist, since the shared focus listener uses them as soon
		// as a field gains focus.
		setReadonlyWithFocus(mFields.getEdNazione(), mShowWheelFocusChangeListener);
		setReadonlyWithFocus(mFields.getEdNazionalita(), mShowWheelFocusChangeListener);
		setReadonlyWithFocus(mFields.getEdProvincia(), mShowWheelFocusChangeListener);
		setReadonlyWithFocus(mFields.getEdInt(), mShowWheelFocusChangeListener);
		setReadonlyWithFocus(mFields.getEdDataNascita(), mShowWheelFocusChangeListener);
	}

	/**
	 * Rewrites pre-filled field texts into display form, for example a stored key into its shown
	 * value. It converts the date through getDisplayDate. It needs updateUI to have run.
	 */
	protected void setWheelsText() {

		setWheelsText(mFields.getEdNazione(), mNazioniAdapter);
		setWheelsText(mFields.getEdNazionalita(), mNazioniAdapter);
		setWheelsText(mFields.getEdProvincia(), mProvinceAdapter);
		setWheelsText(mFields.getEdInt(), mPrefissiAdapter);

		if (mFields.getEdDataNascita() != null) {
			String s = mDateWheel.getDisplayDate(mFields.getText(mFields.getEdDataNascita()));
			mFields.getEdDataNascita().setText(s);
		}
	}

	/**
	 * Unlike the listeners it does not null-check v, so the field passed must exist.
	 */
	private void setWheelsText(EditText v, WheelAdapter adapter) {
		int ci = findInWeel(adapter, mFields.getText(v));
		v.setText(adapter.getItemText(ci));
	}

	public FormFields getFields() {
		return mFields;
	}

	public WheelView getWheel() {
		return mWheel;
	}
}
