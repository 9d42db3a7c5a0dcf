/*
 * Holds a text style parsed from JSON (color, font URL with weight and italic, size, letter
 * spacing, rotation, shadow and translation) and applies it to a TextView, with a way to put the
 * view back as it was. A caller snapshots the view with storeDefaults, then calls apply, and later
 * calls restoreDefaults on an instance that holds the snapshot. apply sets color, shadow,
 * rotation, spacing and font at once. It defers translation, sizing and making the view visible to
 * a posted runnable, which runs once the parent has a size. The static appliedTo map records which
 * instance styled each view last, and deferred work and font downloads proceed only while their
 * instance is still the one recorded.
 */
package com.example.myapp.DataServices.DataModel;

import app.util.AppUtils;
import app.util.Logger;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.MyApplication;
import com.example.myapp.Shared.AutoResizeTextView;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;
import java.util.WeakHashMap;

import net.dorredex.lib.DeviceInfo;

public class DynamicText implements Serializable {

    /**
     * Style values as set from JSON; a null color or font URL means apply leaves that part of the
     * view unchanged.
     */
    private String colorHexCode, fontUrl, shadowColorHexCode;
    /**
     * squaredParentSize is not parsed: calculate caches the parent's width or height here in
     * pixels, and translations scale by it.
     */
    private float letterSpacing, rotation = 0f, squaredParentSize;
    /**
     * Sentinels mark unset values: weight 400 means no weight override, a shadow radius of -1 or
     * offsets of 0 keep the view's current shadow, and Integer.MAX_VALUE keeps the current
     * translation.
     */
    private int textSizeSp, fontWeight = 400, shadowRadiusDp = -1, shadowDxDp = 0, shadowDyDp = 0, translateX = Integer.MAX_VALUE, translateY = Integer.MAX_VALUE;
    private boolean isFontItalic;

    /**
     * Snapshot taken by storeDefaults, in pixels where sizes apply, and written back by
     * restoreDefaults.
     */
    private float defaultTextSize, defaultLetterSpacing, defaultRotation, defaultShadowRadius, defaultShadowDx, defaultShadowDy, defaultTranslationX, defaultTranslationY;
    /**
     * Auto-size snapshot, filled only when the view is an AutoResizeTextView; otherwise these stay
     * 0.
     */
    private int defaultAutoSizeTextType, defaultAutoSizeStepGranularity, defaultAutoSizeMinTextSize, defaultAutoSizeMaxTextSize, defaultShadowColor;
    private ColorStateList defaultTextColors;
    private Typeface defaultTypeface;
    /**
     * Set on the first storeDefaults call, so later calls cannot overwrite the snapshot with an
     * already styled look.
     */
    private boolean defaultsStored;
    /**
     * The style last applied to each view; restoreDefaults clears the entry. Keyed by the view,
     * because the defaults are restored through another instance than the one that applied.
     */
    private static final WeakHashMap<TextView, DynamicText> appliedTo = new WeakHashMap<>();

    /**
     * Builds a Typeface from the cached font file and sets it, only on API 29 and above; below
     * that the view keeps its font. A weight other than 400, or italic, goes through
     * Typeface.create to force that weight and slant. Any failure is reported to CrashReporter and
     * leaves the current typeface in place.
     */
    private void applyTypefaceFromFile(TextView textView, File file){
        if(Build.VERSION.SDK_INT >= 29) {
            try {
                DataModelUtils.initialize();

                Font.Builder builder = FontBuilders.createFontBuilder(file);

                if(fontWeight != 400)
                    builder.setWeight(fontWeight);
                Font font = builder.build();

                Typeface typeface = Typeface.createFromFile(font.getFile());

                if(fontWeight != 400 || isFontItalic)
                    typeface = Typeface.create(typeface, fontWeight, isFontItalic);

                textView.setTypeface(typeface);

                Logger.log("saveToFile", "url: " + fontUrl + " weight: " + textView.getTypeface().getWeight() + " isItalic? " + textView.getTypeface().isItalic());
            } catch (Throwable t){
                CrashReporter.report(t);
            }
        }
    }

    /**
     * Caches the parent's size: its width when it has been laid out, or else its measured height,
     * but only if nothing was cached yet. If both are 0 the old value stays, so a translation
     * before the first layout uses 0 or the last known size.
     */
    private void calculate(TextView textView){
        int w = ((View)textView.getParent()).getWidth();
        if(w > 0)
            squaredParentSize = w;
        if(squaredParentSize == 0f) {
            int h = ((View) textView.getParent()).getMeasuredHeight();
            if (h > 0)
                squaredParentSize = h;
        }
    }

    /**
     * Applies with padding, so the text gets wrapped in spaces.
     */
    public void apply(TextView textView){
        apply(textView, true);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DynamicText that = (DynamicText) o;
        // Equality covers only the parsed style fields, not the stored defaults or the cached
        // parent size, and it matches hashCode.
        return letterSpacing == that.letterSpacing && rotation == that.rotation && textSizeSp == that.textSizeSp && fontWeight == that.fontWeight && shadowRadiusDp == that.shadowRadiusDp && shadowDxDp == that.shadowDxDp && shadowDyDp == that.shadowDyDp && translateX == that.translateX && translateY == that.translateY && isFontItalic == that.isFontItalic && Objects.equals(fontUrl, that.fontUrl) && Objects.equals(colorHexCode, that.colorHexCode) && Objects.equals(shadowColorHexCode, that.shadowColorHexCode);
    }

    public String getColorHexCode() {
        return colorHexCode;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getRotation() {
        return rotation;
    }

    public String getShadowColorHexCode() {
        return shadowColorHexCode;
    }

    /**
     * The shadow getters return the raw dp values from JSON, not the pixel values applied to the
     * view.
     */
    public float getShadowDx() {
        return shadowDxDp;
    }

    public float getShadowDy() {
        return shadowDyDp;
    }

    public int getShadowRadiusDp() {
        return shadowRadiusDp;
    }

    public int getTextSizeSp() {
        return textSizeSp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fontUrl, colorHexCode, shadowColorHexCode, letterSpacing, rotation, textSizeSp, fontWeight, shadowRadiusDp, shadowDxDp, shadowDyDp, translateX, translateY, isFontItalic);
    }

    /**
     * The stored auto-size setup is reused only if it is uniform with a valid range: step > 0, min
     * > 0 and max > min. Otherwise, if the stored type is uniform, a known default size is pinned to
     * a one-pixel range, e.g. 42px gives 41..42 with step 1. Failing both, it falls back to the
     * defaults of the stored type,
     * which is still 0 if storeDefaults never saw an AutoResizeTextView.
     */
    public void restoreAutoSize(TextView textView){
        if(defaultAutoSizeTextType == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM && defaultAutoSizeStepGranularity > 0 && defaultAutoSizeMinTextSize > 0 && defaultAutoSizeMaxTextSize > defaultAutoSizeMinTextSize) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, defaultAutoSizeMinTextSize, defaultAutoSizeMaxTextSize, defaultAutoSizeStepGranularity, TypedValue.COMPLEX_UNIT_PX);
        } else {
            if(defaultAutoSizeTextType == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM && defaultTextSize > 0f)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, (int)(defaultTextSize - 1f), (int)defaultTextSize, 1, TypedValue.COMPLEX_UNIT_PX);
            else
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, defaultAutoSizeTextType);
        }
    }

    public void restoreDefaults(TextView textView){
        // Without a snapshot from storeDefaults there is nothing to restore, so the call does
        // nothing.
        if(textView == null || !defaultsStored)
            return;

        // Dropping the entry makes any runnable posted by an earlier apply, and any pending font
        // download, skip its styling.
        appliedTo.remove(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        // Pending work from an earlier apply is skipped once the defaults are restored. This one
        // sets the size again after auto-size is restored.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(textView instanceof AutoResizeTextView)
                    restoreAutoSize(textView);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
                textView.requestLayout();
                textView.getParent().requestLayout();
            }
        }, 0l);
        textView.setTypeface(defaultTypeface);
        textView.setTextColor(defaultTextColors);
        textView.setShadowLayer(defaultShadowRadius, defaultShadowDx, defaultShadowDy, defaultShadowColor);
        textView.setRotation(defaultRotation);
        textView.setTranslationX(defaultTranslationX);
        textView.setTranslationY(defaultTranslationY);
        textView.setLetterSpacing(defaultLetterSpacing);
    }

    @JsonProperty("color")
    public void setColorHexCode(String colorHexCode) {
        this.colorHexCode = colorHexCode;
    }

    @JsonProperty("font_style")
    public void setFontStyle(String fontStyle){
        // Only "italic" turns italic on; any other value leaves the flag as it was, so it is never
        // switched back off.
        if("italic".equals(fontStyle))
            isFontItalic = true;
    }

    @JsonProperty("font_url")
    public void setFontUrl(String fontUrl){
        this.fontUrl = fontUrl;
        Uri.parse(fontUrl);
    }

    @JsonProperty("font_weight")
    public void setFontWeight(int fontWeight){
        this.fontWeight = fontWeight;
    }

    @JsonProperty("letter_spacing")
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    @JsonProperty("rotation")
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @JsonProperty("shadow")
    public void setShadowColorHexCode(JsonNode jsonNode) {
        // findPath looks for each key anywhere under the node, and a missing key keeps the current
        // value; for example, an object with only c and r sets the color and radius and leaves the
        // offsets at 0.
        shadowColorHexCode = jsonNode.findPath("c").asText(shadowColorHexCode);
        shadowRadiusDp = jsonNode.findPath("r").asInt(shadowRadiusDp);
        shadowDxDp = jsonNode.findPath("x").asInt(shadowDxDp);
        shadowDyDp = jsonNode.findPath("y").asInt(shadowDyDp);
    }

    @JsonProperty("text_size")
    public void setTextSizeSp(int textSizeSp) {
        this.textSizeSp = textSizeSp;
    }

    @JsonProperty("translate")
    public void setTranslate(JsonNode jsonNode) {
        // A missing axis keeps Integer.MAX_VALUE, so apply leaves that translation alone.
        translateX = jsonNode.findPath("x").asInt(translateX);
        translateY = jsonNode.findPath("y").asInt(translateY);
    }

    public void storeDefaults(TextView textView){
        if(!defaultsStored){
            defaultsStored = true;
            defaultTypeface = textView.getTypeface();
            defaultTextColors = textView.getTextColors();
            defaultShadowRadius = textView.getShadowRadius();
            defaultShadowDx = textView.getShadowDx();
            defaultShadowDy = textView.getShadowDy();
            defaultShadowColor = textView.getShadowColor();
            defaultRotation = textView.getRotation();
            defaultTranslationX = textView.getTranslationX();
            defaultTranslationY = textView.getTranslationY();
            defaultLetterSpacing = textView.getLetterSpacing();
            // The text size is read in pixels, matching the COMPLEX_UNIT_PX used to restore it.
            defaultTextSize = textView.getTextSize();

            if(textView instanceof AutoResizeTextView){
                defaultAutoSizeMinTextSize = TextViewCompat.getAutoSizeMinTextSize(textView);
                defaultAutoSizeMaxTextSize = TextViewCompat.getAutoSizeMaxTextSize(textView);
                defaultAutoSizeStepGranularity = TextViewCompat.getAutoSizeStepGranularity(textView);
                defaultAutoSizeTextType = TextViewCompat.getAutoSizeTextType(textView);
            }
        }
    }

    public void apply(TextView textView, boolean pad){
        if(textView == null)
            return;

        calculate(textView);
        // Records this instance as the view's owner before posting, so a later apply or
        // restoreDefaults on the same view can cancel the deferred part.
        appliedTo.put(textView, this);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Another instance or restoreDefaults took the view after this was posted; the
                // view is still made visible but not styled.
                if(appliedTo.get(textView) != DynamicText.this) {
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                // Measures again, because the parent may only have a size once this posted work
                // runs.
                calculate(textView);

                if(translateX != Integer.MAX_VALUE) {
                    // Translation is a share of the parent size over 206 units; for example,
                    // translateX 103 with a 412px parent moves the view 206px.
                    float x = squaredParentSize * translateX / 206f;
                    textView.setTranslationX(x);
                }

                if(translateY != Integer.MAX_VALUE) {
                    float y = squaredParentSize * translateY / 206f;
                    textView.setTranslationY(y);
                }

                if(textView instanceof AutoResizeTextView) {
                    Logger.log("DynamicText", "textSizeSp: " + textSizeSp);
                    if(textSizeSp > 0) {
                        // Auto-size runs from 6sp up to three quarters of textSizeSp, but never
                        // below 7sp; for example, 8 gives 6, which is raised to 7. Both ends are
                        // converted to pixels with scaledDensity.
                        int maxSize = (int)(textSizeSp * .75f);
                        if(maxSize < 7)
                            maxSize = 7;
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, Math.round(6 * textView.getResources().getDisplayMetrics().scaledDensity), Math.round(maxSize * textView.getResources().getDisplayMetrics().scaledDensity), 1, TypedValue.COMPLEX_UNIT_PX);
                    } else {
                        // With no size from JSON, the snapshot's auto-size setup is put back.
                        restoreAutoSize(textView);
                    }
                }
                if(textSizeSp > 0) {
                    float spPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp * .75f, textView.getResources().getDisplayMetrics());
                    float dpPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSizeSp * .75f, textView.getResources().getDisplayMetrics());
                    // Averages the sp and dp conversions of three quarters of textSizeSp; for
                    // example, 20 gives 15, and with density 2 and font scale 1.5 the result is
                    // (45 + 30) / 2 = 37.5px.
                    float textSize = (spPx + dpPx) / 2f;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

                // Visibility is set only here, so a view hidden before apply is shown after its
                // size and translation are in place.
                textView.setVisibility(View.VISIBLE);
                textView.requestLayout();
                textView.getParent().requestLayout();
            }
        }, 0l);

        if(fontUrl != null && Build.VERSION.SDK_INT >= 29) {
            // The font is cached in the app cache dir under a name made by DeviceInfo.sha1 from
            // the URL; a missing or empty file has length 0 and triggers a download.
            String fn = DeviceInfo.sha1(fontUrl);
            File file = new File(MyApplication.getInstance().getCacheDir(), fn);

            if (file.length() <= 0) {

                Logger.log("saveToFile", "saving typeface. fontUrl: " + fontUrl);
                Runnable runnable = () -> {
                    // The download finishes later, so the font is applied only if this instance
                    // still owns the view.
                    if(appliedTo.get(textView) == this)
                        applyTypefaceFromFile(textView, file);
                };

                AppUtils.downloadImageToFile(fontUrl, String.valueOf(textView.getId()), file, runnable);
            } else {
                Logger.log("saveToFile", "setting typeface. fontUrl: " + fontUrl);
                applyTypefaceFromFile(textView, file);
            }
        }

        if(colorHexCode != null){
            try {
                // A color that Color.parseColor rejects is reported, and the current color is
                // kept.
                textView.setTextColor(Color.parseColor(colorHexCode));
            } catch (Throwable t){
                CrashReporter.report(t);
            }
        }

        float shadowRadius = textView.getShadowRadius();
        if(shadowRadiusDp >= 0){
            // A radius of 0 is still applied and turns the shadow off; only -1 keeps the current
            // radius. The pixel value is halved; for example, if dpToPixels gives 8px, the radius
            // is 4px.
            shadowRadius = AppUtils.dpToPixels(shadowRadiusDp) / 2f;
        }
        float shadowDx = textView.getShadowDx();
        // An offset of 0 keeps the view's current offset, so JSON cannot reset an offset to 0.
        if(shadowDxDp != 0){
            shadowDx = AppUtils.dpToPixels(shadowDxDp) / 2f;
        }
        float shadowDy = textView.getShadowDy();
        if(shadowDyDp != 0){
            shadowDy = AppUtils.dpToPixels(shadowDyDp) / 2f;
        }

        if(shadowColorHexCode != null){
            try {
                textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.parseColor(shadowColorHexCode));
            } catch (Throwable t){
                CrashReporter.report(t);
            }
        } else {
            // Without a shadow color, the view's current shadow color is kept with the new
            // geometry.
            if(shadowRadius > 0 || textView.getShadowRadius() >= 0) {
                textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, textView.getShadowColor());
            }
        }
        // A rotation of 0 or a letter spacing of 0 leaves the view's current value.
        if(rotation != 0f) {
            textView.setRotation(rotation);
        }
        if(letterSpacing != 0f) {
            // The JSON spacing is scaled by 0.0624 into the em units that setLetterSpacing takes;
            // for example, 10 becomes 0.624em.
            textView.setLetterSpacing(letterSpacing * 0.0624f);
        }

        // Padding adds a space on each side on every call, so applying twice pads twice.
        if(pad)
            textView.setText(" " + textView.getText() + " ");
    }
}
