/*
 * Wraps creation of an Android Font.Builder for a given font file in one static helper.
 */
package com.example.myapp.DataServices.DataModel;

import android.graphics.fonts.Font;

import java.io.File;

public abstract class FontBuilders {
    public static Font.Builder createFontBuilder(File fontFile) {
        return new Font.Builder(fontFile);
    }
}
