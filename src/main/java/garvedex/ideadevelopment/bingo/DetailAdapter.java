/*
 * Grid adapter over contest maps, each holding Id and Title strings. Every row shows its Title,
 * and the row whose Id equals selectedId gets selectedColor as its background. Row views are
 * reused when the grid passes one back in.
 */
package garvedex.ideadevelopment.bingo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailAdapter extends BaseAdapter {

	static final String KEY_Id = "Id";
	static final String KEY_Title = "Title";

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> data;
	private String selectedId;
	private String selectedColor;

	public DetailAdapter(Context context, ArrayList<HashMap<String, String>> dataResponse, String selectedId, String selectedColor) {
		inflater = LayoutInflater.from(context);
		this.data = dataResponse;
		this.selectedId = selectedId;
		this.selectedColor = selectedColor;
	}

	/**
	 * The count follows the list handed in, so changes to that list show on the next layout pass.
	 */
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		HashMap<String, String> dataItem = data.get(position);
		// A recycled view is reused when given, so the background has to be set on both branches
		// below.
		View item = view == null ? inflater.inflate(R.layout.detail_item, parent, false) : view;
		TextView itemTitle = (TextView) item.findViewById(R.id.grid_item_text);
		itemTitle.setText(dataItem.get(KEY_Title));
		// Ids are compared as strings, so "5" matches only "5" and not "05".
		if (dataItem.get(KEY_Id).equals(selectedId)) {
			// Color.parseColor throws IllegalArgumentException for text it cannot parse, so
			// selectedColor must be a colour string such as "#RRGGBB".
			item.setBackgroundColor(Color.parseColor(selectedColor));
		} else {
			// Setting transparent clears a highlight left on a recycled row that once showed the
			// selected contest.
			item.setBackgroundColor(Color.TRANSPARENT);
		}
		return item;
	}
}
