/*
 * Adapts a ServiziList into an expandable list in which each service is a group row with exactly
 * one child row, and the child row shows the service's layered description. Group rows carry an
 * info button that expands or collapses the group. When the list allows it, they also carry a
 * checkbox whose state mirrors the services held in SessionData. One shared click listener handles
 * button, checkbox and label clicks, telling them apart by the tag that getGroupView sets on each
 * bind. The constructor also sets the list view's transcript mode.
 */
package it.rvs.sixti.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.json.ServiziList;
import it.rvs.sixti.json.Servizio;
import it.rvs.sixti.utils.FillerHelper;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.widget.SCExpandableListView;

public class ServiziExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Tag for the info button: holds the row's group position and whether it was expanded when
	 * bound, so a click knows which way to toggle.
	 */
	private class ExpandedStatus {
		boolean isExpanded;
		int groupPosition;

		private ExpandedStatus(boolean expanded, int position) {
			this.isExpanded = expanded;
			this.groupPosition = position;
		}
	}

	private ServiziList mServizi;
	private SCExpandableListView mListView;
	private int mItemsLayoutId;
	private View.OnClickListener mExpandListener = new View.OnClickListener() {
		public void onClick(View v) {
			// CheckBox is itself a TextView, so this branch is chosen by the tag. Only the label
			// carries a CheckBox as its tag, and forwarding the click lets the checkbox branch
			// below update SessionData.
			if (v instanceof TextView && v.getTag() instanceof CheckBox) {
				((CheckBox) v.getTag()).performClick();
			} else if (v.getTag() instanceof ExpandedStatus) {
				ExpandedStatus e = (ExpandedStatus) v.getTag();
				if (e != null && v instanceof ImageView) {
					if (e.isExpanded) {
						mListView.collapseGroup(e.groupPosition);
						e.isExpanded = false;
						((ImageView) v).setImageResource(R.drawable.bt_info);
					} else {
						mListView.expandGroup(e.groupPosition);
						e.isExpanded = true;
						((ImageView) v).setImageResource(R.drawable.bt_chiudi);
					}
				}
			} else if (v.getTag() instanceof Servizio && v instanceof CheckBox) {
				// By the time onClick runs the checkbox has already toggled, so isChecked gives
				// the new state.
				if (((CheckBox) v).isChecked()) {
					SessionData.addServizio((Servizio) v.getTag());
				} else {
					SessionData.removeServizio((Servizio) v.getTag());
				}
			}
		}
	};

	private static class ViewHolder {
		TextView text;
		ImageView button;
		CheckBox checkBox;
	}

	public ServiziExpandableAdapter(ServiziList servizi,
			SCExpandableListView listView, int transcriptMode, int itemsLayoutId) {
		this.mServizi = servizi;
		this.mListView = listView;
		this.mListView.setTranscriptMode(transcriptMode);
		this.mItemsLayoutId = itemsLayoutId;
	}

	private Servizio getItem(int position) {
		return mServizi == null ? null : mServizi.getServizio(position);
	}

	/**
	 * Each group has one child, so the child position is ignored and the group's own service is
	 * returned.
	 */
	public Servizio getChild(int groupPosition, int childPosition) {
		return getItem(groupPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(mItemsLayoutId, null);
		FontUtil.setCustomFont(view);
		TextView text = (TextView) view.findViewById(R.id.tvServizio);
		Servizio s = getItem(groupPosition);
		if (s != null) {
			text.setText(Html.fromHtml(s.getLayerDescriptions()));
		} else {
			text.setText("");
		}
		// Registers the child's scroll container with the list view, keyed by the description text
		// just shown.
		mListView.addScrollingView(text.getText().toString(),
				view.findViewById(R.id.scvMainDescr));
		return view;
	}

	public Servizio getGroup(int groupPosition) {
		return getItem(groupPosition);
	}

	public int getGroupCount() {
		return mServizi == null ? 0 : mServizi.count();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.servizi_list_item, null);
			FontUtil.setCustomFont(convertView);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.tvServizio);
			viewHolder.button = (ImageView) convertView
					.findViewById(R.id.btInfo);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.ckServizio);
			convertView.setTag(viewHolder);
		}
		// Read back for both fresh and recycled rows, since the holder is created and tagged only
		// on inflation.
		viewHolder = (ViewHolder) convertView.getTag();
		Servizio s = getItem(groupPosition);
		if (s != null) {
			// A new ExpandedStatus on each bind keeps the toggle in step with the expansion state
			// the list passes in.
			viewHolder.button.setTag(new ExpandedStatus(isExpanded,
					groupPosition));
			viewHolder.button.setOnClickListener(mExpandListener);
			viewHolder.button.setImageResource(isExpanded ? R.drawable.bt_chiudi : R.drawable.bt_info);
			
			// Without checkboxes a placeholder drawable is shown in place of the real checkbox.
			viewHolder.checkBox.setButtonDrawable(mServizi.haveCheckBox() ? R.drawable.ck_servizi_sel : R.drawable.fake_checkbox_sel);

			if (mServizi.haveCheckBox()) {
				viewHolder.checkBox.setTag(s);
				viewHolder.checkBox.setOnClickListener(mExpandListener);
				// A result above -1 from haveServizio counts as already selected, so recycled rows
				// show the session's current choice.
				viewHolder.checkBox
						.setChecked(SessionData.haveServizio(s) > -1);
				viewHolder.text.setText(FillerHelper.formatServizio(s, parent.getContext()));
				// Tagging the label with its checkbox lets a tap on the text toggle the checkbox
				// as well.
				viewHolder.text.setTag(viewHolder.checkBox);
				viewHolder.text.setOnClickListener(mExpandListener);
				
				//Forzatura per disattivazione servizio YDR per conducente
				if(SessionData.isFlagConducente() && "YDR".equalsIgnoreCase(s.getCodServizio())) {
					// With the listener removed, checkbox taps on this row no longer add or remove
					// the service in SessionData.
					viewHolder.checkBox.setOnClickListener(null);
					viewHolder.checkBox.setButtonDrawable(R.drawable.fake_checkbox_ck_sel);
				}
			} else {
				viewHolder.text.setText(Html.fromHtml(s.getDescServizio()));
			}
		} else {
			viewHolder.text.setText("");
		}
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
