/*
 * Return-date step of the booking flow. It requests "datarientro" with four parameters built from
 * earlier choices and allows changing the month. nextFragment stores the picked return day and
 * opens the return-time fragment in R.id.content_view_2.
 */
package it.rvs.sixti.fragment;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.json.Giorno;
import it.rvs.sixti.utils.JSONClient;

public class DataOraRientroFragment extends ADataFragment {
	public static final int STACK_LEVEL = 5;

	@Override
	public int getStackLevel() {
		return STACK_LEVEL;
	}
	
	@Override
	public String getAction() {
		return "datarientro";
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_data_rientro;
	}

	/**
	 * The parameters are, in order, the station code, the departure day's date, the departure time
	 * and the station code again. SessionData must already hold the station, day and time from the
	 * earlier steps, or one of these getters returns null and the call throws
	 * NullPointerException.
	 */
	@Override
	protected JSONClient.JSONParam[] getJSONParams() {
		return new JSONClient.JSONParam[] {new JSONClient.JSONParam(Constants.JSON_PAR_FIRST, SessionData.getStazioneJSON().getCodice()),
				new JSONClient.JSONParam(Constants.JSON_PAR_SECOND, SessionData.getGiornoPartenzaJSON().getData()),
				new JSONClient.JSONParam(Constants.JSON_PAR_THIRD, SessionData.getOrarioPartenzaJSON().getOrario()),
				new JSONClient.JSONParam(Constants.JSON_PAR_FORTH, SessionData.getStazioneJSON().getCodice())};
	}

	@Override
	protected boolean showMonthChange() {
		return true;
	}

	@Override
	protected void nextFragment(Giorno g) {
		// An absent or invalid reply reloads this level, so the user stays on the return-date
		// step.
		if (mJSON != null && mJSON.isValid()) {
			SessionData.setGiornoRientroJSON(g);
			loadFragment(OraRientroFragment.STACK_LEVEL, R.id.content_view_2);
		} else
			loadFragment(STACK_LEVEL);
	}
}
