/*
 * Displays nearest-station search results as list rows, one row per result, each showing a
 * localized main name, a secondary name and the distance in metres. The caller passes in the
 * result list; getView reads each row's data through getItem and wraps the result's node in a Node
 * to get the display names. Rows are recycled through a ViewHolder kept in each view's tag, so
 * views are inflated only when the list has none to reuse.
 */
package jp.co.draralor.japantransit.Input.Nearest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Util.Mlang;

/**
 * 近くの駅の検索結果を表示するAdapter
 */
public class NearestStationListAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Kept by reference, not copied, so changes to the caller's list show up in getCount and
     * getItem on the next redraw.
     */
    private List<NearestSearchJSONObject.Result> nearestJSONDatas = null;

    public NearestStationListAdapter(Context context, List<NearestSearchJSONObject.Result> nearestJSONDatas) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.nearestJSONDatas = nearestJSONDatas;
    }

    @Override
    public int getCount() {
        return nearestJSONDatas.size();
    }

    // アイテムを取得
    @Override
    public NearestSearchJSONObject.Result getItem(int position) {
        return nearestJSONDatas.get(position);
    }

    // アイテムのID値を取得
    @Override
    public long getItemId(int position) {
        // The ID is just the row index, so an ID does not follow a result if the list is
        // reordered.
        return position;
    }

    // 表示する項目のViewを取得
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Viewを再利用できない場合は新しく作成する
        ViewHolder holder;
        // A new row is inflated and its three TextViews are looked up once, then stored as the
        // view's tag. A recycled row gets them back from the tag and skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_nearest_station_search_result_list_row, null);
            holder = new ViewHolder();
            holder.mLocalTextTv = (TextView) convertView.findViewById(R.id.local_text);
            holder.mJpOriginalTv = (TextView) convertView.findViewById(R.id.jp_original);
            holder.mDistanceTv = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NearestSearchJSONObject.Result item = getItem(position);
        // Main name and sub name both come from the wrapped node; only the main name needs the
        // Context.
        Node node = new Node(item.getNode());
        (holder.mLocalTextTv).setText(node.getMainNameWithCompany(context));
        (holder.mJpOriginalTv).setText(node.getSubNameWithCompany());
        // If Mlang.isArabic() is true, the distance is formatted with Locale.US so the digits are
        // Western ones rather than the locale's own, e.g. 350 becomes "350m".
        int distance = item.getDistance();
        (holder.mDistanceTv).setText(
                String.format(Mlang.isArabic() ? Locale.US : Locale.getDefault(), "%dm", distance)
        );

        return convertView;
    }

    /**
     * Holds the row's three TextViews so getView does not call findViewById on every bind.
     */
    private class ViewHolder {
        private TextView mLocalTextTv, mJpOriginalTv, mDistanceTv;
    }
}
