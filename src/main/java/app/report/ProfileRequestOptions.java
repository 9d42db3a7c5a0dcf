package app.report;

import java.util.Objects;

/**
 * What a profile request asks for: the profile's slug, and whether loading it counts as a visit
 * on the server. Equal options (same slug and visit flag) count as the same pending request in
 * DataService, so one profile is loaded once at a time.
 */
public class ProfileRequestOptions {

    private String slug;
    private boolean triggerVisitEvent;

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTriggerVisitEvent(boolean triggerVisitEvent) {
        this.triggerVisitEvent = triggerVisitEvent;
    }

    /** The slug that selects the profile. */
    public String getFilter() {
        return slug;
    }

    /** True when the request is to create a visit on the viewed profile. */
    public boolean isForced() {
        return triggerVisitEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfileRequestOptions that = (ProfileRequestOptions) o;
        return triggerVisitEvent == that.triggerVisitEvent && Objects.equals(slug, that.slug);
    }

    @Override
    public int hashCode() {
        return Objects.hash(slug, triggerVisitEvent);
    }
}
