/*
 * Draws an animated stroke. The constructor passes the stroke's cap, join, miter limit, opacity,
 * width and dash settings to BaseStrokeContent, and adds its own color animation to the layer with
 * this object as listener. Each draw puts the current color on the paint, plus the color filter
 * when one is installed, before the base class draws. addValueCallback lets callers override the
 * stroke color or swap a color filter animation in or out at run time.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;

import keyframe.ColorAnimation;
import keyframe.ColorFilterAnimation;
import keyframe.KeyframeAnimation;
import app.animation.ValueCallback2;

public class StrokeContent extends BaseStrokeContent {
   private final BaseLayer layer;
   private final String name;
   private final boolean hidden;
   private final KeyframeAnimation colorAnimation;
   /**
    * Null until a COLOR_FILTER callback is set; it is not final because addValueCallback replaces
    * or clears it.
    */
   private KeyframeAnimation colorFilterAnimation;

   public StrokeContent(LottieDrawable drawable, BaseLayer layer, ShapeStroke stroke) {
      super(drawable, layer, stroke.getCapType().toPaintCap(), stroke.getJoinType().toPaintJoin(), stroke.getMiterLimit(), stroke.getOpacity(), stroke.getWidth(), stroke.getLineDashPattern(), stroke.getDashOffset());
      this.layer = layer;
      this.name = stroke.getName();
      this.hidden = stroke.isHidden();
      this.colorAnimation = stroke.getColor().createAnimation();
      this.colorAnimation.addUpdateListener(this);
      layer.addAnimation(this.colorAnimation);
   }

   @Override
   public void addValueCallback(Object property, ValueCallback2 callback) {
      super.addValueCallback(property, callback);
      // The property is compared by identity, so only the LottieProperty constants themselves
      // match.
      if (property == LottieProperty.STROKE_COLOR) {
         this.colorAnimation.setValueCallback(callback);
      } else if (property == LottieProperty.COLOR_FILTER) {
         // Replace any previously installed color filter animation
         KeyframeAnimation previousFilter = this.colorFilterAnimation;
         // The old animation comes off the layer first, so the layer stops updating a filter that
         // no longer drives the paint.
         if (previousFilter != null) {
            this.layer.removeAnimation(previousFilter);
         }

         if (callback == null) {
            this.colorFilterAnimation = null;
         } else {
            this.colorFilterAnimation = new ColorFilterAnimation(callback);
            this.colorFilterAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.colorFilterAnimation);
         }
      }

   }

   @Override
   public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
      // A hidden stroke draws nothing, not even through the base class.
      if (!this.hidden) {
         this.paint.setColor(((ColorAnimation)this.colorAnimation).getIntValue());
         KeyframeAnimation filterAnimation = this.colorFilterAnimation;
         if (filterAnimation != null) {
            this.paint.setColorFilter((ColorFilter)filterAnimation.getValue());
         }

         // Color and filter must be on the paint before this call, because the base draw uses the
         // same paint.
         super.draw(canvas, parentMatrix, parentAlpha);
      }
   }

   @Override
   public String getName() {
      return this.name;
   }
}
