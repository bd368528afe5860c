/*
 * Shows an error dialog with an optional "message" argument. Pressing OK closes the dialog and
 * finishes the host activity, and the dialog cannot be dismissed any other way.
 */
package jp.co.draralor.japantransit.Route.History;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.draralor.japantransit.R;

public class RouteHistoryErrorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_error, null);
        builder.setView(dialogView);

        // Without a message the text already in the layout stays.
        if(getArguments().getString("message") != null)
            ((TextView) dialogView.findViewById(R.id.dialog_message)).setText(getArguments().getString("message"));

        ((TextView) dialogView.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Finishing the activity means an error here always leaves the screen, such as
                // when the history cannot be read.
                getActivity().finish();
            }
        });

        setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
