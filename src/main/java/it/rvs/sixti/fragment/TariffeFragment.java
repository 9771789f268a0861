/*
 * Shows the fares for the station chosen on the previous screen and lets the user book one.
 * onCreateView binds the views and sends a "tariffe" request whose only parameter is the station
 * code from SessionData. The reply builds a TariffeAdapter, fills the info texts from the start
 * reply stored by StartFragment, selects the first fare and reveals the content boxes. After that,
 * each gallery selection updates the adapter's selected index and calls updateUI. The book box
 * stores the selected Tariffa in SessionData and loads level 3.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.adapter.TariffeAdapter;
import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.json.Tariffa;
import it.rvs.sixti.json.Tariffe;
import it.rvs.sixti.utils.BackgroundMapper;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;
import it.rvs.sixti.widget.Gallery;
import it.rvs.sixti.widget.GalleryAdapterView;
import it.rvs.sixti.widget.HorizontalListView;

import java.util.Locale;

public class TariffeFragment extends ABaseFragment {

	/**
	 * Fares are level 2, after StartFragment (0) and StazioniFragment (1).
	 */
	public static final int STACK_LEVEL = 2;

	private TextView mTvNoleggiDisp;
	private TextView mTvNoleggiVend;
	private TextView mTvPrezzoCorrente;
	private TextView mTvPrezzoCorrenteC;
	private TextView mTvInfoTariffe;
	private TextView mTvInfoTariffeTab;
	private View mBoxNoleggi;
	private View mBoxPrenota;
	private View mBoxPrezziEsauriti;
	private View mBoxPrezziProssimi;
	private View mContent;

	private HorizontalListView mHlvPrezziEsauriti;
	private HorizontalListView mHlvPrezziProssimi;
	private Gallery mHlvTariffe;

	/**
	 * Key under which onSaveInstanceState stores the gallery's selected position.
	 */
	private static final String SELECTED_POS = "tariffa_position";

	private Tariffe mJSON;

	protected TariffeAdapter mTariffeAdapter;

	private View.OnClickListener mPrenotaClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a valid reply, loadFragment is asked for this same level instead of the
			// booking step.
			if (mJSON == null || !mJSON.isValid()) {
				loadFragment(STACK_LEVEL);
			} else {
				// The fare booked is the adapter's selected index, which the gallery listener and
				// the reply callback keep current.
				Tariffa t = mTariffeAdapter.getItem(mTariffeAdapter
						.getSelectedItem());
				SessionData.setTariffaJSON(t);
				loadFragment(STACK_LEVEL + 1);
			}
		}
	};

	/**
	 * Because setCallbackDuringFling(true) is set below, this listener also fires while the
	 * gallery is still scrolling, so updateUI follows the fare under the selector.
	 */
	private GalleryAdapterView.OnItemSelectedListener mItemSelectedListener = new GalleryAdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(GalleryAdapterView<?> parent, View view,
				int position, long id) {
			mTariffeAdapter.setSelectedItem(position);
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updateUI();
				}
			});
		}

		@Override
		public void onNothingSelected(GalleryAdapterView<?> parent) {
		}

	};

	@Override
	public int getStackLevel() {
		return STACK_LEVEL;
	}

	@Override
	public String getAction() {
		return "tariffe";
	}

	@Override
	protected JSONClient.JSONParam[] getJSONParams() {
		// SessionData must already hold a station, set by StazioniFragment's item click; its code
		// is sent under Constants.JSON_PAR_FIRST.
		return new JSONClient.JSONParam[] { new JSONClient.JSONParam(Constants.JSON_PAR_FIRST,
				SessionData.getStazioneJSON().getCodice()) };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.showProgressDialog();
		View v = inflater.inflate(getLayout(), container, false);
		FontUtil.setCustomFont(v);
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getMyActivity().updateHeaderandBackground(TariffeFragment.this);
			}
		});
		// The gallery gets its listener here, but its adapter only arrives with the reply, so no
		// selection events run before mTariffeAdapter exists.
		mHlvTariffe = (Gallery) v.findViewById(R.id.lvTariffe);
		mHlvTariffe.setCallbackDuringFling(true);
		mHlvTariffe.setOnItemSelectedListener(mItemSelectedListener);
		mHlvTariffe.setFocusable(true);
		mHlvTariffe.setClickable(true);
		mHlvPrezziEsauriti = (HorizontalListView) v
				.findViewById(R.id.lvPrezziEsauriti);
		mHlvPrezziProssimi = (HorizontalListView) v
				.findViewById(R.id.lvProssimiPrezzi);
		mTvPrezzoCorrente = (TextView) v.findViewById(R.id.tvPrezzoCorrente);
		mTvPrezzoCorrenteC = (TextView) v.findViewById(R.id.tvPrezzoCorrenteC);
		mBoxNoleggi = v.findViewById(R.id.tlNoleggi);
		mTvNoleggiDisp = (TextView) v.findViewById(R.id.tvNoleggiDisp);
		mTvNoleggiVend = (TextView) v.findViewById(R.id.tvNoleggiVend);
		mTvInfoTariffe = (TextView) v.findViewById(R.id.tvInfoTariffe);
		mTvInfoTariffeTab = (TextView) v.findViewById(R.id.tvInfoTariffeTab);
		mBoxPrenota = v.findViewById(R.id.rlBoxPrenota);
		mBoxPrezziEsauriti = v.findViewById(R.id.rlPrezziEsauriti);
		mBoxPrezziProssimi = v.findViewById(R.id.rlProssimiPrezzi);
		mContent = v.findViewById(R.id.fl_content);
		mBoxPrenota.setOnClickListener(mPrenotaClickListener);
		FontUtil.setCustomFont(mBoxPrenota, Constants.TARIFFA_FONT);

		// Clearing the field makes taps on the book box during loading take the invalid branch.
		mJSON = null;
		JSONClient.readJSON(getAction(), "YOUR_USERNAME", "YOUR_PASSWORD",
				new JSONClient.JSONClientCallback() {

					@Override
					public void operationDone(int result, int code,
							IJSON json, Throwable exception) {
						cancelProgressDialog();
						// A reply that comes after the user left the screen finds the fragment detached.
						if (getActivity() == null) return;
						if (json != null && json instanceof Tariffe) {
							mJSON = (Tariffe) json;
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The adapter and all view updates are built together inside
									// one UI-thread runnable, so updateUI never runs before the
									// adapter exists.
									mTariffeAdapter = new TariffeAdapter(mJSON);
									// These texts come from the start reply saved by
									// StartFragment; the tablet-only text view can be missing from
									// some layouts, so it is checked for null.
									mTvInfoTariffe.setText(Html
											.fromHtml(SessionData.getStartJSON()
													.testoTariffeToString()));
									if (mTvInfoTariffeTab != null) {
										mTvInfoTariffeTab
												.setText(Html
														.fromHtml(SessionData
																.getStartJSON()
																.infoTariffeToString()));
									}
									// Index 0 is set on both the adapter and the gallery before
									// setAdapter, so the updateUI call below and the first booking
									// use the first fare.
									mTariffeAdapter.setSelectedItem(0);
									mHlvTariffe.setSelection(0);
									mHlvTariffe.setAdapter(mTariffeAdapter);
									updateUI();
									// The book box, the two price boxes and the content area are
									// made visible only once a fare reply is shown.
									mBoxPrenota.setVisibility(View.VISIBLE);
									mBoxPrezziEsauriti
											.setVisibility(View.VISIBLE);
									mBoxPrezziProssimi
											.setVisibility(View.VISIBLE);
									mContent.setVisibility(View.VISIBLE);
								}
							});
						}
						// showDialog receives the Tariffe reply, or null when the reply was
						// missing or of another type.
						showDialog(mJSON);
					}
				}, getJSONParams());

		return v;
	}

	/**
	 * The checks run in order and the first match wins. For example, a screen taller than 1900 px
	 * gets frag_tariffe_h even on a device that also matches the later checks. Null metrics skip
	 * the height test.
	 */
	private int getLayout() {
		if (SixtiApplication.getMetrics() != null
				&& SixtiApplication.getMetrics().heightPixels > 1900)
			return R.layout.frag_tariffe_h;

		if (SixtiApplication.isSamsungS2())
			return R.layout.frag_tariffe_s2;

		if (SixtiApplication.isBuggedAlcatel()) {
			return R.layout.frag_tariffe_alcatel;
		}

		return R.layout.frag_tariffe;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The gallery's selected position is written under SELECTED_POS before the base class
		// saves its own state.
		if (outState != null) {
			outState.putInt(SELECTED_POS,
					mHlvTariffe.getSelectedItemPosition());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads the adapter's selected fare and refreshes the price, the rental counts and the two
	 * price lists below it.
	 */
	protected void updateUI() {
		Tariffa t = mTariffeAdapter.getItem(mTariffeAdapter.getSelectedItem());
		// When no rentals are available and none were sold (for example 0 and 0), only the
		// standalone price text is shown and the counts box is hidden. With 3 available and 0
		// sold, the counts box is shown instead.
		if (t.getNolo_disponibili() <= 0 && t.getNolo_impiegati() <= 0) {
			mTvPrezzoCorrenteC.setText(t != null ? t.formatImporto("a") : "");
			mTvPrezzoCorrenteC.setVisibility(View.VISIBLE);
			mBoxNoleggi.setVisibility(View.GONE);
		} else {
			mTvPrezzoCorrente.setText(t != null ? t.formatImporto("a") : "");
			mBoxNoleggi.setVisibility(View.VISIBLE);
			mTvPrezzoCorrenteC.setVisibility(View.GONE);
			// The counts are formatted into string resources with Locale.ITALIAN, so the number
			// format does not follow the device locale.
			mTvNoleggiDisp
					.setText(String.format(
							Locale.ITALIAN,
							getString(R.string.noleggi_disponibili),
							t == null ? 0 : t.getNolo_disponibili()));
			mTvNoleggiVend
					.setText(String.format(Locale.ITALIAN,
							getString(R.string.noleggi_venduti),
							t == null ? 0 : t.getNolo_impiegati()));
		}

		// New adapters for the sold-out and upcoming price lists are requested on every selection,
		// using the activity as context.
		mHlvPrezziEsauriti.setAdapter(mTariffeAdapter
				.getPrezziEsauritiAdapter(getActivity()));
		mHlvPrezziProssimi.setAdapter(mTariffeAdapter
				.getPrezziProssimiAdapter(getActivity()));
	}
	
	@Override
	public int getBackground(boolean tablet, int width, int height) {
	    // On tablets the background comes from BackgroundMapper's getBestBgOndine; phones use the
	    // base fragment's background.
	    return tablet ? BackgroundMapper.getBestBgOndine(width, height) : super.getBackground(tablet, width, height);
	}
}
