/*
 * Adapter that turns HistoryActivity's rows, one map of strings per row, into views from the
 * history_item layout. It keeps the list it is given rather than copying it, so rows appended to
 * that list appear on the next redraw.
 */
package garvedex.ideadevelopment.bingo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter {
	
	/**
	 * These keys must match the ones HistoryActivity uses when filling the maps; otherwise get
	 * returns null for that cell.
	 */
	static final String KEY_Id = "Id";
	static final String KEY_User = "User";
	static final String KEY_Timestamp = "Timestamp";
	static final String KEY_BingoNumber = "BingoNumber";
	static final String KEY_AvatarUrl = "AvatarUrl";	
	static final String TAG = "HistoryAdapter";
	
    private LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;
    
    public HistoryAdapter(Context context, ArrayList<HashMap<String, String>> dataResponse) {
    	inflater = LayoutInflater.from( context );
        data = dataResponse;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
    	final HashMap<String, String> dataItem = data.get(position);
        AQuery aq = new AQuery(vi);
        RelativeLayout item;
        // A recycled row is reused as is and only its texts and avatar are overwritten; otherwise
        // a new row is inflated.
        if(vi==null) {
        	item = (RelativeLayout) inflater.inflate(R.layout.history_item, null, true);
        } else {
        	item = (RelativeLayout) vi;
        }
        TextView itemUser = (TextView)item.findViewById(R.id.historyUser);
        itemUser.setText(dataItem.get(KEY_User));
        TextView itemBingoNumber = (TextView)item.findViewById(R.id.historyBingoNumber);
        itemBingoNumber.setText(dataItem.get(KEY_BingoNumber));
        TextView itemTimestamp = (TextView)item.findViewById(R.id.historyTimestamp);
        itemTimestamp.setText(dataItem.get(KEY_Timestamp));
        ImageView itemAvatar = (ImageView)item.findViewById(R.id.historyAvatar); 
        // AQuery loads the avatar from its URL into the image view.
        aq.id(itemAvatar).image(dataItem.get(KEY_AvatarUrl));	
        return item;
    }
}
