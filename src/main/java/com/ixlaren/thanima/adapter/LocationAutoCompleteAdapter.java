/*
 * Feeds an autocomplete dropdown with locations looked up on a server as the user types. The
 * filter's performFiltering runs on the Filter worker thread and calls getLocationListFromServer,
 * which posts the typed text as JSON and blocks until the reply arrives. publishResults then swaps
 * resultList on the main thread and notifies the view. Each dropdown row shows the location's name
 * as the title and its state and country as the subtitle.
 */
package com.ixlaren.thanima.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.ixlaren.thanima.R;
import com.ixlaren.thanima.model.Location;
import com.ixlaren.thanima.serverUtils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final int MAX_RESULTS = 10;
    RequestQueue requestQueue;
    private Context mContext;
    /**
     * Starts empty, so getCount is 0 before any query. publishResults replaces the whole list
     * rather than appending to it.
     */
    private List<Location> resultList = new ArrayList<Location>();

    public LocationAutoCompleteAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Location getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs only hold within one result set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is passed in.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.location_dropdown_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).getName());
        ((TextView) convertView.findViewById(R.id.subTitle)).setText(getItem(position).getState() + " " + getItem(position).getCountry());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call. Its performFiltering runs off the main thread,
        // which lets the server call block on its future while Volley delivers the response.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, which sends publishResults
                // down the invalidate branch.
                if (constraint != null) {

                    try {
                        List<Location> locationList = getLocationListFromServer(mContext, constraint.toString());
                        filterResults.values = locationList;
                        filterResults.count = locationList == null ? 0 : locationList.size();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When nothing is returned, resultList keeps its previous entries and the adapter
                // only signals that the data set was invalidated.
                if (results != null && results.count > 0) {
                    resultList = (List<Location>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }
        };
        return filter;
    }

    /**
     * Posts a body with "name" set to the query and a fixed "appType". The reply is read into
     * Location objects that carry only id and name.
     */
    private List<Location> getLocationListFromServer(Context context, String query) throws JSONException {

        JSONObject requestBody = new JSONObject();
        requestBody.put("name", query);
        requestBody.put("appType", "Thanima");

        // The request queue is built on the first call and kept in the field for later ones, so
        // its dispatcher threads are started once per adapter.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        // The future is both the success and the error listener. get() therefore either returns
        // the reply or throws ExecutionException wrapping the VolleyError.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.getServerUrl() + "Hotels/GetDistForPost", requestBody, future, future);

        requestQueue.add(jsonObjReq);

        try {
            // Volley's DefaultRetryPolicy gives each attempt a 20000 ms timeout and allows up to 3
            // retries with the default backoff multiplier.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The caller waits at most 30 s in total. For example, a first attempt that times out
            // at 20 s leaves about 10 s for a retry before TimeoutException is thrown.
            JSONObject response = future.get(30, TimeUnit.SECONDS);

            List<Location> locationList = new ArrayList<>();

            // If "success" is false, the result is an empty list. A missing "success" or "oList"
            // key throws JSONException, which reaches performFiltering.
            if (response.getBoolean("success")) {

                JSONArray details = (JSONArray) response.get("oList");

                for (int indexRow = 0; indexRow < details.length(); indexRow++) {
                    JSONObject locationJson = details.getJSONObject(indexRow);

                    Location location = new Location();

                    // Each row has its own try block, so a row missing id or name is logged and
                    // skipped while the other rows are kept.
                    try {
                        location.setId(locationJson.getInt("id"));
                        location.setName(locationJson.getString("name"));
                        locationList.add(location);
                    } catch (Exception ex) {
                        Log.e("Retrieve interrupted.", "" + ex);
                    }
                }
            }
            return locationList;
        } catch (InterruptedException e) {
            Log.e("Retrieve interrupted.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            Log.e("Retrieve failed.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            Log.e("Retrieve timed out.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        }
        return null;
    }
}
