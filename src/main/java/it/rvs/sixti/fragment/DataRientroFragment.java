/*
 * Return-date step that requests "datarientro" and allows changing the month. It differs from
 * DataOraRientroFragment only in loading the return-time fragment without a container id.
 */
package it.rvs.sixti.fragment;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.json.Giorno;
import it.rvs.sixti.utils.JSONClient;

public class DataRientroFragment extends ADataFragment {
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
	 * The arguments are the station code, departure date, departure time and the station code
	 * again. Each value comes from SessionData, so the earlier steps must have stored the station,
	 * day and time first.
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
		// An invalid or missing reply keeps the user on level 5; a valid one stores the return day
		// first.
		if (mJSON != null && mJSON.isValid()) {
			SessionData.setGiornoRientroJSON(g);
			loadFragment(OraRientroFragment.STACK_LEVEL);
		} else
			loadFragment(STACK_LEVEL);
	}
}
