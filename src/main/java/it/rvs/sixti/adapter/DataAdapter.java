/*
 * Shows the dates of an IData source as single-line text rows. Row views are recycled through a
 * ViewHolder kept in the view's tag. A null source yields an empty list.
 */
package it.rvs.sixti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.json.Giorno;
import it.rvs.sixti.json.IData;
import it.rvs.sixti.utils.FontUtil;

public class DataAdapter extends BaseAdapter {

	private IData	mData;

	public DataAdapter(IData data) {
		super();
		mData = data;
	}

	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.count();
	}

	@Override
	public Giorno getItem(int index) {
		return (mData == null) ? null : mData.getGiorno(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0.
		return 0;
	}

	private static class ViewHolder {
		TextView	text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.stazioni_list_item, null);
			FontUtil.setCustomFont(convertView);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.tvStazione);
			convertView.setTag(viewHolder);
		}
		// The holder is read from the tag for both newly inflated and recycled views.
		viewHolder = (ViewHolder) convertView.getTag();

		Giorno s = getItem(position);
		if (s != null) {
			viewHolder.text.setText(s.getData());
		} else {
			// Clears the text so a recycled row does not keep a previous date.
			viewHolder.text.setText("");
		}

		return convertView;

	}

}
