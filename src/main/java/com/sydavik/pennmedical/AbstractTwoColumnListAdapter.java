/*
 * Turns a caller's list of string-keyed maps into rows that each show one text line. The LABEL
 * value is drawn as HTML, with "|" turned into line breaks. Phone-number-like and web-address-like
 * runs in that text become tappable links. The adapter keeps a reference to the list rather than a
 * copy, so the caller's edits show once the adapter is notified.
 */
package com.sydavik.pennmedical;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class AbstractTwoColumnListAdapter extends BaseAdapter {

    public final static String LABEL = "label";
    public final static String DESCRIPTION = "description";

    private ArrayList<HashMap> _listData;
    private Context _context;

    public AbstractTwoColumnListAdapter(Context context, ArrayList<HashMap> listData) {
        this._context = context;
        this._listData = listData;
    }

    public int getCount() {
        return _listData.size();
    }

    public Object getItem(int position) {
        return _listData.get(position);
    }

    /**
     * Every row reports id 0, which is consistent with hasStableIds returning false.
     */
    public long getItemId(int position) {
        return 0;
    }

    public boolean hasStableIds(){
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater objLayoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = objLayoutInflater.inflate(R.layout.simplerow, null);
        }
        HashMap data = _listData.get(position);

        String mark = data.get(LABEL).toString();
        String br = mark.trim();
        // Trimming comes first, then each "|" becomes an HTML break, so "Main ED|Call first"
        // renders as two lines.
        String br2 = br.replaceAll("\\|", "<br/>");

        TextView tv = v.findViewById(R.id.lblListItem);
        // Linkify runs after setText on the rendered text. The site pattern ends in $ and needs at
        // least one "/" segment, so only an address like "example.org/care" at the very end of the
        // text becomes a link.
        tv.setText(Html.fromHtml(br2));

        // phone numbers
        Linkify.addLinks(tv, Pattern.compile("[0-9]*-*[0-9]+-[0-9]+-[0-9A-Z]+"), "tel://");

        // websites
        Linkify.addLinks(tv, Pattern.compile("([a-zA-Z0-9_\\-]+)([\\.][a-zA-Z0-9_\\-]+)+([/][a-zA-Z0-9\\~\\(\\)_\\-]*)+([\\.][a-zA-Z0-9\\(\\)_\\-]+)*$"), "http://");

        return v;

    }

}
