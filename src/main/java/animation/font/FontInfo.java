/*
 * Holds a font's family, name and style, fixed at construction, plus a typeface that can be
 * attached afterwards through setTypeface.
 */
package animation.font;

import android.graphics.Typeface;

public class FontInfo
{
    
    private final String family;
    private final String name;
    private final String style;
    private final float ascent;
    /**
     * Stays null until setTypeface is called, so getTypeface returns null before then.
     */
    private Typeface typeface;

    
    public FontInfo(String family, String name, String style, float ascent)
    {
        this.family = family;
        this.name = name;
        this.style = style;
        this.ascent = ascent;
    }
    
    public String getFamily()
    {
        return this.family;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public String getStyle()
    {
        return this.style;
    }
    
    public Typeface getTypeface()
    {
        return typeface;
    }
    
    public void setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
    }
    
}
