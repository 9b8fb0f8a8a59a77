/*
 * Serves as a manual runner more than a test: it starts the app, feeds it fixes from system
 * properties, and prints the rows of the dashboard and of one line's station list to standard
 * output. It asserts nothing. The two print overloads turn each adapter item into text through
 * text(), which TrackingTest also uses to read the rows shown on screen.
 */
package com.bradetia.my.stationalert;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetia.my.stationalert.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher under Robolectric, gives it the fixes of -Dfixes
 * ("lat,lng;lat,lng", KL Sentral by default), and prints the dashboard and one line's stations
 * (-Dline, a route id, Kelana Jaya by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();
        // Each entry must be "lat,lng"; an entry without a comma throws
        // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
        for (String fix : System.getProperty("fixes", "3.1343,101.6866").split(";")) {
            String[] latLng = fix.split(",");
            host.fix(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
        }
        System.out.println("== Dashboard");
        print((RecyclerView) main.findViewById(R.id.my_recycler_view));
        // Integer.getInteger falls back to 4 when the property is absent or not a number.
        int line = Integer.getInteger("line", 4);
        host.choose(main, line);
        System.out.println("== " + main.getString(StationApplication.getInstance().getLineName(line)));
        print((ListView) main.findViewById(android.R.id.list));
    }

    private static void print(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so every item is printed, not
            // only those laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println(text(holder.itemView));
        }
    }

    private static void print(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position, so rows off
            // screen are printed too.
            System.out.println(text(list.getAdapter().getView(i, null, list)));
        }
    }

    /** The visible texts of a row, in order. */
    static String text(View view) {
        // Hidden or gone views, including all their children, add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text ends with a space as a separator; for example, two text views give "KJ13
            // Masjid Jamek ".
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup gives an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
