/*
 * Shows the user's premium-ticket state: whether a ticket is in use, how long it has left, and
 * whether an unused ticket id is stored in preferences. onCreateView runs init, findViews,
 * setListeners, setDefaultRemainingTime and updateTicketLayout in that order, because each later
 * step reads the views, context or strings set by an earlier one. Clicks go through BillingUtil
 * with the billing service bound in init. Using a ticket writes an ExpirationDate preference and
 * clears OwnTicketId, and a one-second Timer then refreshes the label until the ticket ends.
 */
package jp.co.draralor.japantransit.MyPage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.IInAppBillingService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Tool.SimpleMessageDialog;
import jp.co.draralor.japantransit.Tool.TicketExpirationDate;
import jp.co.draralor.japantransit.Util.BillingUtil;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.Util;
import jp.co.draralor.japantransit.lib.FATracker;

public class OldMyPageFragment extends Fragment implements View.OnClickListener {

	/**
	 * Formats the ExpirationDate preference written in useTicket. The pattern uses the default
	 * locale and is shared by every instance of this fragment.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private Context mContext;
	private Preferences mPrefs;
	private FATracker mTracker;

	private TextView mStatusTv;
	private TextView mRemainingTimeTv;
	private LinearLayout mNotHaveTicketLayout;
	private RelativeLayout mHaveTicketLayout;
	private TextView mOwnTicketTv;
	private TextView mOwnTicketDescriptionTv;
	private TextView mUseTicketTv;
	private LinearLayout mPurchaseTicket;
	private LinearLayout mRestore;

	private String STATUS;
	private String FREE_MODE;
	private String PREMIUM_MODE;

	private Timer mTimer;

	private String mOwnTicketId;

	private View mView;
	private IInAppBillingService mService;

	/**
	 * Binding is asynchronous, so mService stays null from init until onServiceConnected runs, and
	 * becomes null again on disconnect. The click handlers pass whatever value is current to
	 * BillingUtil.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);

		mTracker = new FATracker(this.requireActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mypage, container, false);

		init();
		findViews();
		setListeners();
		setDefaultRemainingTime();
		updateTicketLayout();

		return mView;
	}

	private void init() {
		mContext = getContext();
		mPrefs = new Preferences(mContext);

		// Binds the billing service each time the view is created. onDestroy unbinds only when
		// mService is non-null, that is, only after the connection completed.
		BillingUtil.initService(mContext, mServiceConn);

		STATUS = getString(R.string.status);
		FREE_MODE = getString(R.string.free_mode);
		PREMIUM_MODE = getString(R.string.until_premium_mode_ended);
	}

	private void findViews() {
		mStatusTv = (TextView)mView.findViewById(R.id.status);
		mRemainingTimeTv = (TextView)mView.findViewById(R.id.remaining_time);
		mNotHaveTicketLayout = (LinearLayout)mView.findViewById(R.id.not_have);
		mHaveTicketLayout = (RelativeLayout)mView.findViewById(R.id.have);
		mOwnTicketTv = (TextView)mView.findViewById(R.id.own_ticket);
		mOwnTicketDescriptionTv = (TextView)mView.findViewById(R.id.own_ticket_description);
		mUseTicketTv = (TextView)mView.findViewById(R.id.use);
		mPurchaseTicket = (LinearLayout)mView.findViewById(R.id.purchase_ticket_layout);
		mRestore = (LinearLayout)mView.findViewById(R.id.restore);
	}

	private void setListeners() {
		mUseTicketTv.setOnClickListener(this);
		mPurchaseTicket.setOnClickListener(this);
		mRestore.setOnClickListener(this);
	}

	private void setDefaultRemainingTime() {
		long seconds = TicketExpirationDate.getNowSecondToExpirationDate(mContext);

		// The seconds left until the stored expiration decide the mode. A ticket in use shows the
		// premium label and starts the ticking timer; anything else shows the free-mode text with
		// no timer.
		if (!TicketExpirationDate.checkUsingTicket(seconds)) {
			mStatusTv.setText(STATUS);
			mRemainingTimeTv.setText(FREE_MODE);
		} else {
			mStatusTv.setText(PREMIUM_MODE);
			mRemainingTimeTv.setText(getRemainingTimeText(seconds));
			setRemainingTimer();
		}
	}

	private void setOwnTicket(String ticketId) {
		TicketData ticketData = TicketUtil.getTicketData(mContext, ticketId);
		mOwnTicketTv.setText(ticketData.getTitle());
		mOwnTicketDescriptionTv.setText(ticketData.getDescription());
	}

	private void setRemainingTimer() {
		mTimer = new Timer();
		// The first run comes with no delay, then one every 1000 ms on the Timer's own thread. The
		// task posts back through its Handler before touching any views.
		mTimer.schedule(new MyTimerTask(mContext), 0, 1000);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.purchase_ticket_layout: {
			// A stored, unused ticket blocks buying another. Otherwise the billing service is
			// asked for an owned ticket that is not yet consumed, and the purchase screen opens
			// only when none exists.
			boolean hasTicket = TicketUtil.hasTicket(mOwnTicketId);

			if (hasTicket) {
				new SimpleMessageDialog().newInstance(getString(R.string.quantity_of_my_ticket_is_full__please_use_the_purchased_tickets_firstly_)).show(getActivity().getSupportFragmentManager(), "message");
			} else {
				String ownTicketId = BillingUtil.getOwnTicketId(mContext, mService);

				if (ownTicketId == null) {
					Intent intent = new Intent(mContext, PurchaseTicketActivity.class);
					// 13570 is the request code that onActivityResult matches in order to refresh
					// the layout after a purchase.
					startActivityForResult(intent, 13570);
				} else {
					new SimpleMessageDialog().newInstance(getString(R.string.there_is_ticket_that_can_be_restored_please_use_the__restore__)).show(getActivity().getSupportFragmentManager(), "message");
				}
			}
			break;
		}

		case R.id.restore: {
			String message;
			String ownTicketId = BillingUtil.getOwnTicketId(mContext, mService);
			Logger.d("ownTicketId", "" + ownTicketId);

			if (ownTicketId != null) {
				// Saving the found id under OwnTicketId is what lets updateTicketLayout pick the
				// have-ticket layout.
				mPrefs.onSavePreference("OwnTicketId", ownTicketId);
				updateTicketLayout();
				message = getString(R.string.tickets_not_consumed_are_found_);
			} else {
				message = getString(R.string.there_are_no_tickets_that_are_not_consumed_);
			}

			new SimpleMessageDialog().newInstance(message).show(getActivity().getSupportFragmentManager(), "message");
			break;
		}
			
		case R.id.use:
			boolean isPremiumMode = TicketExpirationDate.checkUsingTicket(TicketExpirationDate.getNowSecondToExpirationDate(mContext));

			if (isPremiumMode) {
				new SimpleMessageDialog().newInstance(getString(R.string.the_new_ticket_can_not_be_used_because_the_previous_tickets_are_in_use_)).show(getActivity().getSupportFragmentManager(), "message");
			} else {
				showTicketUseCheckDialog();
			}
			break;
		}
	}

	private void showTicketUseCheckDialog() {
		// The id is fetched from billing when the dialog opens, not taken from mOwnTicketId, and
		// is captured as final so the confirm listener uses that same id.
		final String ownTicketId = BillingUtil.getOwnTicketId(mContext, mService);

		TicketUseCheckDialogFragment dialog = new TicketUseCheckDialogFragment().newInstance(ownTicketId);
		dialog.setListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				useTicket(ownTicketId);
				dialog.dismiss();
			}
		});
		dialog.show(getActivity().getSupportFragmentManager(), "use ticket");
	}

	private void useTicket(String ticketId) {
		int response = BillingUtil.useTicket(mContext, mService);

		// Only a response of 0 counts as success; any other value leaves the preferences, the
		// timer and the layout unchanged.
		if (response == 0) {
			Date nowDate = Util.getNowDate();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(nowDate);
			int days = BillingUtil.getDays(ticketId);
			// Adding to DAY_OF_WEEK moves the date by whole days, the same as adding to
			// DAY_OF_MONTH. For a 3-day ticket the expiration is the current time three days
			// later, and the label is built from the second difference between the two dates.
			calendar.add(Calendar.DAY_OF_WEEK, days);
			Date date = calendar.getTime();
			long diff = Util.getDiffSecond(nowDate, date);
			// Emptying OwnTicketId drops the stored ticket; updateTicketLayout below rereads it
			// and picks the layout from TicketUtil.hasTicket on the empty id.
			mPrefs.onSavePreference("OwnTicketId", "");
			mPrefs.onSavePreference("ExpirationDate", sdf.format(date));
			mRemainingTimeTv.setText(getRemainingTimeText(diff));

			// The old timer is cancelled before the new one starts, so two tasks do not update the
			// label at once.
			if (null != mTimer) mTimer.cancel();

			setRemainingTimer();
			updateTicketLayout();
		}
	}

	private class MyTimerTask extends TimerTask {

		/**
		 * new Handler() binds to the Looper of the thread that creates the task, which is the
		 * thread calling setRemainingTimer. Posted runnables therefore run there and may touch
		 * views.
		 */
		private Handler handler = new Handler();

		private Context context;

		public MyTimerTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					long seconds = TicketExpirationDate.getNowSecondToExpirationDate(context);

					if (!TicketExpirationDate.checkUsingTicket(seconds)) {
						mStatusTv.setText(STATUS);
						mRemainingTimeTv.setText(FREE_MODE);
						// When the time runs out, the task cancels its own Timer, which ends the
						// once-a-second updates.
						mTimer.cancel();
					} else {
						mStatusTv.setText(PREMIUM_MODE);
						mRemainingTimeTv.setText(getRemainingTimeText(seconds));
					}
				}
			});
		}
	}

	private String getRemainingTimeText(long second) {
		// Zero seconds shows the free-mode text. Otherwise the value is split into days, hours,
		// minutes and seconds: 90061 gives 1 day with 3661 left, then hour 1, minute 01 and second
		// 01, so the result is the one-day string followed by 1:01:01.
		if (second == 0) {
			return FREE_MODE;
		} else {
			StringBuilder sb = new StringBuilder();
			long day = second / (60 * 60 * 24);

			if (0 <= day) {
				second -= (60 * 60 * 24) * day;
				// Counts of 0 and 1 use the singular resource and 2 and up the plural. Outside
				// Arabic, the resource serves as a format pattern for the count.
				String days = mContext.getString(day < 2 ? R.string.__day : R.string.__days);

				if (Mlang.isArabic()) {
					sb.append(day).append(" ").append(days).append(" ");
				} else {
					sb.append(String.format(days, day)).append(" ");
				}
			}

			StringBuilder remain = new StringBuilder();
			long hour = second / (60 * 60);

			if (0 <= hour) {
				second -= (60 * 60) * hour;
				remain.append(hour).append(":");
			}

			long minutes = second / 60;

			if (0 <= minutes) {
				second -= 60 * minutes;
				// Minutes and seconds are padded to two digits, using Locale.US under Arabic so
				// the digits come out as ASCII; hours are not padded.
				remain.append(String.format(Mlang.isArabic() ? Locale.US : Locale.getDefault(), "%02d", minutes)).append(":");
			}

			if (0 <= second) {
				remain.append(String.format(Mlang.isArabic() ? Locale.US : Locale.getDefault(), "%02d", second));
			}

			sb.append(remain.toString());

			return sb.toString();
		}
	}

	private void updateTicketLayout() {
		mOwnTicketId = mPrefs.getPreferenceItem("OwnTicketId", "");

		// Exactly one of the two layouts is visible afterward, chosen by whether the stored id
		// counts as a ticket.
		boolean hasTicket = TicketUtil.hasTicket(mOwnTicketId);

		if (hasTicket) {
			setOwnTicket(mOwnTicketId);
		}

		mHaveTicketLayout.setVisibility(hasTicket ? View.VISIBLE : View.GONE);
		mNotHaveTicketLayout.setVisibility(hasTicket ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 13570) {
			if (resultCode == Activity.RESULT_OK) {
				updateTicketLayout();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			mContext.unbindService(mServiceConn);
		}

		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Cancels the current timer from outside. A cancelled Timer cannot be scheduled again, which
	 * is why setRemainingTimer always creates a new one.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
