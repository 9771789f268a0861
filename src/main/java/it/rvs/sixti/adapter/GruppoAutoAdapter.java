/*
 * Reuses GruppoAdapter's car box rendering to list the car groups of a GruppoAuto, one box per
 * row. The parent gets null group and reservation because getItem is overridden here, so getView
 * only ever receives Gruppo items or null.
 */
package it.rvs.sixti.adapter;

import android.view.View;

import it.rvs.sixti.json.Gruppo;
import it.rvs.sixti.json.GruppoAuto;

public class GruppoAutoAdapter extends GruppoAdapter {
	private GruppoAuto mGruppo;

	public GruppoAutoAdapter(GruppoAuto gruppo, View.OnClickListener prenotaClickListener) {
		super(null, null, prenotaClickListener);
		mGruppo = gruppo;
	}

	@Override
	public int getCount() {
		return (mGruppo == null) ? 0 : mGruppo.count();
	}

	@Override
	public Gruppo getItem(int index) {
		// Returns null when there is no data or the index is negative.
		return ((mGruppo == null || index < 0 || index > mGruppo.count()) ? null
				: mGruppo.getGruppo(index));
	}

	@Override
	public long getItemId(int index) {
		Gruppo i = getItem(index);
		// The row id is the group's livello, or 0 when there is no group.
		return (i == null) ? 0 : i.getLivello();
	}

}
