/*
 * Lets the user choose between ticket and IC card fares, shows a toast for the choice and saves
 * its index under "SettingFareDisplay". When a target fragment is set, the same index is also sent
 * to it as "prefer_to_pay" before the dialog closes.
 */
package jp.co.draralor.japantransit.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.Preferences;

public class ShowFareDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Index 0 means ticket priority and index 1 means IC card priority; that index is what gets
    // saved and sent.
    final String[] menus = {getString(R.string.prefer_to_pay_with_ticket), getString(R.string.prefer_to_pay_with_ic_card)};

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setItems(menus, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0:
            makeToast(getString(R.string.has_been_changed_to_ticket_priority));
            break;
          case 1:
            makeToast(getString(R.string.has_been_changed_to_ic_card_priority));
            break;
        }
        // Saved before the target is notified, so the target reads the new value if it checks
        // preferences.
        new Preferences(getContext()).onSavePreference("SettingFareDisplay", which);

        // 転送先のフラグメントに送る
        if (getTargetFragment() != null) {
          Intent intent = new Intent();
          intent.putExtra("prefer_to_pay", which);
          getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        dismiss();
      }
    });
    return builder.create();
  }

  private void makeToast(String message) {
    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  }
}
