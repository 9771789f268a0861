/*
 * Lists the car groups available for the chosen station, pickup and return, and lets the user pick
 * one. onCreateView shows progress, inflates the layout and calls JSONClient.readJSON with action
 * "gruppo" and six parameters taken from SessionData. Station, both days and both times must
 * therefore already be set. The callback closes progress, keeps a parsed GruppoAuto reply, and
 * binds a GruppoAutoAdapter on the UI thread. A click on a group saves it, clears services and
 * moves to ServiziFragment.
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
import it.rvs.sixti.adapter.GruppoAutoAdapter;
import it.rvs.sixti.json.Gruppo;
import it.rvs.sixti.json.GruppoAuto;
import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;

public class GruppoAutoFragment extends ABaseFragment {

   public static final int STACK_LEVEL = 7;

   private GruppoAuto mJSON;
   private GruppoAutoAdapter mAdapter;
   private ListView mLvGroups;
   private View mContent;

   @Override
   public int getStackLevel() {
      return STACK_LEVEL;
   }

   @Override
   public String getAction() {
      return "gruppo";
   }

   @Override
   protected JSONClient.JSONParam[] getJSONParams() {
      // The same station code fills the first and fourth slots, next to the pickup and return day
      // and time. The array order is the order readJSON receives.
      return new JSONClient.JSONParam[] {
            new JSONClient.JSONParam(Constants.JSON_PAR_FIRST, SessionData.getStazioneJSON()
                  .getCodice()),
            new JSONClient.JSONParam(Constants.JSON_PAR_SECOND, SessionData.getGiornoPartenzaJSON()
                  .getData()),
            new JSONClient.JSONParam(Constants.JSON_PAR_THIRD, SessionData.getOrarioPartenzaJSON()
                  .getOrario()),
            new JSONClient.JSONParam(Constants.JSON_PAR_FORTH, SessionData.getStazioneJSON()
                  .getCodice()),
            new JSONClient.JSONParam(Constants.JSON_PAR_FIFTH, SessionData.getGiornoRientroJSON()
                  .getData()),
            new JSONClient.JSONParam(Constants.JSON_PAR_SIXTH, SessionData.getOrarioRientroJSON()
                  .getOrario()) };
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // The callback cancels this dialog first, before the detached check, so every reply closes
      // it.
      showProgressDialog();

      View v = inflater.inflate(R.layout.frag_gruppo_auto, container, false);
      FontUtil.setCustomFont(v);
      getActivity().runOnUiThread(new Runnable() {

         @Override
         public void run() {
            getMyActivity().updateHeaderandBackground(GruppoAutoFragment.this);
         }

      });

      mContent = v.findViewById(R.id.fl_content);
      mLvGroups = (ListView) v.findViewById(R.id.lvGroups);

      // Cleared before the request, so a click that arrives before the reply finds null and
      // reloads this step instead of reading an earlier result.
      mJSON = null;
      JSONClient.readJSON(getAction(), "app_user", "YOUR_API_PASSWORD",
            new JSONClient.JSONClientCallback() {

               @Override
               public void operationDone(int status, int responseCode, IJSON json, Throwable error) {
                  cancelProgressDialog();
                  // A reply that comes after the user left the screen finds the fragment detached.
                  if (getActivity() == null) return;

                  // Any other reply type, or no reply, leaves mJSON null, so the content view
                  // stays hidden and no adapter is set.
                  if (json != null && json instanceof GruppoAuto) {
                     mJSON = (GruppoAuto) json;

                     getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                           mContent.setVisibility(View.VISIBLE);

                           mAdapter = new GruppoAutoAdapter(mJSON, mPrenotaClickListener);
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
         // A missing or invalid reply, or a view whose tag is not a Gruppo, reloads this same
         // step.
         if (mJSON == null || !mJSON.isValid() || !(v.getTag() instanceof Gruppo))
            loadFragment(GruppoAutoFragment.STACK_LEVEL);
         else {
            // Stores a clone, so SessionData does not hold the instance the adapter shows.
            // Services picked for an earlier group are cleared before the services step.
            SessionData.setGruppoJSON(((Gruppo) v.getTag()).clone());
            SessionData.clearServizi();
            loadFragment(ServiziFragment.STACK_LEVEL);
         }

      }
   };

   /**
    * Empty hook, called after the adapter is bound; a subclass can override it.
    */
   protected void updateUI() {
   }
}
