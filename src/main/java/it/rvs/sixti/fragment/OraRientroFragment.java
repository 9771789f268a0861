/*
 * Return-time step built on AOraFragment, using the "orarientro" action and an S2 layout variant.
 * Its five request parameters are the station, pickup day, pickup time, station again and return
 * day, so the earlier steps must have stored all of them. A chosen time is saved as the return
 * time, and the flow moves on to car group selection.
 */
package it.rvs.sixti.fragment;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.json.Orario;
import it.rvs.sixti.utils.JSONClient;

public class OraRientroFragment extends AOraFragment {

   public static final int STACK_LEVEL = 6;

   @Override
   public int getStackLevel() {
      return STACK_LEVEL;
   }

   @Override
   public String getAction() {
      return "orarientro";
   }

   @Override
   protected int getLayoutId() {
      return SixtiApplication.isSamsungS2() ? R.layout.frag_ora_rientro_s2 : R.layout.frag_ora_rientro;
   }

   @Override
   protected JSONClient.JSONParam[] getJSONParams() {
      return new JSONClient.JSONParam[] { new JSONClient.JSONParam(Constants.JSON_PAR_FIRST, SessionData.getStazioneJSON().getCodice()),
            new JSONClient.JSONParam(Constants.JSON_PAR_SECOND, SessionData.getGiornoPartenzaJSON().getData()),
            new JSONClient.JSONParam(Constants.JSON_PAR_THIRD, SessionData.getOrarioPartenzaJSON().getOrario()),
            new JSONClient.JSONParam(Constants.JSON_PAR_FORTH, SessionData.getStazioneJSON().getCodice()),
            new JSONClient.JSONParam(Constants.JSON_PAR_FIFTH, SessionData.getGiornoRientroJSON().getData()), };
   }

   @Override
   protected void nextFragment(Orario selectedOrario) {
      // Without a valid reply, the step reloads itself and stores no return time.
      if (mJSON == null || !mJSON.isValid())
         loadFragment(OraRientroFragment.STACK_LEVEL);
      else {
         SessionData.setOrarioRientroJSON(selectedOrario);
         loadFragment(GruppoAutoFragment.STACK_LEVEL);
      }
   }
}
