/*
 * Departure-date step that requests "datapartenza" with the station code and does not allow
 * changing the month. It has the same level and action as DataOraPartenzaFragment, but on a valid
 * reply it loads the departure-time fragment with the single-argument loadFragment, without naming
 * a container.
 */
package it.rvs.sixti.fragment;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.json.Giorno;
import it.rvs.sixti.utils.JSONClient;

public class DataPartenzaFragment extends ADataFragment {
	public static final int STACK_LEVEL = 3;
	
	@Override
	public int getStackLevel() {
		return STACK_LEVEL;
	}

	@Override
	public String getAction() {
		return "datapartenza";
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_data_partenza;
	}

	@Override
	protected JSONClient.JSONParam[] getJSONParams() {
		return new JSONClient.JSONParam[] {new JSONClient.JSONParam(Constants.JSON_PAR_FIRST, SessionData.getStazioneJSON().getCodice())};
	}

	@Override
	protected boolean showMonthChange() {
		return false;
	}

	@Override
	protected void nextFragment(Giorno g) {
		// When the reply is missing or invalid, level 3 is reloaded; otherwise the day is saved
		// before moving on.
		if (mJSON != null && mJSON.isValid()) {
			SessionData.setGiornoPartenzaJSON(g);
			loadFragment(OraPartenzaFragment.STACK_LEVEL);
		} else
			loadFragment(STACK_LEVEL);
	}
}
