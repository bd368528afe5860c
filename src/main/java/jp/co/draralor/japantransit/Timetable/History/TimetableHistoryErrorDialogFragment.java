/*
 * Shows a blocking error dialog for the history screen, with the optional "message" argument as
 * its text. Its only button dismisses the dialog and finishes the host activity, so a failed
 * history load closes the screen.
 */
package jp.co.draralor.japantransit.Timetable.History;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.NorikaeEnglishDefines;

public class TimetableHistoryErrorDialogFragment extends DialogFragment {

	private static final NorikaeEnglishDefines defines = new NorikaeEnglishDefines();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_error, null);
		builder.setView(view);

		// Without a message the text already in dialog_message from the layout stays as it is.
		if (getArguments().getString("message") != null) {
			TextView message_tv = (TextView) view.findViewById(R.id.dialog_message);
			message_tv.setText(getArguments().getString("message"));
		}

		TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing the host after dismissing leaves the screen instead of showing a list
				// that could not be read.
				dismiss();
				getActivity().finish();
			}
		});

		// Not cancelable, so the back key cannot close the dialog without the finish done by the
		// button.
		this.setCancelable(false);

		return builder.create();
	}
}
