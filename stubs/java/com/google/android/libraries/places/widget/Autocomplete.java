// Stand-in for the legacy Places SDK's Autocomplete widget API (not in the served Places 6.x). The
// intent it builds opens the stand-in AutocompleteActivity, which looks places up with the
// platform Geocoder instead of Google's Places server; the picked place comes back in the result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    /** Result code of an autocomplete activity that failed (RESULT_FIRST_USER + 1). */
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_PLACE = "places/selected_place";
    static final String EXTRA_MODE = "places/mode";
    static final String EXTRA_FIELDS = "places/fields";
    static final String EXTRA_TYPES = "places/types_filter";
    static final String EXTRA_INITIAL_QUERY = "places/initial_query";

    private Autocomplete() {
    }

    /** The place picked in the autocomplete activity, or null when the result holds none. */
    public static Place getPlaceFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        intent.setExtrasClassLoader(Place.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private List<String> typesFilter = new ArrayList<>();
        private String initialQuery;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields != null ? new ArrayList<>(fields) : new ArrayList<>();
        }

        public IntentBuilder setTypesFilter(List<String> typesFilter) {
            this.typesFilter = typesFilter != null ? new ArrayList<>(typesFilter) : new ArrayList<>();
            return this;
        }

        public IntentBuilder setInitialQuery(String initialQuery) {
            this.initialQuery = initialQuery;
            return this;
        }

        public Intent build(Context context) {
            if (!Places.isInitialized()) {
                throw new IllegalStateException("Places must be initialized.");
            }
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode != null ? mode.name() : AutocompleteActivityMode.FULLSCREEN.name());
            intent.putStringArrayListExtra(EXTRA_FIELDS, fieldNames);
            intent.putStringArrayListExtra(EXTRA_TYPES, new ArrayList<>(typesFilter));
            if (initialQuery != null) {
                intent.putExtra(EXTRA_INITIAL_QUERY, initialQuery);
            }
            return intent;
        }
    }
}
