package com.example.myapp.constants;

public enum Identifiers$ImageWidthIdentifier {
        /**
         * Declared widest first by name, so ordinal order follows width.
         */
        EXTRA_FULL_DISPLAY_WIDTH, FULL_DISPLAY_WIDTH, HALF_DISPLAY_WIDTH, QUARTER_DISPLAY_WIDTH, EIGHTH_DISPLAY_WIDTH
    }
