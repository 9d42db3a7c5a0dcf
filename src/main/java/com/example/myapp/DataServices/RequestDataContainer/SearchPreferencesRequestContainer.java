/*
 * Bundles a limit, an offset, a button-press flag and a SearchSettings object into one
 * serializable request value with plain getters and setters.
 */
package com.example.myapp.DataServices.RequestDataContainer;

import java.io.Serializable;
import java.util.Objects;

import app.search.SearchSettings;

public class SearchPreferencesRequestContainer implements Serializable
{
    private int limit;
    private int offset;
    private boolean byButtonPress;
    private SearchSettings searchConfig;

    /**
     * searchConfig is compared through SearchSettings.equals, so whether two containers match on
     * it depends on that class; the three primitives are compared with ==.
     */
    @Override public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        SearchPreferencesRequestContainer that = (SearchPreferencesRequestContainer) o;
        return limit == that.limit &&
                offset == that.offset &&
                byButtonPress == that.byButtonPress &&
                Objects.equals(searchConfig, that.searchConfig);
    }

    public boolean getByButtonPress()
    {
        return byButtonPress;
    }
    public int getLimit()
    {
        return limit;
    }
    public int getOffset()
    {
        return offset;
    }
    public SearchSettings getSearchConfig()
    {
        return this.searchConfig;
    }
    /**
     * Uses the same four fields as equals, so equal containers hash alike as long as
     * SearchSettings keeps its own equals and hashCode consistent.
     */
    @Override public int hashCode()
    {
        return Objects.hash(limit, offset, byButtonPress, searchConfig);
    }
    public void setByButtonPress(boolean byButtonPress)
    {
        this.byButtonPress = byButtonPress;
    }
    public void setLimit(int limit)
    {
        this.limit = limit;
    }
    public void setOffset(int offset)
    {
        this.offset = offset;
    }
    public void setSearchConfig(SearchSettings searchConfig)
    {
        this.searchConfig = searchConfig;
    }
}
