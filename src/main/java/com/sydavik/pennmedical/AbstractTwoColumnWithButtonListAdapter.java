/*
 * Turns the caller's list of string-keyed maps into hospital rows. Each row has a name, an HTML
 * description with tappable phone numbers, a background color chosen by the TYPE value, optional
 * Penn and trauma badges, and a Directions button. Tapping the button calls getDirections. That
 * method reads the last fix stored on the hosting MainActivity and opens a Google Maps directions
 * URL from there to the row's DESTINATION. Because of those casts, the context passed in must be a
 * MainActivity.
 */
package com.sydavik.pennmedical;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class AbstractTwoColumnWithButtonListAdapter extends BaseAdapter {

    /**
     * These are the keys read from each row map. LABEL, DESCRIPTION, DESTINATION and TYPE must be
     * present because getView calls toString on them. PENN and TRAUMA may be absent, in which case
     * they count as "false".
     */
    public final static String LABEL = "label";
    public final static String DESCRIPTION = "description";
    public final static String DESTINATION = "destination";
    public final static String TYPE = "type";
    public final static String TRAUMA = "trauma";
    public final static String PENN = "penn";
    private Context _context;
    private ArrayList<HashMap> _listData;
    private ViewGroup _viewCont;
    public Document doc;
    public ProgressDialog pd;
    public boolean isLoading;

    public AbstractTwoColumnWithButtonListAdapter(Context context, ArrayList<HashMap> listData, ViewGroup v) {
        this._viewCont = v;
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
     * Every row reports the same id 0, matching hasStableIds returning false.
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
            v = objLayoutInflater.inflate(R.layout.buttonrow, null);
        }
        HashMap data = _listData.get(position);

        String mark = data.get(LABEL).toString();
        // The label is plain text here, so "|" becomes a newline rather than an HTML break; the
        // trim runs on the result afterwards.
        final String br = mark.replaceAll("\\|", "\n");

        String destination = data.get(DESTINATION).toString();

        String description = data.get(DESCRIPTION).toString();

        String type = data.get(TYPE).toString();

        String penn = "false";
        if(data.get(PENN) != null) {
            penn = data.get(PENN).toString();
        }
        String trauma = "false";
        if(data.get(TRAUMA) != null) {
            trauma = data.get(TRAUMA).toString();
        }

        final Button button = v.findViewById(R.id.button);

        TextView tv = v.findViewById(R.id.lblListItem);
        tv.setText(br.trim());
        button.setEnabled(true);
        // Each badge is set in both branches so a recycled row never keeps the previous row's badge.
        button.setVisibility(View.VISIBLE);
        tv = v.findViewById(R.id.lblListItemDescription);
        // Only the description is linkified. Its phone pattern needs two hyphens, so
        // "555-010-2000" becomes a link but "555-0102" does not.
        tv.setText(Html.fromHtml(description.trim()));

        // phone numbers
        Linkify.addLinks(tv, Pattern.compile("[0-9]+-[0-9]+-[0-9A-Z]+"), "tel://");

        // TRAUMA is checked before PENN, and any other value falls through to white. Setting white
        // explicitly stops a recycled row from keeping the previous row's color.
        if(type.equalsIgnoreCase("TRAUMA")) {
            v.setBackgroundColor(Color.parseColor("#EDCCD2"));
        }
        else if(type.equalsIgnoreCase("PENN")) {
            v.setBackgroundColor(Color.parseColor("#C8D5E5"));
        }
        else {
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        if(penn.equalsIgnoreCase("true")) {
            v.findViewById(R.id.penn).setVisibility(View.VISIBLE);
        }
        else {
            v.findViewById(R.id.penn).setVisibility(View.GONE);
        }
        if(trauma.equalsIgnoreCase("true")) {
            v.findViewById(R.id.trauma).setVisibility(View.VISIBLE);
        }
        else {
            v.findViewById(R.id.trauma).setVisibility(View.GONE);
        }
        button.setText("Directions");
        // The 0xFF prefix means full alpha, and SRC_ATOP paints the color only over the drawable's
        // existing pixels.
        button.getBackground().setColorFilter(0xFF2F548A, PorterDuff.Mode.SRC_ATOP);
        // DESTINATION holds "<br/>" breaks for display; replacing them with spaces gives a
        // one-line address for the maps query, e.g. "1 Main St<br/>Town, PA 19000" becomes "1 Main
        // St Town, PA 19000".
        final String dest = destination.replaceAll("<br/>", " ");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDirections(dest);
            }
        });
        return v;
    }

    public void getDirections(final String destination) {
        Log.e("Directions",destination);
        // The source is the location stored on MainActivity, not one tracked by this adapter. When
        // there is no fix yet, the source stays at "0,0".
        Location mLocation = ((MainActivity) _context).mLocation;
        double mySourceLatitude = 0;
        double mySourceLongitude = 0;
        String src_latit = "0";
        String src_longi = "0";

        if (mLocation != null) {
            mySourceLatitude = mLocation.getLatitude();
            mySourceLongitude = mLocation.getLongitude();
            src_latit = String.valueOf(mySourceLatitude);
            src_longi = String.valueOf(mySourceLongitude);
        }

        try {

            // Encoding stops spaces, commas and ampersands in the address from breaking the query
            // string. If encoding throws, the empty catch means no intent is started.
            String dst_address = URLEncoder.encode(destination, "utf-8");

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr="
                            + src_latit + "," + src_longi + "&daddr="
                            + dst_address));
            ((MainActivity) _context).startActivity(intent);
        } catch (UnsupportedEncodingException unse) {

        }
    }

}
