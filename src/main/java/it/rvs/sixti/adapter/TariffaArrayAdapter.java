/*
 * Wraps ArrayAdapter for price rows: the constructors pass straight through, and getView restyles
 * each row the parent builds with the price font and a separator border.
 */
package it.rvs.sixti.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.rvs.sixti.Constants;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.widget.BorderedTextView;

import java.util.List;

public class TariffaArrayAdapter extends ArrayAdapter<CharSequence> {
	public TariffaArrayAdapter(Context _context, int _resource,
			CharSequence _objects[]) {
		super(_context, _resource, _objects);
	}

	public TariffaArrayAdapter(Context _context, int _resource,
			int _textViewResourceId, CharSequence _objects[]) {
		super(_context, _resource, _textViewResourceId, _objects);
	}

	public TariffaArrayAdapter(Context context, int resource, int textViewResourceId,
			List<CharSequence> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public TariffaArrayAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public TariffaArrayAdapter(Context context, int resource, List<CharSequence> objects) {
		super(context, resource, objects);
	}

	public TariffaArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent handles inflation, recycling and text, so this method only adds styling on
		// top.
		View v = super.getView(position, convertView, parent);
		FontUtil.setCustomFont(v, Constants.PREZZI_MESI_FONT);

		if (v instanceof BorderedTextView) {
			BorderedTextView t = (BorderedTextView) v;
			// Only the fourth border flag is set, and only on rows other than the last; with three
			// items, rows 0 and 1 get it and row 2 does not.
			t.setBorders(false, false, false, position != getCount() - 1);
		}

		return v;
	}
}
