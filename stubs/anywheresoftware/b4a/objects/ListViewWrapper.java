// Stand-in for the B4A runtime's ListView: single or two-line items, each with a value; a click raises
// eventName_itemclick(position, value).
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class ListViewWrapper extends ViewWrapper<ListView> {
    private final SingleLineLayout singleLine = new SingleLineLayout();
    private final ArrayList<Object[]> items = new ArrayList<Object[]>();
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position)[1];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            tv.setText((CharSequence) items.get(position)[0]);
            tv.setTextSize(singleLine.Label.getTextSize());
            tv.setTextColor(singleLine.Label.getObject().getCurrentTextColor());
            tv.setMinHeight(singleLine.getItemHeight());
            return tv;
        }
    };

    @Override
    protected ListView createView(final BA ba) {
        singleLine.Label.Initialize(ba, "");
        ListView lv = new ListView(ba.context);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) ->
                ba.raiseEvent(lv, eventName + "_itemclick", position, items.get(position)[1]));
        return lv;
    }

    public SingleLineLayout getSingleLineLayout() {
        return singleLine;
    }

    public int getSize() {
        return items.size();
    }

    public void AddSingleLine(CharSequence text) {
        items.add(new Object[] {text, text});
        adapter.notifyDataSetChanged();
    }

    public void AddTwoLines2(CharSequence first, CharSequence second, Object value) {
        items.add(new Object[] {first + "\n" + second, value});
        adapter.notifyDataSetChanged();
    }

    public static class SingleLineLayout {
        public final LabelWrapper Label = new LabelWrapper();

        public int getItemHeight() {
            // The item height is fixed at 50 dip in this stub, unlike B4A, where ItemHeight can be
            // set.
            return Common.DipToCurrent(50);
        }
    }
}
