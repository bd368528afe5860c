/*
 * Asks the user to confirm using a ticket, with a message built from the title of the ticket whose
 * ID was stored in the "ticketId" argument. Cancel dismisses the dialog. OK runs the listener
 * given to setListener, which has to be set before the dialog is created.
 */
package jp.co.draralor.japantransit.MyPage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.R;

public class TicketUseCheckDialogFragment extends DialogFragment{

    private DialogInterface.OnClickListener listener;

    /**
     * This is called on an existing instance and returns a new fragment that keeps the ID in its
     * arguments, so the ID survives when the fragment is recreated.
     */
    public TicketUseCheckDialogFragment newInstance(String ticketId) {
        TicketUseCheckDialogFragment fragment = new TicketUseCheckDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ticketId", ticketId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The ID must be one of the three IDs that TicketUtil knows; for any other ID
        // getTicketData returns null.
        TicketData ticketData = TicketUtil.getTicketData(getContext(), getArguments().getString("ticketId"));
        // Puts the ticket title in place of the "%@" placeholder in the string resource.
        builder.setMessage(getString(R.string.you_are_going_to_comsume____is_it_ok_).replace("%@", ticketData.getTitle()));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TicketUseCheckDialogFragment.this.dismiss();
            }
        });
        // If setListener was never called, OK only closes the dialog.
        builder.setPositiveButton(getString(R.string.ok), listener);
        return builder.create();
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

}
