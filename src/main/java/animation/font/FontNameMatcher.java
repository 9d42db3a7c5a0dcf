/*
 * Matches a font name case-insensitively, carrying the size and ascent it was built with.
 */
package animation.font;

public class FontNameMatcher
{
    
    public final float ascent;
    public final float size;
    
    private final String fontName;

    
    public FontNameMatcher(String fontName, float size, float ascent)
    {
        this.fontName = fontName;
        this.ascent = ascent;
        this.size = size;
    }
    
    public boolean matchesName(String testFontName)
    {
        if (this.fontName.equalsIgnoreCase(testFontName))
        {
            return true;
        }
        // A stored name ending in a carriage return also matches without it, e.g. "Title\r"
        // matches "TITLE".
        if ((this.fontName.endsWith("\r")) && (this.fontName.substring(0, this.fontName.length() - 1).equalsIgnoreCase(testFontName)))
        {
            return true;
        }
        return false;
    }
    
}
