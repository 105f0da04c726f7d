/*
 * Builds a fixed list of label and integer value pairs from two string-array resources and tracks
 * the selected index, starting from the index stored in default shared preferences under the
 * resolved key. selectValue finds an entry by value, while the getters read the entry at the
 * current index.
 */
package com.obnebex.v360.browse;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public final class ChoicePreference {
    private String key;
    private List<ChoiceEntry> entries;
    private int selectedIndex;
    
    public ChoicePreference(Context context, int keyResource, int valuesResource, int labelsResource) {
        super();
        String[] values = context.getResources().getStringArray(valuesResource);
        String[] labels = context.getResources().getStringArray(labelsResource);
        // Entries are paired by position, so arrays of different length are rejected before any
        // entry is built.
        if(values.length != labels.length) {
            throw new IllegalArgumentException("values do not match entries");
        } else {
            this.key = context.getString(keyResource);
            this.entries = new ArrayList<ChoiceEntry>();
            int index = 0;
            while(index < values.length) {
                ChoiceEntry entry = new ChoiceEntry(this, (byte) 0);
                // Each value string must parse as an integer, or Integer.valueOf throws
                // NumberFormatException.
                entry.value = Integer.valueOf(values[index]);
                entry.label = labels[index];
                this.entries.add(entry);
                index++;
            }
            // The stored index is not range-checked; with empty arrays getSelectedLabel and
            // getSelectedValue throw IndexOutOfBoundsException.
            this.selectedIndex = PreferenceManager.getDefaultSharedPreferences(context).getInt(this.key, 0);
        }
    }
    
    /**
     * Linear scan for the first matching value, for example values {0, 5, 10} and selectValue(5)
     * select and return 1; no match returns -1 and keeps the current selection.
     */
    public final int selectValue(int value) {
        int index = 0;
        while(index < this.entries.size()) {
            if(this.entries.get(index).value == value) {
                this.selectedIndex = index;
                return index;
            }
            index++;
        }
        return -1;
    }
    
    public final int getCount() {
        return this.entries.size();
    }
    
    public final String getSelectedLabel() {
        return this.entries.get(this.selectedIndex).label;
    }
    
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public final int getSelectedValue() {
        return this.entries.get(this.selectedIndex).value;
    }
    
    public final String getKey() {
        return this.key;
    }
    
    public final CharSequence getLabel(int index) {
        return this.entries.get(index).label;
    }
    
    /**
     * No range check here, so an index outside the list fails later in the getters.
     */
    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
}
