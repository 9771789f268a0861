/*
 * Checks how ExpandableTextView trims text and toggles it from its handle, including a listener
 * that can refuse each change, and how DatiPrenotazioneBox fills the booking box from SessionData.
 * The booking test parses a servizi answer and puts its booking, a group and one chosen accessory
 * into SessionData. It then renders the personal-data layout and reads back the rows.
 */
package it.rvs.sixti.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.RuleJson;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.json.Prenotazione;
import it.rvs.sixti.json.Servizi;
import it.rvs.sixti.utils.Factory;
import it.rvs.sixti.utils.FillerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of ExpandableTextView and DatiPrenotazioneBox. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The digits 0-9 repeat, so each character shows its position mod 10 and a wrong cut is easy
	 * to see.
	 */
	private static String digits(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(sb.length() % 10);
		}
		return sb.toString();
	}

	@Test
	public void longTextShowsTrimmedAndTheHandleToggles() {
		ExpandableTextView tv = new ExpandableTextView(ctx);
		View handle = new View(ctx);
		tv.setHandle(handle);
		String full = digits(ExpandableTextView.COLLAPSED_LENGTH + 30);
		// Longer text shows its first COLLAPSED_LENGTH characters followed by an ellipsis, U+2026.
		String trimmed = full.substring(0, ExpandableTextView.COLLAPSED_LENGTH) + "\u2026";
		tv.setText(full);
		assertEquals(trimmed, tv.getText().toString());
		// Each click on the handle toggles between the full and the trimmed text.
		handle.performClick();
		assertEquals(full, tv.getText().toString());
		handle.performClick();
		assertEquals(trimmed, tv.getText().toString());

		String exact = digits(ExpandableTextView.COLLAPSED_LENGTH);
		// Text exactly COLLAPSED_LENGTH long is shown whole, with no ellipsis.
		tv.setText(exact);
		assertEquals(exact, tv.getText().toString());
	}

	@Test
	public void listenerMayRefuseEachChange() {
		// Arrays let the anonymous listener read these flags and bump the counters: index 0 is for
		// expanding and index 1 for collapsing.
		final boolean[] allow = { false, false };
		final int[] done = { 0, 0 };
		ExpandableTextView tv = new ExpandableTextView(ctx);
		View handle = new View(ctx);
		tv.setHandle(handle);
		tv.setListener(new ExpandableTextView.ExpandableTextViewListener() {
			public void onExpand() { done[0]++; }
			public void onCollapse() { done[1]++; }
			public boolean onBeforeExpand() { return allow[0]; }
			public boolean onBeforeCollapse() { return allow[1]; }
		});
		String full = digits(ExpandableTextView.COLLAPSED_LENGTH + 1);
		tv.setText(full);
		String trimmed = tv.getText().toString();

		// onBeforeExpand returns false, so the text stays trimmed and onExpand is not called.
		handle.performClick();
		assertEquals(trimmed, tv.getText().toString());
		assertEquals(0, done[0]);

		allow[0] = true;
		handle.performClick();
		assertEquals(full, tv.getText().toString());
		assertEquals(1, done[0]);

		handle.performClick(); // collapsing refused
		assertEquals(full, tv.getText().toString());
		// A refused collapse also skips onCollapse.
		assertEquals(0, done[1]);
	}

	@Test
	public void bookingBoxListsIncludedAndSelectedServicesAndTheGroupTotal() throws Exception {
		// These are the fields every service entry shares; each entry adds only its own code and
		// description.
		String s = "{layerDescriptions:'',prezzoServizio:'5',addebito:'G',";
		Servizi servizi = (Servizi) Factory.jsonFactory("servizi", RuleJson.answer("servizi",
				"prenotazione:{importoTotale:'100',importoAccessori:'10',importoVarie:'0',servizi_accessori_label:'Accessori',"
						+ "servizi_inclusi:[" + s + "descServizio:'Km illimitati'}," + s + "descServizio:'Furto'}],"
						+ "servizi_accessori:[" + s + "codServizio:'GPS',descServizio:'Navigatore'}," + s
						+ "codServizio:'SEG',descServizio:'Seggiolino'}],"
						+ "servizi_aggiuntivi:[" + s + "codServizio:'CDW',descServizio:'Kasko'}]}"));
		Prenotazione p = servizi.getPrenotazione();
		// SessionData is reached statically and outlives this test, so the selected services are
		// cleared before and after it.
		SessionData.clearServizi();
		SessionData.setPrenotazioneJSON(p);
		SessionData.setGruppoJSON(RuleJson.gruppo("123.5", "img:{file:'a'}"));
		// Only the GPS accessory is selected, and the car seat stays unselected.
		SessionData.addServizio(p.getServizi_accessori().get(0));

		View root = LayoutInflater.from(ctx).inflate(R.layout.frag_dati_personali, null);
		DatiPrenotazioneBox box = new DatiPrenotazioneBox(root);
		box.updateUI(ctx);
		// Included services are listed one per line.
		assertEquals("Km illimitati\nFurto", text(root, R.id.tvServiziInclusiData));
		assertEquals(View.VISIBLE, root.findViewById(R.id.trServiziAccessori).getVisibility());
		assertEquals("Accessori", text(root, R.id.tvServiziAccessori));
		assertEquals(FillerHelper.formatServizio(p.getServizi_accessori().get(0), ctx).toString(),
				text(root, R.id.tvServiziAccessoriData));
		assertFalse(text(root, R.id.tvServiziAccessoriData).contains("Seggiolino"));
		// With no additional service selected, its row is hidden.
		assertEquals(View.GONE, root.findViewById(R.id.trServiziAggiuntivi).getVisibility());
		// The total comes from the group's 123.5, not the booking's 100, and is shown with a comma
		// and two decimals.
		assertEquals("123,50\u20AC", text(root, R.id.tvPrezzoTotaleBox));

		// Selecting the Kasko service and updating again makes its row visible.
		SessionData.addServizio(p.getServizi_aggiuntivi().get(0));
		box.updateUI(ctx);
		assertEquals(View.VISIBLE, root.findViewById(R.id.trServiziAggiuntivi).getVisibility());
		SessionData.clearServizi();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
