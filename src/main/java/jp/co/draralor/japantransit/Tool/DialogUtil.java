/*
 * Builds a SimpleMessageDialog from a message, or from a title and a message, and adds it to the
 * activity's support fragment manager so it appears over the current screen. The four overloads
 * share one path: cast, check for finishing, create, add with no tag, then commit allowing state
 * loss. They differ only in the parameter type and in whether a title is passed.
 */
package jp.co.draralor.japantransit.Tool;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows a SimpleMessageDialog. Every overload casts its argument to AppCompatActivity, so any other
 * Activity or Context throws ClassCastException.
 */
public class DialogUtil {

    public static void message(Activity activity, String message) {
        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        // An activity that is finishing gets no dialog, so nothing is attached to a screen that is
        // being torn down.
        if (!compatActivity.isFinishing()) {
            // newInstance is an instance method, so a throwaway instance is created just to build
            // the real one.
            SimpleMessageDialog dialog = new SimpleMessageDialog().newInstance(message);
            FragmentTransaction transaction = compatActivity.getSupportFragmentManager().beginTransaction();
            // No tag is given, so the dialog cannot be looked up later, and repeated calls stack
            // separate dialogs.
            transaction.add(dialog,null);
            // Unlike commit, this does not throw after the activity has saved its state, but the
            // dialog may then be lost when the activity is recreated.
            transaction.commitAllowingStateLoss();
        }
    }

    public static void message(Context context, String message) {
        AppCompatActivity activity = (AppCompatActivity) context;
        if (!activity.isFinishing()) {
            SimpleMessageDialog dialog = new SimpleMessageDialog().newInstance(message);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(dialog,null);
                transaction.commitAllowingStateLoss();
        }
    }

    public static void message(Activity activity, String title, String message) {
        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        if (!compatActivity.isFinishing()) {
            SimpleMessageDialog dialog = new SimpleMessageDialog().newInstance(title, message);
            FragmentTransaction transaction = compatActivity.getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commitAllowingStateLoss();
        }
    }

    public static void message(Context context, String title, String message) {
        AppCompatActivity activity = (AppCompatActivity) context;
        if (!activity.isFinishing()) {
            SimpleMessageDialog dialog = new SimpleMessageDialog().newInstance(title, message);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commitAllowingStateLoss();
        }
    }

}
