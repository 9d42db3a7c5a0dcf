// Stand-in for the Places SDK's autocomplete screen (the served Places 6.x has no such widget and its
// search service is Google's server). A plain search screen: the typed text is looked up with the
// platform Geocoder, the matches are listed, and the one tapped is returned as a Place
// (RESULT_OK); Back returns RESULT_CANCELED, a failed lookup leaves the list empty. With the
// "(cities)" type filter a match is named by its city.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads only the type filter and initial query from the launching intent, so the mode and
 * requested fields are ignored. Unlike the Places SDK screen, which finishes with RESULT_ERROR and
 * a status when a search fails, a lookup that fails here only shows an empty list and the screen
 * stays open.
 */
public class AutocompleteActivity extends Activity {

    private static final int MAX_RESULTS = 5;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Place> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean citiesOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> types = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_TYPES);
        citiesOnly = types != null && types.contains("(cities)");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setHint(android.R.string.search_go);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        root.addView(query, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        query.setOnEditorActionListener((view, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                search(view.getText().toString());
                return true;
            }
            return false;
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position < places.size()) {
                Intent result = new Intent();
                result.putExtra(Autocomplete.EXTRA_PLACE, places.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });

        String initialQuery = getIntent().getStringExtra(Autocomplete.EXTRA_INITIAL_QUERY);
        if (initialQuery != null && !initialQuery.isEmpty()) {
            query.setText(initialQuery);
            search(initialQuery);
        }
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    private void search(String text) {
        final String query = text != null ? text.trim() : "";
        if (query.isEmpty() || !Geocoder.isPresent()) {
            show(new ArrayList<>());
            return;
        }
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        executor.execute(() -> {
            List<Place> found = new ArrayList<>();
            try {
                @SuppressWarnings("deprecation")
                List<Address> addresses = geocoder.getFromLocationName(query, MAX_RESULTS);
                if (addresses != null) {
                    for (Address address : addresses) {
                        Place place = toPlace(address);
                        if (place != null) {
                            found.add(place);
                        }
                    }
                }
            } catch (Exception e) {
                // no service or no network: nothing found
            }
            mainHandler.post(() -> show(found));
        });
    }

    private Place toPlace(Address address) {
        if (!address.hasLatitude() || !address.hasLongitude()) {
            return null;
        }
        String name = citiesOnly && address.getLocality() != null ? address.getLocality() : address.getFeatureName();
        if (citiesOnly && address.getLocality() == null) {
            return null;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (line.length() > 0) {
                line.append(", ");
            }
            line.append(address.getAddressLine(i));
        }
        String formatted = line.length() > 0 ? line.toString() : name;
        // The id is the latitude and longitude joined by a comma, not a Places place ID, so it
        // cannot be used to fetch place details from the Places API.
        return Place.builder()
                .setId(address.getLatitude() + "," + address.getLongitude())
                .setName(name != null ? name : formatted)
                .setAddress(formatted)
                .setLatLng(new LatLng(address.getLatitude(), address.getLongitude()))
                .build();
    }

    private void show(List<Place> found) {
        if (isFinishing()) {
            return;
        }
        places.clear();
        places.addAll(found);
        adapter.clear();
        for (Place place : found) {
            adapter.add(place.getAddress() != null ? place.getAddress() : place.getName());
        }
        adapter.notifyDataSetChanged();
    }
}
