/*
 * Builds the JSON strings that the rule tests feed to Factory.jsonFactory, and one parsed car
 * group made from them.
 */
package it.rvs.sixti;

import it.rvs.sixti.json.Gruppo;
import it.rvs.sixti.json.GruppoAuto;
import it.rvs.sixti.utils.Factory;

/** Server answers for the rule tests, in the lenient JSON that org.json reads. */
public final class RuleJson {

	private RuleJson() {
	}

	/** A valid answer of that action, with members such as "stazioni:[…]". */
	public static String answer(String action, String members) {
		// The auth code 200 and the empty error are what the parsers are expected to accept as a
		// valid answer.
		return "{action:'" + action + "',auth:{code:'200',text:''},error:''," + members + "}";
	}

	/** A car group, code CDMR at level 2, with that total and image members, parsed as the app does. */
	public static Gruppo gruppo(String importoTotale, String imgs) throws Exception {
		String g = "{costoGiornaliero:'30',codice:'CDMR',livello:2,importoTotale:'" + importoTotale
				+ "',tariffaday:'30',tariffaday_scontata:'25',giorni_noleggio:3,descr:'Fiat 500',"
				+ "trasmissione:'M',num_posti:4,num_porte:3,aria_condizionata:1,slogan:'',km_inclusi:300,"
				+ imgs + "}";
		// The group is wrapped as the only offerte member of a gruppo answer, parsed, and taken
		// back as group 0.
		return ((GruppoAuto) Factory.jsonFactory("gruppo", answer("gruppo", "offerte:{gruppo:" + g + "}"))).getGruppo(0);
	}
}
