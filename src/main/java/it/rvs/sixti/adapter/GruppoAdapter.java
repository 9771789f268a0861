/*
 * Shows a car group and its reservation as a list of boxes. The first box is the car itself, built
 * from a Gruppo. The next five are service and notes sections taken from a Prenotazione. getItem
 * maps positions to these sources and shifts by one on tablets so the car box is skipped. getView
 * then chooses the layout from the runtime type of the item. fillGruppo fills the car box fields
 * and starts a background download of the car picture, leaving a placeholder image until the
 * download finishes.
 */
package it.rvs.sixti.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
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
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.json.Gruppo;
import it.rvs.sixti.json.Prenotazione;
import it.rvs.sixti.json.ServiziList;
import it.rvs.sixti.utils.FontUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class GruppoAdapter extends BaseAdapter {

	/**
	 * Stays 6 on tablets too. There, position 5 shifts to 6, which no case handles, so that row is
	 * a hidden empty view.
	 */
	private final static int	COUNT	= 6;

	private Gruppo			mGruppo;
	private Prenotazione	mPrenotazione;

	public GruppoAdapter(Gruppo gruppo, Prenotazione prenotazione, OnClickListener clickListener)
	{
		mGruppo = gruppo;
		mPrenotazione = prenotazione;
		mClickListener = clickListener;

	}

	@Override
	public int getCount() {
		return COUNT;
	}

	/**
	 * These ids serve two purposes: they are the row positions used by getItem, and getView
	 * compares them with ServiziList.getServizioId.
	 */
	public final static int	ID_GRUPPO				= 0;
	public final static int	ID_SERVIZI_INCLUSI		= 1;
	public final static int	ID_SERVIZI_AGGIUNTIVI	= 2;
	public final static int	ID_SERVIZI_ACCESSORI	= 3;
	public final static int	ID_NOTE_LEGALI			= 4;
	public final static int	ID_RICORDA_CHE			= 5;
	public final static int	ID_ALTRI_SERVIZI		= 6;

	@Override
	public Object getItem(int index) {
		Object s = null;
		// on tablets the car box is not part of the list
		if(SixtiApplication.getInstance() != null && SixtiApplication.getInstance().isTablet())
			index ++;
		
		switch (index) {
			case ID_GRUPPO:
				s = mGruppo;
				break;
			case ID_SERVIZI_INCLUSI:
				// Positions past the car box dereference mPrenotazione, so it must be non-null
				// whenever these rows are requested.
				s = mPrenotazione.getServizi_inclusi();
				break;
			case ID_SERVIZI_AGGIUNTIVI:
				s = mPrenotazione.getServizi_aggiuntivi();
				break;
			case ID_SERVIZI_ACCESSORI:
				s = mPrenotazione.getServizi_accessori();
				break;
			case ID_NOTE_LEGALI:
				s = mPrenotazione.getNote_legali();
				break;
			case ID_RICORDA_CHE:
				s = mPrenotazione.getRicorda_che();
				break;
		}
		return s;
	}

	@Override
	public long getItemId(int index) {
		// Every row reports the group's livello as its id, or 0 when there is no group.
		return (mGruppo == null) ? 0 : mGruppo.getLivello();
	}

	private static class ViewHolder {

		TextView	tvDescription;

		TextView	tvPorte;

		TextView	tvPosti;

		TextView	tvCambio;

		TextView	tvPrezzo;

		TextView	tvPrezzoAlGiorno;

		TextView	tvKmInclusi;

		ImageView	imgClima;

		ImageView	imgAuto;

		View		btPrenota;

	}

	/**
	 * Looks up the car box child views inside v each time, so v must contain the box_auto_item
	 * ids.
	 */
	public static void fillGruppo(View v, Gruppo s, OnClickListener l)
	{

		ViewHolder viewHolder = getViewHolder(v);
		fillGruppo(v.getContext(), s, viewHolder, l);

	}

	private static ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
		viewHolder.tvPorte = (TextView) convertView.findViewById(R.id.tvPorte);
		viewHolder.tvPosti = (TextView) convertView.findViewById(R.id.tvPosti);
		viewHolder.tvCambio = (TextView) convertView.findViewById(R.id.tvCambio);
		viewHolder.tvPrezzo = (TextView) convertView.findViewById(R.id.tvPrezzo);
		viewHolder.tvPrezzoAlGiorno = (TextView) convertView.findViewById(R.id.tvPrezzoAlGiorno);
		viewHolder.tvKmInclusi = (TextView) convertView.findViewById(R.id.tvKmInclusi);
		viewHolder.imgClima = (ImageView) convertView.findViewById(R.id.imgClima);
		viewHolder.imgAuto = (ImageView) convertView.findViewById(R.id.imgAuto);
		viewHolder.btPrenota = convertView.findViewById(R.id.btPrenotaOra);
		return viewHolder;
	}

	private static class ServiziViewHolder {

		TextView	tvDescription;

		TextView	tvYesNo;

		ImageView	imgIcon;

	}

	private OnClickListener	mClickListener;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		Object item = getItem(position);
		View v = null;
		// convertView is ignored, so each call inflates a new box.
		if (item instanceof Gruppo) {
			Gruppo s = (Gruppo) item;
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.box_auto_item, null);
			FontUtil.setCustomFont(v, Constants.BOX_AUTO_FONT);
			ViewHolder viewHolder = getViewHolder(v);
			fillGruppo(parent.getContext(), s, viewHolder, mClickListener);
		} else if (item instanceof ServiziList) {
			ServiziList s = (ServiziList) item;
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.box_servizi_item, null);
			FontUtil.setCustomFont(v);
			// The listener reads the ServiziList from this tag to know which section was tapped.
			v.setTag(s);
			v.setOnClickListener(mClickListener);
			ServiziViewHolder viewHolder = new ServiziViewHolder();
			viewHolder.tvDescription = (TextView) v.findViewById(R.id.tvDescription);
			viewHolder.tvYesNo = (TextView) v.findViewById(R.id.tvYesNo);
			FontUtil.setCustomFont(viewHolder.tvDescription, Constants.SERVIZI_FONT);
			FontUtil.setCustomFont(viewHolder.tvYesNo, Constants.TITLE_FONT);
			viewHolder.imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
			// Only additional and accessory services show a yes/no label, which depends on whether
			// the session holds those services. The other sections hide the label.
			if (s.getServizioId() == ID_SERVIZI_ACCESSORI || s.getServizioId() == ID_SERVIZI_AGGIUNTIVI) {
				viewHolder.tvYesNo.setText(SessionData.haveServizi(s) ? R.string.yes : R.string.no);
				viewHolder.tvYesNo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvYesNo.setVisibility(View.GONE);

			}
			fillServizio(parent.getContext(), s, viewHolder);
		} else {
			// Unmapped positions, such as position 5 on a tablet, give a zero-size gone view.
			v = new View(parent.getContext());
			v.setVisibility(View.GONE);
		}
		return v;

	}

	private void fillServizio(Context context, ServiziList s, ServiziViewHolder viewHolder)
	{
		viewHolder.tvDescription.setText(s.getServizioDescr());
		viewHolder.imgIcon.setImageResource(s.getServizioIcon());
	}

	/**
	 * Fetches a bitmap from a URL off the main thread and sets it on the given ImageView when
	 * done. On any exception the bitmap stays null, and that null is passed to setImageBitmap as
	 * is.
	 */
	private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView	bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls)
		{
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}

	private static void fillGruppo(Context ctx, Gruppo s, ViewHolder viewHolder, OnClickListener clickListener)
	{

		viewHolder.tvDescription.setText(s.getDescr());
		viewHolder.tvPorte.setText(s.getNum_porte() + "");
		viewHolder.tvPosti.setText(s.getNum_posti() + "");
		viewHolder.tvCambio.setText(s.getTrasmissione());
		viewHolder.tvPrezzo.setText(s.getImportoTotaleF());
		viewHolder.tvPrezzoAlGiorno.setText(s.getTariffaday_scontataF());
		viewHolder.tvKmInclusi.setText(String.format(Locale.ITALIAN, ctx.getString(R.string.km_inclusi), s.getKm_inclusi()));
		// INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when a
		// car has no air conditioning.
		viewHolder.imgClima.setVisibility((s.getAria_condizionata() == 1) ? View.VISIBLE : View.INVISIBLE);
		// The placeholder is shown first because the real picture arrives later from the async
		// task.
		viewHolder.imgAuto.setImageResource(R.drawable.unknown_auto);
		viewHolder.btPrenota.setOnClickListener(clickListener);
		// The book button carries the Gruppo in its tag so the shared listener knows which group
		// to book.
		viewHolder.btPrenota.setTag(s);

		DownloadImageTask dt = new DownloadImageTask(viewHolder.imgAuto);
		
		// Tablets load the group's main image file. Phones ask the group for the image that suits
		// the display metrics.
		if(SixtiApplication.getInstance() != null && (SixtiApplication.getInstance().isTablet()))
			dt.execute(s.getImg().getFile());
		else {
			DisplayMetrics m = SixtiApplication.getMetrics();
			dt.execute(s.getAppropriateImage(m));
			
		}
	}
}
