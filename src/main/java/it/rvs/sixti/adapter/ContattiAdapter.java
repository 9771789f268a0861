/*
 * Builds a fixed six-row menu of information sections, such as contacts, rental contract, terms
 * and privacy. Each row is created on demand from the session's start JSON, with its HTML text
 * rendered into styled text. getView inflates a new row on every call. It tags the row with its
 * Contatto and attaches the one shared click listener, so the listener can read the chosen section
 * from the clicked view's tag.
 */
package it.rvs.sixti.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.json.Start;
import it.rvs.sixti.utils.FontUtil;

public class ContattiAdapter extends BaseAdapter {

	/**
	 * Limits the list to positions 0 to 5, which are exactly the cases handled by getItem's
	 * switch.
	 */
	private final static int	COUNT		= 6;
	public final static int		ID_CONTATTI	= 0;
	public final static int		ID_CONTRATTO	= 1;
	public final static int		ID_TERMINI	= 2;
	public final static int		ID_LIVELLO	= 3;
	public final static int		ID_CONDIZIONI	= 4;
	public final static int		ID_PRIVACY		= 5;
	public final static int		ID_ALTRI_SERVIZI	= 6;

	public static class Contatto
	{

		private String title;
		private int icon;
		private CharSequence text;

		/**
		 * Private, so only the adapter creates entries. text is a CharSequence so it can hold the
		 * styled result of Html.fromHtml as well as a plain empty string.
		 */
		private Contatto(String title, int icon, CharSequence text)
		{
			super();
			this.title = title;
			this.icon = icon;
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public int getIcon() {
			return icon;
		}

		public CharSequence getText() {
			return text;
		}

	}

	private OnClickListener mClickListener;

	public ContattiAdapter(OnClickListener clickListener)
	{

		mClickListener = clickListener;

	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public Contatto getItem(int index) {
		Contatto s = null;
		// The start JSON is fetched again on each call. When it is null, every entry gets empty
		// text but keeps its title and icon, so the menu still renders.
		Start ss = SessionData.getStartJSON();
		switch (index) {
			case 0:
				s = new Contatto("Contatti", R.drawable.ic_contatti, (ss == null) ? "": Html.fromHtml(ss.contattiToString()));
				break;
			case 1:
				s = new Contatto("Contratto di noleggio", R.drawable.ic_contratto, (ss == null) ? "": Html.fromHtml(ss.contrattoNoleggioToString()));
				break;
			case 2:
				s = new Contatto("Termini e condizioni generali", R.drawable.ic_termini, (ss == null) ? "": Html.fromHtml(ss.condizioniGeneraliToString()));
				break;
			case 3:
				s = new Contatto("Livello di servizio", R.drawable.ic_livello_servizio, (ss == null) ? "":Html.fromHtml(ss.livelloServizioToString()));
				break;
			case 4:
				s = new Contatto("Condizioni Prepaid", R.drawable.ic_prepaid, (ss == null) ? "":Html.fromHtml(ss.condizioniPrepaidToString()));
				break;
			case 5:
				s = new Contatto("Privacy", R.drawable.ic_privacy, (ss == null) ? "":Html.fromHtml(ss.privacyToString()));
				break;

		}
		// Any index outside 0 to 5 returns null.
		return s;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	private static class ViewHolder
	{

		TextView	tvDescription;

		ImageView	imgIcon	;

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused, so a fresh row is inflated and styled on every call.
		Contatto s = getItem(position);
		View v = null;
		if (s != null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.contatti_item, null);
			FontUtil.setCustomFont(v);
			// The click listener gets the Contatto back through the view's tag, which is how it
			// learns which section was tapped.
			v.setTag(s);
			v.setOnClickListener(mClickListener);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvDescription = (TextView) v.findViewById(R.id.tvDescription);

			FontUtil.setCustomFont(viewHolder.tvDescription, Constants.TITLE_FONT);

			viewHolder.imgIcon = (ImageView) v.findViewById(R.id.imgIcon);

			viewHolder.tvDescription.setText(s.getTitle());
			viewHolder.imgIcon.setImageResource(s.getIcon());
		} else {
			// A null entry gets a blank placeholder view instead of a null return.
			v = new View(parent.getContext());
		}
		return v;
	}
}
