/*
 * Shows the list of areas in a dialog, highlights the one stored under the "PreferredArea"
 * preference, and closes once a row is tapped. onCreateDialog reads the stored position before it
 * builds the view, because the adapter reads the outer field selectedPosition as it draws each row
 * to choose its color. A tap saves the tapped position, asks the hosting SettingsActivity to
 * refresh its summary and dismisses the dialog, so the next opening reads the new value.
 */
package jp.co.draralor.japantransit.Settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Map;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.AreaUtil;

public class PreferredAreaDialogFragment extends DialogFragment {

    /**
     * Row position read from preferences in onCreateDialog, 0 when nothing is stored; getView
     * compares every row against it.
     */
    private int selectedPosition;
    private Context context = null;
    private Preferences prefs = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in fields because createView, the adapter and the click listener use them after
        // this method returns.
        context = getContext();
        prefs = new Preferences(context);
        selectedPosition = prefs.getPreferenceItem("PreferredArea", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(createView());
        return builder.create();
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root is passed because the AlertDialog attaches this view itself through setView.
        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.fragment_preferred_area, null, false);
        ListView prefecturesList = parent.findViewById(R.id.prefectures);
        // getItem looks this map up by row position, so rows show the values for keys 0 up to size
        // minus 1.
        Map<Integer, String> mAreaMap = AreaUtil.getAreaMap(context);
        PrefecturesAdapter adapter = new PrefecturesAdapter(context, mAreaMap);
        prefecturesList.setAdapter(adapter);
        prefecturesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is stored as is, and the same number is used as the area map
                // key when the list is drawn again.
                prefs.onSavePreference("PreferredArea", position);
                ((SettingsActivity) getActivity()).setPreferredAreaSummary();
                dismiss();
            }
        });
        return parent;
    }

    /**
     * Inner, not static, so getView can read the enclosing fragment's selectedPosition.
     */
    private class PrefecturesAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater inflater = null;
        private Map<Integer, String> areaMap = null;

        public PrefecturesAdapter(Context context, Map<Integer, String> areaMap) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.areaMap = areaMap;
        }

        @Override
        public int getCount() {
            // One row per map entry; with keys 0 to N-1 every key gets exactly one row.
            return areaMap.size();
        }

        @Override
        public String getItem(int position) {
            // The position is boxed and used as the key; a position with no such key gives null
            // text.
            return areaMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ListView hands back recycled rows, which already carry their ViewHolder in the
            // tag, so only new rows are inflated and looked up.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_prefectures_item, parent, false);
                holder = new ViewHolder();
                holder.areaNameTv = convertView.findViewById(R.id.area_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 要素を設定
            holder.areaNameTv.setText(getItem(position));
            // With selectedPosition 2, row 2 is drawn in colorAccent and every other row in
            // colorTextBlack; the color is set on every call because a recycled row keeps its old
            // color.
            holder.areaNameTv.setTextColor(ContextCompat.getColor(context, position == selectedPosition ? R.color.colorAccent : R.color.colorTextBlack));

            // 最後の項目の区切り線を表示させない
            if (position == getCount() - 1) {
                // Visibility is set in both branches because a recycled view may have been the
                // last row before.
                convertView.findViewById(R.id.separator).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView areaNameTv;
        }
    }
}
