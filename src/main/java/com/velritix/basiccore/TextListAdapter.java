/*
 * Array adapter whose rows are inflated from listrow and whose tvListText takes its size,
 * typeface, gravity and colour from Run's static fields on every getView call.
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
final class TextListAdapter extends ArrayAdapter {
    final Run owner;
    private String[] items;

    public TextListAdapter(final Run run, final Context context, final int resource,
                           final int textViewResourceId, final String[] items) {
        super(context, resource, textViewResourceId, items);
        this.owner = run;
        this.items = items;
    }

    /**
     * Because the styling is read again on each call, a change to Run.fontSize, typeface,
     * textGravity or textColor shows on rows as they are next drawn; a recycled convertView is
     * reused without inflating a new one.
     */
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            rowView = ((LayoutInflater) this.owner.getSystemService(
                    "layout_inflater")).inflate(R.layout.listrow, null);
        }

        TextView textView = (TextView) rowView.findViewById(R.id.tvListText);
        textView.setText(this.items[position]);
        textView.setTextSize(Run.fontSize);
        textView.setTypeface(Run.typeface);
        textView.setGravity(Run.textGravity);
        textView.setTextColor(Run.textColor);
        return rowView;
    }
}
