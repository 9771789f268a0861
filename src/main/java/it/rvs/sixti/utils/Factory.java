/*
 * Maps keys to objects in two ways. jsonFactory parses a JSON string and passes it to the model
 * factory whose action name matches; an unknown action gives null. getFragment builds the fragment
 * for a navigation stack level and attaches optional arguments; an unknown level falls back to a
 * new StartFragment. On tablets, the departure and return date levels get combined date-and-time
 * fragments instead of date-only ones.
 */
package it.rvs.sixti.utils;

import android.os.Bundle;

import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.fragment.ABaseFragment;
import it.rvs.sixti.fragment.ContattiDettaglioFragment;
import it.rvs.sixti.fragment.ContattiFragment;
import it.rvs.sixti.fragment.DataOraPartenzaFragment;
import it.rvs.sixti.fragment.DataOraRientroFragment;
import it.rvs.sixti.fragment.DataPartenzaFragment;
import it.rvs.sixti.fragment.DataRientroFragment;
import it.rvs.sixti.fragment.DatiPersonaliFragment;
import it.rvs.sixti.fragment.DatiPersonaliLoginFragment;
import it.rvs.sixti.fragment.DatiPersonaliRegisteredFragment;
import it.rvs.sixti.fragment.DatiPersonaliUnregisteredFragment;
import it.rvs.sixti.fragment.GruppoAutoFragment;
import it.rvs.sixti.fragment.OraPartenzaFragment;
import it.rvs.sixti.fragment.OraRientroFragment;
import it.rvs.sixti.fragment.ServiziDettaglioFragment;
import it.rvs.sixti.fragment.ServiziFragment;
import it.rvs.sixti.fragment.StartFragment;
import it.rvs.sixti.fragment.StazioniFragment;
import it.rvs.sixti.fragment.TariffeFragment;
import it.rvs.sixti.fragment.WebViewFragment;
import it.rvs.sixti.json.DataPartenza;
import it.rvs.sixti.json.DataRientro;
import it.rvs.sixti.json.GruppoAuto;
import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.json.Login;
import it.rvs.sixti.json.OraPartenza;
import it.rvs.sixti.json.OraRientro;
import it.rvs.sixti.json.Servizi;
import it.rvs.sixti.json.Start;
import it.rvs.sixti.json.Stazioni;
import it.rvs.sixti.json.Tariffe;

import org.json.JSONException;
import org.json.JSONObject;

public class Factory {
	
	public static IJSON jsonFactory(String action, String json) throws JSONException {
		// Parsing happens before the action is checked, so malformed JSON throws JSONException
		// even when the action is unknown.
		JSONObject jso = new JSONObject(json);
		// Action names are compared case-sensitively, e.g. "Start" matches nothing. A null action
		// also falls through every test and yields null.
		return "start".equals(action) ? Start.factory(jso) : 
				"stazioni".equals(action) ? Stazioni.factory(jso) :
					"tariffe".equals(action) ? Tariffe.factory(jso) : 
						"datapartenza".equals(action) ? DataPartenza.factory(jso) : 
							"orapartenza".equals(action) ? OraPartenza.factory(jso) :
								"datarientro".equals(action) ? DataRientro.factory(jso) : 
									"orarientro".equals(action) ? OraRientro.factory(jso) :
										"gruppo".equals(action) ? GruppoAuto.factory(jso) :
											"servizi".equals(action) ? Servizi.factory(jso) : 
												"login".equals(action) ? Login.factory(jso) : null;
	}
	
	public static ABaseFragment getFragment(int stackLevel) {
		return getFragment(stackLevel, null);
	}
	
	public static ABaseFragment getFragment(int stackLevel, Bundle args) {
		ABaseFragment fragment = null;
		// The case labels are the STACK_LEVEL constants, so they must be distinct compile-time
		// constants for the switch to compile.
		switch (stackLevel) {
		case StartFragment.STACK_LEVEL:
			fragment = new StartFragment();
			break;
		case StazioniFragment.STACK_LEVEL:
			fragment = new StazioniFragment();
			break;
		case TariffeFragment.STACK_LEVEL:
			fragment = new TariffeFragment();
			break;
		case DataPartenzaFragment.STACK_LEVEL:
			// If no application instance exists yet, the phone fragment is chosen.
			if (SixtiApplication.getInstance() != null && SixtiApplication.getInstance().isTablet()) {
				fragment = new DataOraPartenzaFragment();
			} else {
				fragment = new DataPartenzaFragment();
			}
			break;
		case OraPartenzaFragment.STACK_LEVEL:
			fragment = new OraPartenzaFragment();
			break;
		case DataRientroFragment.STACK_LEVEL:
			if (SixtiApplication.getInstance() != null && SixtiApplication.getInstance().isTablet()) {
				fragment = new DataOraRientroFragment();
			} else {
				fragment = new DataRientroFragment();
			}
			break;
		case OraRientroFragment.STACK_LEVEL:
			fragment = new OraRientroFragment();
			break;
		case GruppoAutoFragment.STACK_LEVEL:
			fragment = new GruppoAutoFragment();
			break;
		case ServiziFragment.STACK_LEVEL:
			fragment = new ServiziFragment();
			break;
		case DatiPersonaliFragment.STACK_LEVEL:
			fragment = new DatiPersonaliFragment();
			break;
		case DatiPersonaliLoginFragment.STACK_LEVEL:
			fragment = new DatiPersonaliLoginFragment();
			break;
		case DatiPersonaliRegisteredFragment.STACK_LEVEL:
			fragment = new DatiPersonaliRegisteredFragment();
			break;
		case DatiPersonaliUnregisteredFragment.STACK_LEVEL:
			fragment = new DatiPersonaliUnregisteredFragment();
			break;
		case WebViewFragment.STACK_LEVEL:
			fragment = new WebViewFragment();
			break;
		case ContattiFragment.STACK_LEVEL:
			fragment = new ContattiFragment();
			break;
		case ContattiDettaglioFragment.STACK_LEVEL:
			fragment = new ContattiDettaglioFragment();
			break;
		case ServiziDettaglioFragment.STACK_LEVEL:
			fragment = new ServiziDettaglioFragment();
			break;
		}
		// Arguments go only to a fragment the switch created; the StartFragment fallback below
		// never receives them.
		if (fragment != null && args != null) {
			fragment.setArguments(args);
		}
		return fragment != null ? fragment : new StartFragment();
	}
	
}
