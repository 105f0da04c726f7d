/*
 * Holds one label and integer value pair built by ChoicePreference from its resource arrays.
 */
package com.obnebex.v360.browse;

final class ChoiceEntry {
    String label;
    int value;
    
    private ChoiceEntry(ChoicePreference choicePreference) {
        super();
    }
    
    ChoiceEntry(ChoicePreference choicePreference, byte marker) {
        this(choicePreference);
    }
}
