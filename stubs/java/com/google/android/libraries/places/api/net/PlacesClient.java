// Stand-in for the Places SDK's PlacesClient (see Places): the app only keeps a reference to it.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
