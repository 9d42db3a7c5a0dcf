// Stand-in for the legacy Places SDK's AutocompleteActivityMode (not in the served Places 6.x).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN,
    OVERLAY
}
