package com.example.myapp.constants;

/**
 * UNSPECIFIED is declared first, so it holds ordinal 0.
 */
public enum Identifiers$FlirtRadarMode {
        UNSPECIFIED,
        /** FlirtRadar in circular view */
        RADAR,
        /** FlirtRadar in list view */
        LIST;
    }
