/*
 * Turns booking data held in SessionData into display text. fillBoxDatiPrenotazione fills six
 * TextViews with the station, pickup date and time, car group, return date and time, and total
 * price. formatServizio renders one service as HTML with its price and its charge basis.
 */
package it.rvs.sixti.utils;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.json.Giorno;
import it.rvs.sixti.json.Orario;
import it.rvs.sixti.json.Servizio;

import java.util.Locale;

public class FillerHelper {
	
	public static void fillBoxDatiPrenotazione(TextView ritiroAereoporto,
			TextView ritiroData, TextView auto, TextView consegnaAeroporto,
			TextView consegnaData, TextView prezzo) {
		// Assumes SessionData already holds a station, dates, times and a group; a missing one
		// fails here.
		ritiroAereoporto.setText(SessionData.getStazioneJSON().getNome());
		ritiroData.setText(formatDate(SessionData.getGiornoPartenzaJSON(), SessionData.getOrarioPartenzaJSON()));
		auto.setText(SessionData.getGruppoJSON().getDescr());
		// Pickup and return both show the same station name.
		consegnaAeroporto.setText(SessionData.getStazioneJSON().getNome());
		consegnaData.setText(formatDate(SessionData.getGiornoRientroJSON(), SessionData.getOrarioRientroJSON()));
		prezzo.setText(SessionData.getGruppoJSON().getImportoTotaleF());
	}
	
	private static CharSequence formatDate(Giorno g, Orario o) {
		// Produces "day monthName year - time", e.g. day 5 and time 10:30 give "5 <month name>
		// <year> - 10:30".
		return String.format(Locale.ITALIAN, "%s %s %s - %s", 
				g.getDay(),
				g.getMonthName(),
				g.getYear(),
				o.getOrario());
	}
	
	public static CharSequence formatServizio(Servizio s, Context ctx) {
		// Html.fromHtml interprets any markup inside the description or the price text.
		return Html.fromHtml(
					String.format(Locale.ITALIAN, 
						"%s (%s %s)", 
						s.getDescServizio(), 
						s.getPrezzoServizioF(), 
						getServizioAddebito(ctx, s.getAddebito()))
				);
	}
	
	private static String getServizioAddebito(Context context, String addebito) {
		// A null context falls back to the application instance; if that is also null, the charge
		// text is empty.
		if (context == null) {
			context = SixtiApplication.getInstance();
		}
		// "G" gives the per-day label and "N" gives the per-rental label, both compared
		// case-insensitively; null or any other code gives an empty string, leaving "()" text such
		// as "X (10 )".
		return context == null ? "" :
			"G".equalsIgnoreCase(addebito) ? context.getString(R.string.addebito_al_giorno) : 
				"N".equalsIgnoreCase(addebito) ? context.getString(R.string.addebito_per_noleggio) :
					"";
	}

}
