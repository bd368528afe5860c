/*
 * Turns each RouteHistoryData entry into a list row with two lines: a date-and-search-mode summary
 * and a departure-to-arrival text. The activity must call setDatas before the list view asks for
 * counts or views, because every accessor reads the shared list directly. Row ids are the database
 * _id values, not positions.
 */
package jp.co.draralor.japantransit.Route.History;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Util.FormatUtil;
import jp.co.draralor.japantransit.Util.Mlang;

public class RouteHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the same list object the activity fills, not a copy.
     */
    private ArrayList<RouteHistoryData> datas;

    public RouteHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDatas(ArrayList<RouteHistoryData> datas) {
        this.datas = datas;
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
        // Returns the row's database _id, so the ids seen by the list view match the route_history
        // table.
        return datas.get(position).get_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused.
        View view = this.inflater.inflate(R.layout.layout_history_list_row, parent, false);

        RouteHistoryData data = (RouteHistoryData) getItem(position);

        TextView search_date_time_or_line = (TextView) view.findViewById(R.id.search_date_time_or_line);
        TextView arrival_and_departure_station = (TextView) view.findViewById(R.id.arrival_and_departure_station);

        int search_type = data.getSearchType();
        String search_date = data.getSearchDate();
        String search_time = data.getSearchTime();
        String departure = data.getDeparture();
        String arrival = data.getArrival();

        search_date_time_or_line.setText(formatSearchDate(search_date, search_type, search_time));
        arrival_and_departure_station.setText(FormatUtil.formatDtoA(context, departure, arrival));

        // For Arabic both text lines are aligned to the right.
        if(Mlang.isArabic()){
            search_date_time_or_line.setGravity(Gravity.RIGHT);
            arrival_and_departure_station.setGravity(Gravity.RIGHT);
        }

        return view;
    }

    /**
     * Builds "date / mode text". Search types 0 to 4 map to current time plus time, first train,
     * depart at, arrive by and last train; "%@" in the two timed strings is replaced by the
     * formatted time. For example, type 3 gives the date, then " / ", then the arrive-by text
     * containing the time. Any other type leaves the mode text empty, giving "date / ".
     */
    private String formatSearchDate(String search_date, int search_type, String search_time){

        String dateString = FormatUtil.formatDate(context, search_date);
        String timeString = FormatUtil.formatTime(context, search_time);

        String s = "";

        switch (search_type){
            case 0:
                s = context.getString(R.string.current_time);
                s += " " + timeString;
                break;
            case 1:
                s = context.getString(R.string.first_train);
                break;
            case 2:
                s = context.getString(R.string.depart_at__).replace("%@", timeString);
                break;
            case 3:
                s = context.getString(R.string.arrive_by__).replace("%@", timeString);
                break;
            case 4:
                s = context.getString(R.string.last_train);
                break;
        }

        return dateString + " / " + s;
    }

}
