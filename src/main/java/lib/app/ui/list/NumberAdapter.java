package lib.app.ui.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// ArrayAdapter's own filter matches the typed prefix against NumberItem.toString()
public class NumberAdapter extends ArrayAdapter<NumberItem> {
    public NumberAdapter(Context context, int resource, ArrayList<NumberItem> items) {
        super(context, resource, items);
    }
}
