/*
 * Services step. It fetches the pricing and services for the chosen group with ten parameters from
 * SessionData. On a Servizi reply the callback writes the reply's total amount onto the group held
 * in SessionData. It fills the left box with a summary of that group, saves the booking
 * (Prenotazione) for later steps and binds a GruppoAdapter to the list. The shared click listener
 * opens DatiPersonaliFragment for a group tag or ServiziDettaglioFragment for a ServiziList tag. A
 * missing or invalid reply reloads this step.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.adapter.GruppoAdapter;
import it.rvs.sixti.json.Gruppo;
import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.json.Servizi;
import it.rvs.sixti.json.ServiziList;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;

public class ServiziFragment extends ABaseFragment {

   public static final int STACK_LEVEL = 8;

   private Servizi mJSON;
   private GruppoAdapter mAdapter;
   private ListView mLvGroups;
   private View mContent;
   private View mContentL;
   private View mContentR;

   @Override
   public int getStackLevel() {
      return STACK_LEVEL;
   }

   @Override
   public String getAction() {
      return "servizi";
   }

   @Override
   protected JSONClient.JSONParam[] getJSONParams() {
      // Side effect: while the driver flag is set, "YDR" is added to the accessory services, so it
      // is sent in the ninth parameter. This runs each time the parameters are built; whether
      // repeats are avoided is up to addServizioAccessorio.
      if (SessionData.isFlagConducente())
         SessionData.addServizioAccessorio("YDR");
      // The level (livello) is sent as a string in the seventh slot and the group code in the
      // eighth; accessory and extra service selections fill the last two.
      return new JSONClient.JSONParam[] { new JSONClient.JSONParam(Constants.JSON_PAR_FIRST, SessionData.getStazioneJSON().getCodice()),
            new JSONClient.JSONParam(Constants.JSON_PAR_SECOND, SessionData.getGiornoPartenzaJSON().getData()),
            new JSONClient.JSONParam(Constants.JSON_PAR_THIRD, SessionData.getOrarioPartenzaJSON().getOrario()),
            new JSONClient.JSONParam(Constants.JSON_PAR_FORTH, SessionData.getStazioneJSON().getCodice()),
            new JSONClient.JSONParam(Constants.JSON_PAR_FIFTH, SessionData.getGiornoRientroJSON().getData()),
            new JSONClient.JSONParam(Constants.JSON_PAR_SIXTH, SessionData.getOrarioRientroJSON().getOrario()),
            new JSONClient.JSONParam(Constants.JSON_PAR_SEVENTH, String.valueOf(SessionData.getGruppoJSON().getLivello())),
            new JSONClient.JSONParam(Constants.JSON_PAR_EIGHTH, SessionData.getGruppoJSON().getCodice()),
            new JSONClient.JSONParam(Constants.JSON_PAR_NINETH, SessionData.getServiziAccessori()),
            new JSONClient.JSONParam(Constants.JSON_PAR_TENTH, SessionData.getServiziAggiuntivi()) };
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      showProgressDialog();

      View v = inflater.inflate(R.layout.frag_servizi, container, false);
      FontUtil.setCustomFont(v);
      getActivity().runOnUiThread(new Runnable() {

         @Override
         public void run() {
            getMyActivity().updateHeaderandBackground(ServiziFragment.this);
         }

      });

      mContent = v.findViewById(R.id.fl_content);
      mContentL = v.findViewById(R.id.fl_contentL);
      mContentR = v.findViewById(R.id.fl_contentR);
      mLvGroups = (ListView) v.findViewById(R.id.lvGroups);

      // Cleared before the request, so a click before the reply reloads the step.
      mJSON = null;
      JSONClient.readJSON(getAction(), "app_user", "YOUR_API_PASSWORD",
            new JSONClient.JSONClientCallback() {

               @Override
               public void operationDone(int status, int responseCode, IJSON json, Throwable error) {
                  cancelProgressDialog();
                  // A reply that comes after the user left the screen finds the fragment detached.
                  if (getActivity() == null) return;

                  if (json != null && json instanceof Servizi) {
                     mJSON = (Servizi) json;

                     getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                           // The total is written onto the shared group before fillGruppo and the
                           // adapter read it, so both show the price from this reply.
                           SessionData.getGruppoJSON().setImportoTotale(mJSON.getPrenotazione().getImportoTotale());

                           // Each container is checked for null, so a layout that lacks one still
                           // loads.
                           if (mContent != null)
                              mContent.setVisibility(View.VISIBLE);
                           if (mContentL != null) {
                              FontUtil.setCustomFont(mContentL, Constants.BOX_AUTO_FONT);
                              GruppoAdapter.fillGruppo(mContentL, SessionData.getGruppoJSON(), mPrenotaClickListener);
                              mContentL.setVisibility(View.VISIBLE);
                           }
                           if (mContentR != null)
                              mContentR.setVisibility(View.VISIBLE);

                           // Stored for the later steps; the adapter receives the same booking
                           // object.
                           SessionData.setPrenotazioneJSON(mJSON.getPrenotazione());
                           mAdapter = new GruppoAdapter(SessionData.getGruppoJSON(), mJSON.getPrenotazione(), mPrenotaClickListener);
                           mLvGroups.setAdapter(mAdapter);

                           updateUI();
                        }
                     });
                  }

                  // Runs whether or not the reply parsed, so showDialog may receive null.
                  showDialog(mJSON);
               }

            }, getJSONParams());
      return v;
   }

   private View.OnClickListener mPrenotaClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         // Checks run in order: reply validity first, then a Gruppo tag, then a ServiziList tag. A
         // click on a view with any other tag does nothing.
         if (mJSON == null || !mJSON.isValid())
            loadFragment(ServiziFragment.STACK_LEVEL);
         else if (v.getTag() instanceof Gruppo) {
            // next booking step
            loadFragment(DatiPersonaliFragment.STACK_LEVEL);
         } else {
            if (v.getTag() instanceof ServiziList) {
               // The tagged list is saved before loading, because ServiziDettaglioFragment reads
               // it from SessionData when it builds its view.
               SessionData.setServiziListJSON((ServiziList) v.getTag());
               loadFragment(ServiziDettaglioFragment.STACK_LEVEL);
            }
         }

      }
   };

   /**
    * Empty hook, called after the adapter is bound.
    */
   protected void updateUI() {
   }
}
