/*
 * Turns a FontInfo into an Android Typeface using two caches. getTypeface first looks up a reused
 * family-and-style key in styledCache. On a miss, loadTypeface resolves the base typeface by
 * family: from typefaceCache, from the FontInfo itself, or from the asset
 * "fonts/<family><extension>". applyStyle then derives the bold or italic variant, and that result
 * is stored under a fresh key. The AssetManager comes from the context of the View passed as the
 * drawable callback, and it stays null when the callback is not a View.
 */
package font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import animation.font.FontInfo;
import com.airbnb.lottie.model.MutablePair;

import app.util.Logger;

public class FontCache {
    private final AssetManager assetManager;
    /**
     * Reused only as a lookup probe in getTypeface, so a cache hit allocates no pair.
     */
    private final MutablePair<String> key = new MutablePair<>();
    private final Map<MutablePair<String>, Typeface> styledCache = new HashMap<>();
    private final Map<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Read only when a family is first loaded from assets, so changing it later does not affect
     * families already in typefaceCache.
     */
    private String fileExtension = ".ttf";

    public FontCache(final Drawable.Callback callback, final com.airbnb.lottie.FontAssetDelegate composition) {
        if (!(callback instanceof View)) {
            Logger.warning("LottieDrawable must be inside of a view for images to work.");
            this.assetManager = null;
            return;
        }
        this.assetManager = ((View) callback).getContext().getAssets();
    }

    public void setFileExtension(final String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setComposition(final com.airbnb.lottie.FontAssetDelegate composition) {
    }

    private Typeface loadTypeface(final FontInfo fontInfo) {
        final String fontFamily = fontInfo.getFamily();
        Typeface typeface = this.typefaceCache.get(fontFamily);
        if (typeface != null) {
            return typeface;
        }
        fontInfo.getStyle();
        fontInfo.getName();
        // A typeface carried by the FontInfo is returned without being put into typefaceCache.
        if (fontInfo.getTypeface() != null) {
            return fontInfo.getTypeface();
        }
        final String fontName = "fonts/" + fontFamily + this.fileExtension;
        typeface = Typeface.createFromAsset(this.assetManager, fontName);
        this.typefaceCache.put(fontFamily, typeface);
        return typeface;
    }

    /**
     * Style matching is case-sensitive: "Bold Italic" gives BOLD_ITALIC, "Bold" gives BOLD,
     * "Italic" gives ITALIC, and anything else gives NORMAL.
     */
    private Typeface applyStyle(Typeface typeface, final String style) {
        // Matching is by substring, so "Italic Bold" also yields BOLD_ITALIC and "SemiBold" yields
        // BOLD.
        final boolean isItalic = style.contains("Italic");
        final boolean isBold = style.contains("Bold");
        int typefaceStyle = Typeface.NORMAL;
        if (isItalic && isBold) {
            typefaceStyle = Typeface.BOLD_ITALIC;
        }
        else if (isItalic) {
            typefaceStyle = Typeface.ITALIC;
        }
        else if (isBold) {
            typefaceStyle = Typeface.BOLD;
        }
        // A base typeface that already has the wanted style is returned as is instead of deriving
        // a new one.
        if (typeface.getStyle() == typefaceStyle) {
            return typeface;
        }
        return Typeface.create(typeface, typefaceStyle);
    }

    public Typeface getTypeface(final FontInfo fontInfo) {
        this.key.set(fontInfo.getFamily(), fontInfo.getStyle());
        Typeface typeface = this.styledCache.get(this.key);
        if (typeface != null) {
            return typeface;
        }
        final Typeface typefaceLoaded = this.loadTypeface(fontInfo);
        typeface = this.applyStyle(typefaceLoaded, fontInfo.getStyle());
        // A new pair is stored because the shared key is overwritten by the next lookup, which
        // would change a stored key's contents while it sits in the HashMap.
        final MutablePair<String> storedKey = new MutablePair<>();
        storedKey.set(fontInfo.getFamily(), fontInfo.getStyle());
        this.styledCache.put(storedKey, typeface);
        return typeface;
    }
}
