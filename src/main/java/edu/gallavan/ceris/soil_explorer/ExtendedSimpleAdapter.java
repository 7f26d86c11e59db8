/*
 * Rebinds SimpleAdapter rows with its own loop over the from keys and to view ids. getView fetches
 * the inflater, reuses or inflates the row, and hands it to bindView. For each target view,
 * bindView gives any ViewBinder the first chance, then falls back to built-in rules for Checkable,
 * TextView and ImageView targets, and throws for any other view type.
 */
package edu.gallavan.ceris.soil_explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ExtendedSimpleAdapter extends SimpleAdapter {
    /**
     * Constructor arguments kept so that bindView can read the layout, rows and key-to-view
     * mapping.
     */
    int layout;
    List<? extends Map<String, ?>> map;
    String[] from;
    int[] to;
    LayoutInflater mInflater;
    Context context;

    //Constructor
    public ExtendedSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        this.layout=resource;
        this.map=data;
        this.from=from;
        this.to=to;
        this.context=context;
    }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Fetched on every call; createViewFromResource needs it set before it inflates.
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return createViewFromResource(position, convertView, parent, layout);
        }

        private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
            View view;

            if (convertView == null) {
                // Inflates against parent without attaching, so the parent's layout params apply
                // while the list still adds the row itself.
                view = mInflater.inflate(resource, parent, false);
            } else {
                // reuse the existing view
                view = convertView;
            }


            bindView(position, view);

            return view;
                }



        /**
         * Bind data to the view object
         */
        private void bindView(int position, View view) {

            // A null row map returns early, which leaves a recycled view showing its previous
            // data. from and to are parallel arrays: from[i] is the key for the view with id
            // to[i].
            final Map dataSet = map.get(position);
            if (dataSet == null) {
            return;
        }

        final ViewBinder binder = super.getViewBinder();
        final int count = to.length;

        for (int i = 0; i < count; i++) {
   
            final View v = view.findViewById(to[i]);
            if (v != null) {
        
                final Object data = dataSet.get(from[i]);
                // A null value becomes "", and so does a toString() that returns null.
                String text = data == null ? "" : data.toString();
                    if (text == null) {
                        text = "";
                    }

            boolean bound = false;

            if (binder != null) {
                // A binder returning true claims the view, and the built-in rules are skipped.
                bound = binder.setViewValue(v, data, text);
                }

            if (!bound) {
                // Checkable is tested before TextView because some views are both. A Boolean sets
                // the checked state, a non-Boolean on a Checkable TextView sets its text, and
                // anything else throws.
                if (v instanceof Checkable) {
                    if (data instanceof Boolean) {
                    ((Checkable) v).setChecked((Boolean) data);
            }
            else if (v instanceof TextView) {
                setViewText((TextView) v, text);
                } else {
                    throw new IllegalStateException(v.getClass().getName() +
                    " should be bound to a Boolean, not a " + (data == null ? "<unknown type>" : data.getClass()));
                }
                } else if (v instanceof TextView) {
                    setViewText((TextView) v, text);
                } else if (v instanceof ImageView) {
                    // An Integer goes to the inherited resource overload and a Bitmap to the
                    // private overload below; any other value goes to the String overload as text.
                    if (data instanceof Integer) {
                    setViewImage((ImageView) v, (Integer) data);
                } else if (data instanceof Bitmap) {
                    setViewImage((ImageView) v, (Bitmap) data);
                } else {
                    setViewImage((ImageView) v, text);
                }
            } else {
                throw new IllegalStateException(v.getClass().getName() +
                    " is not a " +
                    " view that can be bounds by this SimpleAdapter"
                );
            }
            }
        }
        }
    }

    /**
     * Called by bindView() to set the image for an ImageView but only if
     * there is no existing ViewBinder or if the existing ViewBinder cannot
     * handle binding to an ImageView.
     */
    private void setViewImage(ImageView v, Bitmap value) {
        // Used only for Bitmap values from bindView.
        v.setImageBitmap(value);
    }
}
