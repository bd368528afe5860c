/*
 * Decides whether the app's usage period has ended and, if it has, shows a non-cancelable error
 * dialog. checkExpirationDate compares the current time with a fixed expiration timestamp. check
 * calls it and shows ExpirationDateErrorDialogFragment under the tag "expiration_date" only when
 * it returns false. The static helpers instead read an expiration string from Preferences and turn
 * it into seconds through Util.getDiffSecond, and checkUsingTicket treats only a positive result
 * as usable.
 */
package jp.co.draralor.japantransit.Tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Util.Util;

public class TicketExpirationDate {

    /**
     * Builds the expiry message from the dialog_error layout. Because setCancelable(false) is set,
     * only the OK button, which calls dismiss(), closes the dialog.
     */
    public static class ExpirationDateErrorDialogFragment extends DialogFragment {
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View main_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_error, null);
            TextView textView = main_view.findViewById(R.id.dialog_message);
            textView.setText(this.getString(R.string.the_usage_period_for_this_app_has_expired_));

            View mOKButton = main_view.findViewById(R.id.ok_btn);
            mOKButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(main_view);
            setCancelable(false);
            return builder.create();
        }
    }

    public boolean checkExpirationDate(Context context) {
        Calendar current = Calendar.getInstance();
        Date date_expiration = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // If parsing fails, date_expiration stays null and the else branch below reports the
        // period as expired.
        try {date_expiration = sdf.parse("2018/01/08 23:59:59");} catch (ParseException e) {e.printStackTrace();}

        if(date_expiration != null) {
            Calendar exp = Calendar.getInstance();
            exp.setTime(date_expiration);
            // Results -1 and 0 mean the current time is not after the expiration, so the app is
            // still usable. Any other result counts as expired.
            switch (current.compareTo(exp)){
                case -1:
                case 0:
                    return true;
                default:
                    return false;
            }
        }else
            return false;
    }

    public void check(Context context, FragmentManager manager){
        if(!checkExpirationDate(context)){
            ExpirationDateErrorDialogFragment fragment = new ExpirationDateErrorDialogFragment();
            fragment.show(manager, "expiration_date");
        }
    }

    public static long getNowSecondToExpirationDate(Context context, String expirationDate){
        // An empty string and an unparseable date both return 0, which checkUsingTicket reads as
        // not usable.
        if(!expirationDate.equals("")){
            Date date_expiration = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            try {date_expiration = sdf.parse(expirationDate);} catch (ParseException e) {e.printStackTrace();}

            if(date_expiration != null) {
                Calendar exp = Calendar.getInstance();
                exp.setTime(date_expiration);
                return Util.getDiffSecond(Util.getNowDate(), exp.getTime());
            }else
                return 0;
        }else
            return 0;
    }

    public static long getNowSecondToExpirationDate(Context context){
        // When no "ExpirationDate" preference is stored, the same fixed timestamp that
        // checkExpirationDate uses is the fallback.
        return getNowSecondToExpirationDate(context, new Preferences(context).getPreferenceItem("ExpirationDate", "2018/01/08 23:59:59"));
    }

    /**
     * The test is strictly greater than zero, so a result of exactly 0, including the empty and
     * unparseable cases above, counts as expired.
     */
    public static boolean checkUsingTicket(long expirationDate){
        return 0 < expirationDate;
    }
}
