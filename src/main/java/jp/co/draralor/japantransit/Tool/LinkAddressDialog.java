/*
 * Confirmation dialog that asks whether to open a named site in the browser and, on OK, hands the
 * stored address to whatever app handles ACTION_VIEW. The name and address travel in the arguments
 * bundle, so they survive fragment recreation.
 */
package jp.co.draralor.japantransit.Tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.R;

public class LinkAddressDialog extends DialogFragment{
    /**
     * This is an instance method, so callers build with new LinkAddressDialog().newInstance(name,
     * address), and onCreateDialog reads the arguments it sets.
     */
    public LinkAddressDialog newInstance(String name, String address) {
        LinkAddressDialog fragment = new LinkAddressDialog();

        Bundle args = new Bundle();
        args.putString("message", name);
        args.putString("address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final Bundle args = getArguments();
        String message = args.getString("message");
        final String address = args.getString("address");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(message);
        // The "%@" placeholder in the string resource is replaced with the site name.
        dialogBuilder.setMessage(getContext().getString(R.string.is_it_ok_to_open_the_site_of_____on_browser_).replace("%@", message));

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse(address);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Uri.parse does no validation, and if no app handles the intent, startActivity
                // throws ActivityNotFoundException.
                startActivity(intent);
                dismiss();
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
            }
        });

        AlertDialog linkDialog = dialogBuilder.create();
        return linkDialog;
    }
}
