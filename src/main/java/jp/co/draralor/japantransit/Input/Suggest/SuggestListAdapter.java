/*
 * Shows the results of a Suggest instance as list rows, each with a local-language name and a
 * station name. setSuggestInput runs the query and caches the result count in countIdx, which
 * getCount reports; notifyDataSetChanged also refreshes that count. getView reuses row views
 * through a ViewHolder and clears both texts before filling them, so a recycled row never shows
 * old text.
 */
package jp.co.draralor.japantransit.Input.Suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.draralor.japantransit.R;

public class SuggestListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public Suggest suggest;
	/**
	 * Row count given to the list; only setSuggestInput and notifyDataSetChanged change it, so it
	 * stays 0 until the first query.
	 */
	private int countIdx = 0;
	private String suggestNode;
	private String suggestOrgNode;

	//コンストラクタ
	public SuggestListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		suggest = new Suggest(context);
		countIdx = 0;
	}

	//行のViewを保持する
	static class ViewHolder {
		TextView langNameView;
		TextView ekiNameView;
	}

	//リストの数
	public int getCount() {
		return countIdx;
	}
	
	/**
	 * Besides notifying observers, this recomputes countIdx from the current size of the
	 * suggestion list.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(suggest == null) countIdx = 0;
		else if(suggest.suggest == null) countIdx = 0;
		else countIdx = suggest.suggest.size();
	}

	// positionを返す
	public Object getItem(int position) {
		// Returns the position itself, not the row data; the row is in suggest.suggest at that
		// index.
		return position;
	}

	// positionを返す
	public long getItemId(int position) {
		return position;
	}

	//行の表示内容をセットする
	public View getView(int position, View convertView, ViewGroup parent) {

		//convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_suggest_list_row, null);

			// Creates a ViewHolder and store references to the two children views
			ViewHolder holder = new ViewHolder();
			holder.langNameView = (TextView) convertView.findViewById(R.id.suggestLocalLanguage);
			holder.ekiNameView = (TextView)convertView.findViewById(R.id.suggestName);
			convertView.setTag(holder);
		}

		//タグからholderを取得
		ViewHolder holder = (ViewHolder) convertView.getTag();

		//表示をクリア
		holder.langNameView.setText("");
		// Clearing first makes rows that have no usable data show blank.
		holder.ekiNameView.setText("");

		if(suggest == null) return convertView;
		if(suggest.suggest.size() <= 0) return convertView;
		// A position past the end of the list, possible if countIdx is out of date, is shown as an
		// empty row.
		if(position < suggest.suggest.size()) {
			Suggest.SuggestData _sd = suggest.suggest.get(position);
			if (_sd == null) return convertView;
			else if (_sd.langName == null || _sd.ekiName == null) return convertView;
			holder.langNameView.setText(_sd.langName);
			holder.ekiNameView.setText(_sd.ekiName);
		}

		return convertView;
	}

	public void setSuggestInput(String inputNode, String inputOrgNode, int priorityAreaIdx) {
		suggestNode = inputNode;
		suggestOrgNode = inputOrgNode;
		// updateSuggest runs synchronously on the caller's thread, including any database unzip,
		// before the count is refreshed.
		suggest.updateSuggest(suggestNode, suggestOrgNode, priorityAreaIdx);
		if(suggest == null) countIdx = 0;
		else if(suggest.suggest == null) countIdx = 0;
		else countIdx = suggest.suggest.size();
	}
}
