/*
 * Case-insensitive key for the logger sink map.
 */
package com.obnebex.common.analytics;

public class LogTag {

    private int hash;
    private String name;

    public LogTag(String name) {
        this.name = name;
        // The hash of the lowercased name serves as hashCode and as the only runtime test in
        // equals. A null name throws NullPointerException here.
        this.hash = name.toLowerCase().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LogTag other = (LogTag) obj;
        if (hash != other.hash)
            return false;
        // Runs only with assertions enabled and checks that the names match ignoring case.
        assert name != null && other.name != null && name.equalsIgnoreCase(other.name);
        return true;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
