/*
 * Shows the app name as title and the version label followed by the installed version name, with a
 * single OK button.
 */
package jp.co.draralor.japantransit.Tool;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Util.Util;

/**
 * バージョンアップ後に一度だけ表示するダイアログ
 */
public class UpdatedDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener still closes the dialog, because AlertDialog buttons dismiss it after a
        // click.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.version) + " " + Util.getAppVersionName(requireContext()))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
