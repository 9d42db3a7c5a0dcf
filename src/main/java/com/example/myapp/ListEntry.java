/*
 * Holds the data for one list entry: several strings, a raw List of items, an enabled flag and two
 * ints, all set once in the constructor and read back through getters, with no setters. A static
 * counter shared by every instance gives each new entry its own sequence number.
 */
package com.example.myapp;

import android.content.Context;

import java.util.List;

public class ListEntry {
    private String title;
    private String name;
    private String summary;
    private String iconUrl;
    /**
     * Raw List, so its elements come back as Object and callers must cast them.
     */
    private List items;
    private boolean enabled;
    private int count;
    private int index;
    
    // Number of entries created so far; each entry keeps its own sequence number
    static int instanceCount = 0;
    /**
     * Set only in the constructor, but package-private and not final, so other code in this
     * package can overwrite it.
     */
    int instanceId;
    
    public ListEntry(
            Context context,
            String name,
            String summary,
            String title,
            List items,
            boolean enabled,
            int index,
            int count,
            String iconUrl) {
        this.title = title;
        this.items = items;
        this.enabled = enabled;
        this.name = name;
        this.summary = summary;
        this.count = index;
        this.iconUrl = iconUrl;
        this.index = count;
        // Post-increment: the entry takes the counter's current value and then raises it, so the
        // first entry made gets 0 and the second gets 1.
        this.instanceId = instanceCount++;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Reads the same field as getCount, so the two always agree.
     */
    public int getSize() {
        return count;
    }

    /**
     * Returns the list object the constructor received, not a copy, so changes made through it
     * show in this entry and the other way round.
     */
    public List getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
