/*
 * Handles touches on the map. A confirmed single tap identifies the feature under the finger: it
 * queries IdentifyFeatureParser.fetchText with the stored layer URL and extent, then shows a short
 * callout with the layer name and class label. Tapping that callout swaps it for a paged "more
 * info" view. That view is built from HTML pages, and its next and previous buttons share the
 * `page` field. Images in the HTML are fetched by LoadImage into placeholder drawables. Rotation
 * is suppressed, and double tap and pinch both reset the map to north and reattach MainActivity's
 * scale bar.
 */
package edu.gallavan.ceris.soil_explorer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.MapView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import static android.content.ContentValues.TAG;

/**
 * <p/>
 * Custom class extends DefaultMapViewOnTouchListener. Identify a single feature with a custom callout
 */

public class IdentifyFeatureLayerTouchListener extends DefaultMapViewOnTouchListener {

    /**
     * Index into the current pageDataArray of the open more-info view. It is shared by the next
     * and previous listeners and reset to 0 each time a new view is built.
     */
    private int page =2;

    MapView mapViewMain;
    /**
     * Four values, read in order as xMin, yMin, xMax and yMax, and sent as the mapExtent of the
     * identify request; `layer` is the service base URL the request is appended to.
     */
    double[] extent;
    String layer;
    /**
     * When false, a tap only dismisses an open callout and never queries the layer.
     */
    boolean enableTouch;
    Context contextMain;
    /**
     * The inflated more_info layout. It is replaced each time the short callout is clicked, and
     * the next listener looks its views up here.
     */
    private ViewGroup calloutContentView;

    /**
     * Sets no extent or layer URL, both of which the identify branch of onSingleTapConfirmed
     * reads.
     */
    public IdentifyFeatureLayerTouchListener(Context context, MapView mapView, boolean enabletouch) {
        super(context, mapView);
        contextMain = context;
        mapViewMain = mapView;
        enableTouch = enabletouch;
    }

    /**
     * Stores the extent and layer URL used for every identify query made by this listener.
     */
    public IdentifyFeatureLayerTouchListener(Context context, MapView mapView, double[] mapExtent, String featureLayerUrl, boolean enabletouch) {
        super(context, mapView);
        extent = mapExtent;
        layer = featureLayerUrl;
        contextMain = context;
        mapViewMain = mapView;
        enableTouch = enabletouch;
    }

    /**
     * A tap while a callout is showing only closes it, so taps alternate between opening and
     * closing. The identify request runs synchronously on this thread. Any exception, including
     * network or parsing failures, is printed and swallowed.
     */
    @Override
    // a single tap that is not followed by a second tap
    public boolean onSingleTapConfirmed(MotionEvent evt) {
        // get the point that was clicked and convert it to a point in map coordinates
        final Point screenPoint = new Point((int) evt.getX(), (int) evt.getY());
        final com.esri.arcgisruntime.geometry.Point mapPoint = mMapView.screenToLocation(screenPoint);
        try {
            Callout mCallout = mMapView.getCallout();
            if (!enableTouch) {
                if (mCallout.isShowing()) {
                    mCallout.dismiss();
                }
            } else {
                //If a callout is showing, we always want to dismiss it first.
                if (mCallout.isShowing()) {
                    mCallout.dismiss();

                } else {
                    // Layout of textInfo: [0] class label, [1] layer name, [2] cleaned more-info
                    // text, [3] an empty extra. An empty identify result gives "No Data Found" and
                    // "Click Within Map" with [2] empty.
                    String[] textInfo = IdentifyFeatureParser.fetchText(layer, extent[0], extent[1], extent[2], extent[3], mapPoint.getX(), mapPoint.getY());
                    final TextView calloutContent = new TextView(contextMain);
                    Button infoButton = new Button(contextMain);
                    infoButton.setText("More Info");
                    calloutContent.setTextColor(Color.BLACK);
                    // Only when more-info text exists is the info icon added, hinting that the
                    // callout can be tapped. Without it, label and name are shown only if both are
                    // non-empty; otherwise the text stays empty and is handled after the listener
                    // is set.
                    if (!textInfo[2].equals("")) {
                        calloutContent.setText(CustomTextOperations.makeBold(textInfo[1], (":\n" + textInfo[0])));
                        calloutContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                                R.drawable.ic_info);
                    } else if(!textInfo[0].equals("") && (!textInfo[1].equals(""))){
                        calloutContent.setText(CustomTextOperations.makeBold(textInfo[1], ":\n" + textInfo[0] + "\n\n"));

                    }
                    // Obtained here so the click listener below can inflate more_info.
                    final LayoutInflater layoutInflaterMoreInfo = (LayoutInflater) contextMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Scrolling keeps long labels readable inside the small callout, and clickable
                    // lets the tap reach the listener.
                    calloutContent.setMovementMethod(new ScrollingMovementMethod());
                    calloutContent.setClickable(true);
                    /*
                    * display more info when calloutContent is clicked
                    * */
                    calloutContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The short callout is closed before the same Callout is reused to
                            // show the paged view.
                            mCallout.dismiss();
                            String moreInfoText = "";

                            // Joins the more-info parts from index 2 on, skipping empty ones.
                            for (int i = 2; i < textInfo.length; i++) {
                                if (!textInfo[i].equals("")) {
                                    moreInfoText += textInfo[i];
                                }
                            }

                            moreInfoText = moreInfoText.trim();
                            // Strips the leftover JSON wrapping from the text. It drops the
                            // ClassText1 to ClassText10 keys (the regex 10|[1-9] matches both one-
                            // and two-digit numbers), "Null" values, quotes, braces, brackets and
                            // backslashes. It also turns <d> tags into underlined <u> tags. For
                            // example, `","ClassText2":"` is removed entirely.
                            moreInfoText = moreInfoText.replace("</html>\\n", "</html>").replaceAll("\",\"ClassText(10|[1-9])\":\"Null", "").replaceAll("\",\"ClassText(10|[1-9])\":\"Null", "").replaceAll("\",\"ClassText(10|[1-9])\":\"", "").replaceAll("\"ClassText(10|[1-9])\":\"", "").replace("<d>", "<u style=text-decoration:underline;\">").replace("</d>", "</u>").replaceAll("Null", "").replaceAll("[\"}]", "").replaceAll("]", "").replaceAll("\\\\", "").trim();
                            if (!moreInfoText.equals("")) {

                                // Each page ends with a literal </html>. For example,
                                // "A</html>B</html>" splits into ["A","B"], because split drops
                                // the trailing empty string.
                                final String[] pageDataArray = moreInfoText.split("<\\/html>");

                                if (pageDataArray != null && pageDataArray.length > 0){

                                    calloutContentView = (ViewGroup) layoutInflaterMoreInfo.inflate(
                                            R.layout.more_info, null);

                                    // Every newly built view starts at the first page, whatever
                                    // page a previous view was left on.
                                    page = 0;

                                    TextView infoText = calloutContentView
                                            .findViewById(R.id.infoText);
                                    // Turns escaped quotes back into quotes, drops literal "\n"
                                    // sequences, then removes any remaining backslashes before
                                    // parsing the HTML.
                                    String htmlCode = pageDataArray[page].replace("\\\"", "\"").replace("\\n", "").replace("\\","");

                                    // For each <img>, the getter returns at once a level-0
                                    // placeholder sized to the download icon. LoadImage then
                                    // fetches the real image in the background and switches the
                                    // drawable to level 1.
                                    infoText.setText(Html.fromHtml(htmlCode, new Html.ImageGetter() {
                                        @Override
                                        public Drawable getDrawable(String s) {
                                            LevelListDrawable levelListDrawable = new LevelListDrawable();
                                            Drawable empty = contextMain.getResources().getDrawable(R.drawable.ic_file_download_black_24dp);
                                            levelListDrawable.addLevel(0, 0, empty);
                                            levelListDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                                            new LoadImage().execute(s, infoText, levelListDrawable);

                                            return levelListDrawable;
                                        }
                                    }, null));
                                    infoText.setTextColor(Color.BLACK);

                                    // Makes links in the parsed HTML respond to taps.
                                    infoText.setMovementMethod(LinkMovementMethod.getInstance());


                                    TextView title = calloutContentView
                                            .findViewById(R.id.title);
                                    // The page title is always the layer name, on every page.
                                    title.setText(textInfo[1]);
                                    title.setTextSize(20);
                                    title.setTextColor(Color.BLACK);
                                    title.setTypeface(null, Typeface.BOLD);
                                    Button button = calloutContentView
                                            .findViewById(R.id.dismissMoreInfo);

                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closes the whole paged view, not only the current
                                            // page.
                                            mCallout.dismiss();
                                        }
                                    });

                                        infoText.setEnabled(true);
                                    /*
                                    Display next button when there is more than one page
                                     */


                                    final Button next = calloutContentView.findViewById(R.id.next);
                                    final Button pre = calloutContentView.findViewById(R.id.privious);
                                    // The next button is shown only when there is more than one
                                    // page. The previous button keeps whatever visibility the
                                    // layout gives it.
                                    if (pageDataArray.length > 1) {
                                        next.setVisibility(View.VISIBLE);
                                    } else {
                                        next.setVisibility(View.INVISIBLE);
                                    }
                                    next.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Steps forward one page. The check below hides next
                                            // on the last page. Example with 3 pages: 0 to 1 keeps
                                            // next visible (1 >= 1 and 1 < 2); 1 to 2 hides it (2
                                            // < 2 is false).
                                            page = page < pageDataArray.length ? (page + 1) : pageDataArray.length - 1;

                                            if (page >= 1 && page < pageDataArray.length - 1){
                                                next.setVisibility(View.VISIBLE);
                                            }else{
                                                next.setVisibility(View.INVISIBLE);
                                            }

                                            // Views are looked up again from calloutContentView,
                                            // the layout currently on screen.
                                            final TextView infoText = calloutContentView.findViewById(R.id.infoText);
                                            final TextView title = calloutContentView.findViewById(R.id.title);
                                            title.setText(textInfo[1]);
                                            title.setTextSize(20);
                                            title.setTextColor(Color.BLACK);
                                            String htmlCode = pageDataArray[page].replace("\\\"", "\"").replace("\\n", "").replace("\\","");
                                            infoText.setText(Html.fromHtml(htmlCode, new Html.ImageGetter() {
                                                @Override
                                                public Drawable getDrawable(String s) {
                                                    LevelListDrawable levelListDrawable = new LevelListDrawable();
                                                    Drawable empty = contextMain.getResources().getDrawable(R.drawable.ic_file_download_black_24dp);
                                                    levelListDrawable.addLevel(0, 0, empty);
                                                    levelListDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                                                    new LoadImage().execute(s, infoText, levelListDrawable);

                                                    return levelListDrawable;
                                                }
                                            }, null));
                                            infoText.setTextColor(Color.BLACK);

                                            title.setTypeface(null, Typeface.BOLD);
                                            infoText.setMovementMethod(LinkMovementMethod.getInstance());

                                            // The previous button's listener is attached only
                                            // here, so stepping back becomes possible only after
                                            // next has been pressed. It is re-registered on every
                                            // forward step.
                                            if (page < pageDataArray.length && page > 0) {
                                                pre.setVisibility(View.VISIBLE);
                                                pre.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Steps back one page, clamped at 0.
                                                        page = page > 0 ? page - 1 : 0;

                                                        title.setText(textInfo[1]);
                                                        title.setTextSize(20);
                                                        title.setTextColor(Color.BLACK);
                                                        String htmlCode = pageDataArray[page].replace("\\\"", "\"").replace("\\n", "").replace("\\","");
                                                        infoText.setText(Html.fromHtml(htmlCode, new Html.ImageGetter() {
                                                            @Override
                                                            public Drawable getDrawable(String s) {

                                                                LevelListDrawable levelListDrawable = new LevelListDrawable();
                                                                Drawable empty = contextMain.getResources().getDrawable(R.drawable.ic_file_download_black_24dp);
                                                                levelListDrawable.addLevel(0, 0, empty);
                                                                levelListDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                                                                new LoadImage().execute(s, infoText, levelListDrawable);

                                                                return levelListDrawable;
                                                            }
                                                        }, null));
                                                        infoText.setMovementMethod(LinkMovementMethod.getInstance());
                                                        infoText.setTextColor(Color.BLACK);
                                                        title.setTypeface(null, Typeface.BOLD);

                                                        // After stepping back, next is always shown and
                                                        // previous is hidden only on the first page. Example
                                                        // with 3 pages at page 2: one press goes to 1 and
                                                        // shows both buttons; a second goes to 0 and hides
                                                        // previous.
                                                        if (page <= 0) {
                                                            pre.setVisibility(View.INVISIBLE);
                                                            next.setVisibility(View.VISIBLE);
                                                        } else {
                                                            pre.setVisibility(View.VISIBLE);
                                                            next.setVisibility(View.VISIBLE);
                                                        }

                                                    }

                                                });
                                            }
                                            infoText.scrollBy(0, 0);

                                        }
                                    });

                                    // The more-info layout is shown as the callout's content,
                                    // anchored at the point that was tapped.
                                    mCallout.refresh();

                                    // show custom content and location on callout
                                    mCallout.show(calloutContentView, mapPoint);
                                }
                            }
                        }
                    });

                    // If neither text branch above set anything, MainActivity.currentLayer is
                    // shown instead, so a tap still opens a callout.
                    if (!(calloutContent.getText().toString().equals(""))) {
                        mCallout.setLocation(mapPoint);
                        mCallout.setContent(calloutContent);
                        mCallout.show();
                    } else {
                        calloutContent.setText(MainActivity.currentLayer);
                        mCallout.setLocation(mapPoint);
                        mCallout.setContent(calloutContent);
                        mCallout.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true on every path, so the tap is consumed even when the query fails.
        return true;
    }

    @Override
    public boolean onRotate(MotionEvent evt, double rotationAngle) {
        // pass a zero angle so the map is never rotated
        return super.onRotate(evt, 0);
    }

    /**
     * Resets rotation to north and reattaches the scale bar before the default double-tap
     * handling. contextMain must be a MainActivity or the cast throws.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mMapView.setViewpointRotationAsync(0);
        ((MainActivity) contextMain).scaleBar = ((Activity) contextMain).findViewById(R.id.scaleBar);
        ((MainActivity) contextMain).scaleBar.setVisibility(View.VISIBLE);
        ((MainActivity) contextMain).scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
        ((MainActivity) contextMain).scaleBar.addTarget(mMapView);
        ((MainActivity) contextMain).scaleBar.invalidate();
        return super.onDoubleTap(e);
    }

    /**
     * Like onDoubleTap, resets rotation to north and reattaches the scale bar before the default
     * pinch handling, and casts contextMain to MainActivity.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mMapView.setViewpointRotationAsync(0);
        ((MainActivity) contextMain).scaleBar = ((Activity) contextMain).findViewById(R.id.scaleBar);
        ((MainActivity) contextMain).scaleBar.setVisibility(View.VISIBLE);
        ((MainActivity) contextMain).scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
        ((MainActivity) contextMain).scaleBar.addTarget(mMapView);
        ((MainActivity) contextMain).scaleBar.invalidate();
        return super.onScale(detector);
    }

    /*
    * Downloads an image referenced in the HTML and swaps it into the placeholder drawable
    * */
    class LoadImage extends AsyncTask<Object, TextView, Bitmap> {

        /**
         * Both mDrawable and tv are taken from the execute arguments in doInBackground and read
         * again in onPostExecute.
         */
        private LevelListDrawable mDrawable;
        TextView tv;

        @Override
        protected Bitmap doInBackground(Object... args) {
            // The argument order is fixed by the callers: URL string, target TextView, placeholder
            // LevelListDrawable.
            String urlString = (String) args[0];
            tv = (TextView) args[1];
            Bitmap bitmap = null;
            try {
                mDrawable = (LevelListDrawable) args[2];
                Log.d(TAG, "doInBackground " + urlString);
                // Blocking network read, run on the AsyncTask worker thread. decodeStream returns
                // null for data it cannot decode.
                InputStream inputStream = new URL(urlString).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null on any I/O failure, and then onPostExecute leaves the placeholder in place.
            return bitmap;
        }

        /**
         * Runs on the UI thread. The downloaded bitmap becomes level 1 of the placeholder, and its
         * bounds are enlarged to the bitmap's size. The TextView's own text is set again so it
         * lays out with the new image size.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d(TAG, "onPostExecute drawable " + mDrawable);
            Log.d(TAG, "onPostExecute bitmap " + bitmap);
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(contextMain.getResources(), bitmap);
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);

                CharSequence t = tv.getText();
                tv.setText(t);
                tv.setGravity(Gravity.CENTER);
            }
        }
    }

}
