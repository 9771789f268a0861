/*
 * Pickup-time step. AOraFragment supplies the shared time-list behaviour, and this class adds the
 * "orapartenza" action and its layout, with a separate variant when SixtiApplication.isSamsungS2
 * is true. The request needs the station code and pickup date already in SessionData. A chosen
 * time is saved as the pickup time, and the flow moves to the return-day step.
 */
package it.rvs.sixti.fragment;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.json.Orario;
import it.rvs.sixti.utils.JSONClient;

public class OraPartenzaFragment extends AOraFragment {

   public static final int STACK_LEVEL = 4;

   @Override
   public int getStackLevel() {
      return STACK_LEVEL;
   }

   @Override
   public String getAction() {
      return "orapartenza";
   }

   @Override
   protected int getLayoutId() {
      return SixtiApplication.isSamsungS2() ? R.layout.frag_ora_partenza_s2 : R.layout.frag_ora_partenza;
   }

   @Override
   protected JSONClient.JSONParam[] getJSONParams() {
      return new JSONClient.JSONParam[] { new JSONClient.JSONParam(Constants.JSON_PAR_FIRST, SessionData.getStazioneJSON().getCodice()),
            new JSONClient.JSONParam(Constants.JSON_PAR_SECOND, SessionData.getGiornoPartenzaJSON().getData()) };
   }

   @Override
   protected void nextFragment(Orario selectedOrario) {
      // Without a valid reply, the step reloads itself and saves no time.
      if (mJSON == null || !mJSON.isValid())
         loadFragment(OraPartenzaFragment.STACK_LEVEL);
      else {
         SessionData.setOrarioPartenzaJSON(selectedOrario);
         // return day selection
         loadFragment(DataRientroFragment.STACK_LEVEL);
      }
   }
}
