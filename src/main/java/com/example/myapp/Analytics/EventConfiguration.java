/*
 * Jackson binds the JSON "events" object to a map of EventDefinition entries and stamps each
 * entry's key onto that definition as its id.
 */
package com.example.myapp.Analytics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventConfiguration {

    private final HashMap<String, EventDefinition> eventDefinitions = new HashMap<String, EventDefinition>();

    /**
     * Returns the live map, so changes made by a caller change this configuration.
     */
    public HashMap<String, EventDefinition> getEventDefinitions() {
        return eventDefinitions;
    }

    @JsonProperty("events")
    public void setEventDefinitions(final Map<String, EventDefinition> in) {
        // Clearing first makes a second call replace the map rather than merge into it. Null
        // entries are dropped. The map key overrides any event_id, so "a": {"event_id": "b"} ends
        // up with id "a".
        eventDefinitions.clear();
        for (final String key : in.keySet()) {
            final EventDefinition def = in.get(key);
            if (def != null) {
                def.setId(key);
                this.eventDefinitions.put(key, def);
            }
        }
    }
}
