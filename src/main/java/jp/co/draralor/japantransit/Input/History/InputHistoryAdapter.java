/*
 * Feeds input-history rows to a list view, showing each stored Node's main name above its sub
 * name. setList must supply the list before the view asks for a count. Item ids are the rows'
 * database _id values.
 */
package jp.co.draralor.japantransit.Input.History;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Util.Mlang;

public class InputHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<InputHistoryData> list;

    public InputHistoryAdapter(final Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(final ArrayList<InputHistoryData> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the database _id, so the id the list view reports identifies the input_history
        // row.
        return list.get(i).get_id();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row instead of reusing the passed view.
        view = inflater.inflate(R.layout.layout_input_history_row, viewGroup, false);

        final int RTL = 5;  /* Gravity.RIGHT */
        TextView localText = (TextView)view.findViewById(R.id.local_text);
        TextView jpOriginal = (TextView)view.findViewById(R.id.jp_original);

        // Each entry's JSON must parse, since getNode returns null otherwise and the name lookups
        // below would throw.
        InputHistoryData data = (InputHistoryData)getItem(i);
        Node node = data.getNode();
        String mainName = node.getMainName();
        String subName = node.getSubName();

        // Under Arabic, both text views are aligned to the right.
        if (Mlang.isArabic()) {
            localText.setGravity(RTL);
            jpOriginal.setGravity(RTL);
        }

        localText.setText(mainName);
        jpOriginal.setText(subName);
        return view;
    }
}
