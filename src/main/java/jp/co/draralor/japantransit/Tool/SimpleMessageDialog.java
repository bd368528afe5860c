/*
 * Non-cancelable message dialog built from the dialog_error layout, showing a title and message
 * taken from the arguments bundle and an OK button that dismisses it. DialogUtil creates it
 * through newInstance and adds it to the fragment manager.
 */
package jp.co.draralor.japantransit.Tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.R;

public class SimpleMessageDialog extends DialogFragment {
    private final static String TITLE = "title";
    private final static String MESSAGE = "message";

    /**
     * Instance method that returns a new fragment; the instance it is called on is not used.
     */
    public SimpleMessageDialog newInstance(String message) {
        SimpleMessageDialog fragment = new SimpleMessageDialog();

        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public SimpleMessageDialog newInstance(String title, String message) {
        SimpleMessageDialog fragment = new SimpleMessageDialog();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Arguments are present only when the dialog was built by newInstance; a directly
        // constructed dialog has none here.
        Bundle args = getArguments();

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_error, null);

        // タイトル
        if(args.containsKey(TITLE)) {
            String title = args.getString(TITLE);
            // A missing or null title leaves the layout's own dialog_title text in place, and the
            // message below follows the same rule.
            if (title != null) {
                TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
                dialogTitle.setText(title);
            }
        }

        // メッセージ
        if(args.containsKey(MESSAGE)) {
            String message = args.getString(MESSAGE);
            if (message != null) {
                TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_message);
                dialogMessage.setText(message);
            }
        }

        // OKボタン
        View okBtn = dialogView.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With cancel turned off, back presses and outside taps do nothing, so the OK button is
        // the only way to close the dialog.
        setCancelable(false);

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView).create();
    }
}
