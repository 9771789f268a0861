/*
 * Shows Tariffa rows with month and starting price and highlights the row at the selected
 * position, which starts at 0. The selection also drives two secondary adapters, built with
 * TariffaArrayAdapter and a device-specific layout, which list the Livello price levels below and
 * above the selected tariff's level. Each of those adapters reads the current selection once when
 * it is built. Callers should therefore call setSelectedItem before requesting them.
 */
package it.rvs.sixti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.json.Livello;
import it.rvs.sixti.json.Tariffa;
import it.rvs.sixti.json.Tariffe;
import it.rvs.sixti.utils.FontUtil;

import java.util.List;

public class TariffeAdapter extends BaseAdapter {
	private Tariffe mTariffe;
	private int mSelectedItem = 0;

	private static class ViewHolder {
		TextView tvMese;
		TextView tvPrezzo;
		int bottomPadding;
		RelativeLayout mainLayout;
	}

	public TariffeAdapter(Tariffe tariffe) {
		super();
		this.mTariffe = tariffe;
	}
	
	public ArrayAdapter<CharSequence> getPrezziEsauritiAdapter(Context context) {
		// Layout choice is checked in order: Samsung S2 first, then the Alcatel variant, otherwise
		// the default row.
		TariffaArrayAdapter res = new TariffaArrayAdapter(context,
				SixtiApplication.isSamsungS2() ? R.layout.prezzi_list_item_s2 : (
						SixtiApplication.isBuggedAlcatel() ? R.layout.prezzi_list_item_alcatel : R.layout.prezzi_list_item));
		Tariffa selected = getItem(mSelectedItem);
		// With no selected tariff, no tariffs or no levels, the adapter is returned empty.
		if(selected != null && mTariffe != null && mTariffe.countLivelli()>0){
			List<Livello> lst = mTariffe.getLivelli();
			for(Livello livello : lst){
				// Keeps only strictly lower codes. For example, with selected level 2 and codes 1,
				// 2 and 3, this keeps 1, the prossimi adapter keeps 3, and 2 appears in neither.
				if(livello.getCodeTariffa() < selected.getLivello()){
					res.add(livello.formatPrezzo("a "));
				}
			}
		}
		return res;
	}
	
	public ArrayAdapter<CharSequence> getPrezziProssimiAdapter(Context context) {
		TariffaArrayAdapter res = new TariffaArrayAdapter(context,
				SixtiApplication.isSamsungS2() ? R.layout.prezzi_list_item_s2 : (
						SixtiApplication.isBuggedAlcatel() ? R.layout.prezzi_list_item_alcatel : R.layout.prezzi_list_item));
		Tariffa selected = getItem(mSelectedItem);
		if(selected != null && mTariffe != null && mTariffe.countLivelli()>0){
			List<Livello> lst = mTariffe.getLivelli();
			for(Livello livello : lst){
				// Mirror of the esauriti filter, keeping only codes strictly above the selected
				// level.
				if(livello.getCodeTariffa() > selected.getLivello()){
					res.add(livello.formatPrezzo("a "));
				}
			}
		}
		return res;
	}

	public int getCount() {
		return mTariffe == null ? 0 : mTariffe.countTariffe();
	}

	public Tariffa getItem(int position) {
		return mTariffe == null ? null : mTariffe.getTariffa(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedItem(int selected) {
		mSelectedItem = selected;
		// Forces a rebind so the highlighted background moves to the new row.
		notifyDataSetChanged();
	}

	public int getSelectedItem() {
		return mSelectedItem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tariffe_list_item, null);
			FontUtil.setCustomFont(convertView, Constants.PREZZI_MESI_FONT);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvMese = (TextView) convertView.findViewById(R.id.tvMese);
			viewHolder.tvPrezzo = (TextView) convertView.findViewById(R.id.tvPrezzo);
			// Padding is captured at inflation time, before any bind changes it, so a null row can
			// restore it.
			viewHolder.bottomPadding = viewHolder.tvPrezzo.getPaddingBottom();
			viewHolder.mainLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlMainListItem);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		Tariffa t = getItem(position);
		if (t != null) {
			viewHolder.tvMese.setText(t.getMese4UI());
			viewHolder.tvPrezzo.setText(t.formatImporto("da "));
			// The background is set on every bind because recycled rows may still carry the
			// previous highlight.
			viewHolder.mainLayout.setBackgroundResource(position == mSelectedItem ? 
					R.drawable.box_mese_selected : R.drawable.box_mese_unselected);
		} else {
			viewHolder.tvMese.setText("");
			viewHolder.tvPrezzo.setText("");
			viewHolder.tvPrezzo.setPadding(
					viewHolder.tvPrezzo.getPaddingLeft(), 
					viewHolder.tvPrezzo.getPaddingTop(),
					viewHolder.tvPrezzo.getPaddingRight(),
					viewHolder.bottomPadding);
			viewHolder.mainLayout.setBackgroundResource(R.drawable.box_mese_unselected);
		}
		return convertView;
	}
}
