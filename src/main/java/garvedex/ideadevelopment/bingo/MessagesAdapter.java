/*
 * Binds the message maps built by MessagesActivity to rows of the messages_item layout, one row
 * per map, with alternating background colors. The constructor keeps the caller's list by
 * reference, so getCount and getView read that list's current contents.
 */
package garvedex.ideadevelopment.bingo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessagesAdapter extends BaseAdapter {

    static final String TAG = "MessagesAdapter";
    /**
     * These keys must match the ones MessagesActivity uses when filling the maps; HashMap.get
     * returns null for any key that is absent.
     */
    static final String KEY_Id = "Id";
    static final String KEY_Text = "Text";
    static final String KEY_Subject = "Subject";
    static final String KEY_Link = "Link";
    static final String KEY_Timestamp = "Timestamp";
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> data;

    public MessagesAdapter(Context context, ArrayList<HashMap<String, String>> dataResponse) {
        inflater = LayoutInflater.from(context);
        this.data = dataResponse;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows carry no distinct id, so every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Function called on every individual ListView item
        HashMap<String, String> dataItem = data.get(position);

        // Connecting with messages_item layout
        RelativeLayout item;
        // A recycled row is reused as is, so every field and the background below must be set on
        // each call, or a previous message's values would show.
        if (view == null) {
            item = (RelativeLayout) inflater.inflate(R.layout.messages_item, null, true);
        } else {
            item = (RelativeLayout) view;
        }

        // Setting different color for even and odd listItems
        if (position % 2 == 0) {
            // Both colors are set because rows are recycled; for example, rows 0, 2 and 4 get
            // light gray, and rows 1 and 3 get white.
            item.setBackgroundColor(Color.parseColor("#f3f3f3"));
        } else {
            item.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Setting up id
        TextView itemId = (TextView) item.findViewById(R.id.messagesId);
        itemId.setText(dataItem.get(KEY_Id));

        // Setting up subject by calling KEY_Subject
        TextView itemSubject = (TextView) item.findViewById(R.id.messagesSubject);
        itemSubject.setText(dataItem.get(KEY_Subject));

        // Setting up text by calling KEY_Text
        TextView itemText = (TextView) item.findViewById(R.id.messagesText);
        itemText.setText(dataItem.get(KEY_Text));

        // Setting up timestamp
        TextView itemTimestamp = (TextView) item.findViewById(R.id.messagesTimestamp);
        itemTimestamp.setText(dataItem.get(KEY_Timestamp));

        // Setting up link
        TextView itemLink = (TextView) item.findViewById(R.id.messagesLink);
        itemLink.setText(dataItem.get(KEY_Link));

        return item;
    }
}
