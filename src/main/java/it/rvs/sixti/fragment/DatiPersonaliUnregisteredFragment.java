/*
 * Collects personal details from a customer without an account and starts payment. updateUI wires
 * both buttons to one shared listener and pre-fills blank phone-prefix, nationality and country
 * fields. On click, the listener validates the fields, checks login data only for
 * register-and-pay, and checks that the terms are accepted. When every check passes it stores the
 * post data in SessionData and loads the WebViewFragment payment step; otherwise it shows one
 * dialog listing each failed check.
 */
package it.rvs.sixti.fragment;

import android.text.TextUtils;
import android.view.View;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;

import java.util.Locale;

public class DatiPersonaliUnregisteredFragment extends ADatiPersonaliFieldsFragment {

   public static final int STACK_LEVEL = 12;

   private View mBtRegistratiEPaga;
   private View mBtPagaOra;

   @Override
   protected int getLayoutId() {
      return R.layout.frag_dettagli_pagamento_unregistered;
   }

   private View.OnClickListener mClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         try {
            showProgressDialog();

            boolean goOn = false;
            boolean check = getFields().checkFields();
            // Defaults to true so the plain pay button is never blocked by empty username or
            // password fields; only register-and-pay runs the login check.
            boolean checkLogin = true;
            if (v.getId() == R.id.btRegistratiEPaga)
               checkLogin = getFields().checkLogin();
            boolean checkAccepted = getFields().areTermsAccepted();

            if (check && checkLogin && checkAccepted) {
               // The two cases differ only in the flag passed to getPostData: false for pay only,
               // true for register and pay.
               switch (v.getId()) {
                  case R.id.btPagaOra:
                     SessionData.setPostData(getPostData(null, false));
                     goOn = true;
                     break;
                  case R.id.btRegistratiEPaga:
                     SessionData.setPostData(getPostData(null, true));
                     goOn = true;
                     break;
               }

               // payment step
               if (goOn)
                  loadFragment(WebViewFragment.STACK_LEVEL);
            } else {
               // Each failed check adds its message plus two line separators, and trim drops the
               // trailing ones. If login and terms both fail, the text is the login message, a
               // blank line, then the terms message.
               StringBuilder sb = new StringBuilder();

               if (!checkLogin)
                  sb.append(String.format(Locale.ITALIAN, "%s%n%n", getString(R.string.error_reg_missing_username_or_pass)));
               if (!check)
                  sb.append(String.format(Locale.ITALIAN, "%s%n%n", getString(R.string.error_mandatory_missing)));
               if (!checkAccepted)
                  sb.append(String.format(Locale.ITALIAN, "%s%n%n", getString(R.string.error_accept_terms)));

               showDialog(true, sb.toString().trim());
            }
         } finally {
            // In a finally block, so the progress dialog closes on every path, including an
            // exception thrown by the checks.
            cancelProgressDialog();
         }
      }
   };

   @Override
   protected void updateUI(View mainView, View mainContent) {
      super.updateUI(mainView, mainContent);

      mBtPagaOra = mainContent.findViewById(R.id.btPagaOra);
      mBtRegistratiEPaga = mainContent.findViewById(R.id.btRegistratiEPaga);
      mBtPagaOra.setOnClickListener(mClickListener);
      mBtRegistratiEPaga.setOnClickListener(mClickListener);

      // Each default is written only when the field exists and is still empty, so a value typed
      // earlier is kept.
      if (getFields().getEdInt() != null && TextUtils.isEmpty(getFields().getText(getFields().getEdInt())))
         getFields().getEdInt().setText("+39");

      if (getFields().getEdNazionalita() != null && TextUtils.isEmpty(getFields().getText(getFields().getEdNazionalita())))
         getFields().getEdNazionalita().setText("Italia");

      if (getFields().getEdNazione() != null && TextUtils.isEmpty(getFields().getText(getFields().getEdNazione())))
         getFields().getEdNazione().setText("Italia");
   }

   @Override
   public int getStackLevel() {
      return STACK_LEVEL;
   }

}
