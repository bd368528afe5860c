/*
 * Binds each TimetableHistoryData in a list to one two-line row of layout_history_list_row. The
 * list is not copied, so the activity and this adapter see the same rows, and getItemId reports
 * each row's database _id. getView recycles row views, keeping their TextViews in a ViewHolder
 * stored as the view's tag.
 */
package jp.co.draralor.japantransit.Timetable.History;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Util.FormatUtil;
import jp.co.draralor.japantransit.Util.Mlang;

public class TimetableHistoryAdapter extends BaseAdapter {

	private static final JapanTransitPlannerUtils utils = new JapanTransitPlannerUtils();

	private LayoutInflater inflater = null;
	private List<TimetableHistoryData> datas;
	private Context context;

	public TimetableHistoryAdapter(Context context, List<TimetableHistoryData> list){
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		datas = new ArrayList<>();
		// The passed list replaces the empty one just made, so later changes to that list show up
		// the next time rows are drawn.
		datas = list;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return datas.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when there is no view to recycle; its two TextViews are looked up
		// once and kept in the holder.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.layout_history_list_row, parent, false);

			holder = new ViewHolder();
			holder.searchDateAndDepartureTv
					= (TextView)convertView.findViewById(R.id.search_date_time_or_line);
			holder.lineAndDirectionTv
					= (TextView)convertView.findViewById(R.id.arrival_and_departure_station);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}

		TimetableHistoryData history = datas.get(position);

		String departure = history.getDeparture();
		String line = history.getLine();
		String direction = history.getDirection();
		String search_date = history.getSearch_date();

		// For a search_date that FormatUtil formats as D and a departure of Tokyo this gives "D /
		// Tokyo"; line and direction are joined by a single space.
		String dateAndDeparture = String.format("%1$s / %2$s",
				FormatUtil.formatDate(context, search_date), departure);
		String lineAndDirection = String.format("%1$s %2$s", line, direction);

		holder.searchDateAndDepartureTv.setText(dateAndDeparture);
		holder.lineAndDirectionTv.setText(lineAndDirection);

		// Under Arabic both lines are aligned to the right.
		if (Mlang.isArabic()){
			holder.searchDateAndDepartureTv.setGravity(Gravity.RIGHT);
			holder.lineAndDirectionTv.setGravity(Gravity.RIGHT);
		}

		return convertView;
	}

	private class ViewHolder{
		TextView searchDateAndDepartureTv;
		TextView lineAndDirectionTv;
	}
}
