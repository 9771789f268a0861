/*
 * Lists Stazione entries by name, using a device-specific row layout and a view holder so that
 * recycled rows are reused; a null Stazioni list gives no rows.
 */
package it.rvs.sixti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.json.Stazione;
import it.rvs.sixti.json.Stazioni;
import it.rvs.sixti.utils.FontUtil;

public class StazioniAdapter extends BaseAdapter {
	private Stazioni mStazioni;

	private static class ViewHolder {
		TextView text;
	}

	public StazioniAdapter(Stazioni stazioni) {
		super();
		this.mStazioni = stazioni;
	}

	public int getCount() {
		return mStazioni == null ? 0 : mStazioni.count();
	}

	public Stazione getItem(int position) {
		return mStazioni == null ? null : mStazioni.getStazione(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is created and tagged only on inflation, so recycled rows reuse the TextView
		// already looked up.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(getLayout(), null);
			FontUtil.setCustomFont(convertView);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.tvStazione);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		Stazione s = getItem(position);
		// A null entry clears the text so a recycled row does not keep an old station name.
		if (s != null) {
			viewHolder.text.setText(s.getNome());
		} else {
			viewHolder.text.setText("");
		}
		return convertView;
	}

	private int getLayout() {
		// Samsung S2 devices get their own row layout; every other device uses the default one.
		return SixtiApplication.isSamsungS2() ? R.layout.stazioni_list_item_s2
				: R.layout.stazioni_list_item;
	}
}
