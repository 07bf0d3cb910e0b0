/*
 * Array adapter for a file list: each row is inflated from listrowfile, and its tvFileName shows
 * the item at that position in size 20, centred (gravity 17 is Gravity.CENTER), in opaque green
 * (-16711936 is 0xFF00FF00).
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

@SuppressLint("InflateParams")
final class FileListAdapter extends ArrayAdapter {
    final Run owner;
    private String[] items;

    public FileListAdapter(final Run run, final Context context, final int resource,
                           final int textViewResourceId, final String[] items) {
        super(context, resource, textViewResourceId, items);
        this.owner = run;
        this.items = items;
    }

    /**
     * A recycled convertView is reused and a row is inflated only when none is given; the styling
     * is applied again on every call, so a reused row is reset. Inflating with a null parent means
     * the row's own root layout parameters are not applied.
     */
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            rowView = ((LayoutInflater) this.owner.getSystemService(
                    "layout_inflater")).inflate(R.layout.listrowfile, null);
        }

        TextView textView = (TextView) rowView.findViewById(R.id.tvFileName);
        textView.setText(this.items[position]);
        textView.setTextSize(20.0F);
        textView.setGravity(17);
        textView.setTextColor(-16711936);
        return rowView;
    }
}
