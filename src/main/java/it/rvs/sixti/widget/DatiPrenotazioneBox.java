/*
 * Shows the booking's service rows and total price from the booking and group objects in
 * SessionData. The constructor looks up every view once from the root; updateUI, called after the
 * session changes, builds one text per row with servizi and hands it to fillRow. fillRow shows or
 * hides the row. Included services list every description. Additional services and accessories
 * list only the services selected in SessionData. Nothing is kept between calls: each updateUI
 * rebuilds every row from the session.
 */
package it.rvs.sixti.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.json.Gruppo;
import it.rvs.sixti.json.Prenotazione;
import it.rvs.sixti.json.ServiziList;
import it.rvs.sixti.json.Servizio;
import it.rvs.sixti.utils.FillerHelper;

/**
 * Services part of the booking box (layout box_dati_prenotazione) inside a screen: the included
 * services, the selected additional services and the selected accessories, one service per line
 * under each row's label, plus the total. Every view is optional, so a screen without the box is
 * left alone.
 */
public class DatiPrenotazioneBox {

	private final View mInclusiRow, mAggiuntiviRow, mAccessoriRow;
	private final TextView mInclusiLabel, mAggiuntiviLabel, mAccessoriLabel;
	private final TextView mInclusiData, mAggiuntiviData, mAccessoriData;
	private final TextView mTotale;

	public DatiPrenotazioneBox(View root) {
		mInclusiRow = find(root, R.id.trServiziInclusi);
		mInclusiLabel = (TextView) find(root, R.id.tvServiziInclusi);
		mInclusiData = (TextView) find(root, R.id.tvServiziInclusiData);
		mAggiuntiviRow = find(root, R.id.trServiziAggiuntivi);
		mAggiuntiviLabel = (TextView) find(root, R.id.tvServiziAggiuntivi);
		mAggiuntiviData = (TextView) find(root, R.id.tvServiziAggiuntiviData);
		mAccessoriRow = find(root, R.id.trServiziAccessori);
		mAccessoriLabel = (TextView) find(root, R.id.tvServiziAccessori);
		mAccessoriData = (TextView) find(root, R.id.tvServiziAccessoriData);
		mTotale = (TextView) find(root, R.id.tvPrezzoTotaleBox);
	}

	/**
	 * A null root gives null for every view, so the box can be built without a layout and later
	 * calls touch nothing.
	 */
	private static View find(View root, int id) {
		return root == null ? null : root.findViewById(id);
	}

	/**
	 * Fills the rows from the Prenotazione and the services selected in SessionData, hiding the
	 * rows with no service. Without a Prenotazione nothing changes.
	 */
	public void updateUI(Context ctx) {
		// With no booking, the method returns before any row is touched, so the rows keep whatever
		// text and visibility the last call gave them.
		Prenotazione p = SessionData.getPrenotazioneJSON();
		if (p == null) {
			return;
		}
		fillRow(mInclusiRow, mInclusiLabel, p.getServizi_inclusi_label(), mInclusiData,
				servizi(p.getServizi_inclusi(), false, ctx));
		fillRow(mAggiuntiviRow, mAggiuntiviLabel, p.getServizi_aggiuntivi_label(), mAggiuntiviData,
				servizi(p.getServizi_aggiuntivi(), true, ctx));
		fillRow(mAccessoriRow, mAccessoriLabel, p.getServizi_accessori_label(), mAccessoriData,
				servizi(p.getServizi_accessori(), true, ctx));

		// The total is refreshed only when a Gruppo exists; otherwise the old total text stays.
		Gruppo g = SessionData.getGruppoJSON();
		if (mTotale != null && g != null) {
			mTotale.setText(g.getImportoTotaleF());
		}
	}

	/**
	 * One line per service of list: every service with its description when selectedOnly is false,
	 * otherwise only the services selected in SessionData, formatted with their price. Returns
	 * null when no service qualifies.
	 */
	private static CharSequence servizi(ServiziList list, boolean selectedOnly, Context ctx) {
		// A missing list yields null, which makes fillRow hide the row.
		if (list == null) {
			return null;
		}
		SpannableStringBuilder res = new SpannableStringBuilder();
		for (Servizio s : list) {
			CharSequence line;
			if (!selectedOnly) {
				// A null description counts as an empty line. A leading empty line adds nothing,
				// but a later one still adds a separator: descriptions "A", null, "B" give
				// "A\n\nB".
				line = Html.fromHtml(s.getDescServizio() == null ? "" : s.getDescServizio());
			} else if (SessionData.haveServizio(s) > -1) {
				line = FillerHelper.formatServizio(s, ctx);
			} else {
				continue;
			}
			// The newline goes in only before a line that follows text, so the result never starts
			// with a separator.
			if (res.length() > 0) {
				res.append('\n');
			}
			res.append(line);
		}
		// An empty result becomes null so that a row where nothing qualifies is hidden instead of
		// shown blank.
		return res.length() == 0 ? null : res;
	}

	private static void fillRow(View row, TextView label, String labelText, TextView data,
			CharSequence servizi) {
		// A hidden row keeps its old label and data text; only its visibility changes.
		if (servizi == null) {
			if (row != null) {
				row.setVisibility(View.GONE);
			}
			return;
		}
		if (row != null) {
			// The row is made visible again explicitly, because an earlier call may have hidden
			// it.
			row.setVisibility(View.VISIBLE);
		}
		if (label != null) {
			label.setText(labelText);
		}
		if (data != null) {
			data.setText(servizi);
		}
	}
}
