/*
 * Shows the details of one service list chosen in ServiziFragment. The data comes from
 * SessionData, not from the network; the action is "void" and there are no parameters. The service
 * id picks the layout: ID_RICORDA_CHE gets a simple text layout, and every other id gets an
 * expandable list. ID_NOTE_LEGALI uses a different row layout inside that list. The close button
 * pops the back stack.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.adapter.GruppoAdapter;
import it.rvs.sixti.adapter.ServiziExpandableAdapter;
import it.rvs.sixti.json.ServiziList;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;
import it.rvs.sixti.widget.SCExpandableListView;

public class ServiziDettaglioFragment extends ABaseFragment {

   public static final int STACK_LEVEL = -97;
   private View mContent;
   private ImageView mImgChiudi;
   private SCExpandableListView mLvServizio;
   private ServiziList mJSON;
   private ServiziExpandableAdapter mAdapter;
   private TextView mTvDescription;
   private TextView mTvTextDescription;
   private ImageView mImgIcon;

   @Override
   public int getStackLevel() {
      return STACK_LEVEL;
   }

   @Override
   public String getAction() {
      return "void";
   }

   @Override
   protected JSONClient.JSONParam[] getJSONParams() {
      return null;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      try {
         showProgressDialog();

         // ServiziFragment stores this with setServiziListJSON just before it loads this stack
         // level.
         mJSON = SessionData.getServiziList();

         // service id 5 uses the simple text-only layout
         View v = inflater.inflate(mJSON.getServizioId() == GruppoAdapter.ID_RICORDA_CHE ? R.layout.frag_servizi_dettaglio_simple
               : R.layout.frag_servizi_dettaglio, container, false);

         FontUtil.setCustomFont(v);
         getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
               getMyActivity().updateHeaderandBackground(ServiziDettaglioFragment.this);
            }

         });

         mContent = v.findViewById(R.id.fl_content);
         mLvServizio = (SCExpandableListView) v.findViewById(R.id.lvServizi);
         mTvDescription = (TextView) v.findViewById(R.id.tvDescription);
         FontUtil.setCustomFont(mTvDescription, Constants.TITLE_FONT);
         mTvTextDescription = (TextView) v.findViewById(R.id.tvTextDescription);
         mImgIcon = (ImageView) v.findViewById(R.id.imgIcon);
         mImgChiudi = (ImageView) v.findViewById(R.id.imgButtonRight);

         mContent.setVisibility( View.VISIBLE);

         // The branch depends on which views the inflated layout contains, because findViewById
         // returns null for an id the layout lacks.
         if (mLvServizio != null) {
            // service id 4 has its own list item layout
            int layoutId = mJSON.getServizioId() == GruppoAdapter.ID_NOTE_LEGALI
                  ? R.layout.servizi_descr_list_item_scv
                  : R.layout.servizi_descr_list_item;
            mAdapter = new ServiziExpandableAdapter(mJSON, mLvServizio, 1, layoutId);
            mLvServizio.setAdapter(mAdapter);
         } else if (mTvTextDescription != null) {
            // Only the first entry's layer description is rendered, as HTML. An empty list, or any
            // other id, gives blank text.
            if (mJSON.getServizioId() == GruppoAdapter.ID_RICORDA_CHE && mJSON.count() > 0)
               mTvTextDescription.setText(Html.fromHtml(mJSON.get(0).getLayerDescriptions()));
            else
               mTvTextDescription.setText("");
         }

         // These lines run for both layouts, so each layout must contain tvDescription, imgIcon
         // and imgButtonRight.
         mTvDescription.setText(mJSON.getServizioDescr());
         mImgIcon.setImageResource(mJSON.getServizioIcon());
         mImgChiudi.setOnClickListener(mImgChiudiClickListener);

         updateUI();

         return v;
      } finally {
         // No request is made, so the progress dialog opens and closes within this call; the
         // finally block closes it even if inflating or binding throws.
         cancelProgressDialog();
      }
   }

   private View.OnClickListener mImgChiudiClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {

         // The inner listener must qualify the call to reach the fragment's inherited
         // popBackStack.
         ServiziDettaglioFragment.super.popBackStack();

      }

   };

   /**
    * Empty hook, called once the views are filled.
    */
   protected void updateUI() {
   }

}
