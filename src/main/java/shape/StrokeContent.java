package shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.L_2;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.a_2;

import keyframe.ColorAnimation;
import keyframe.ColorFilterAnimation;
import keyframe.KeyframeAnimation;
import app.animation.ValueCallback2;

/**
 * Stroke with an animated solid color plus an optional color filter supplied through a value
 * callback.
 */
public class StrokeContent extends BaseStrokeContent {
   private final a_2 layer;
   private final String name;
   private final boolean hidden;
   private final KeyframeAnimation colorAnimation;
   private KeyframeAnimation colorFilterAnimation;

   public StrokeContent(LottieDrawable drawable, a_2 layer, ShapeStroke stroke) {
      super(drawable, layer, stroke.b().toPaintCap(), stroke.e().toPaintJoin(), stroke.g(), stroke.i(), stroke.j(), stroke.f(), stroke.d());
      this.layer = layer;
      this.name = stroke.h();
      this.hidden = stroke.k();
      this.colorAnimation = stroke.c().a();
      this.colorAnimation.addUpdateListener(this);
      layer.i(this.colorAnimation);
   }

   @Override
   public void addValueCallback(Object property, ValueCallback2 callback) {
      // The superclass handles properties shared by all strokes; only color and color filter are
      // added here.
      super.addValueCallback(property, callback);
      if (property == L_2.b) {
         this.colorAnimation.setValueCallback(callback);
      } else if (property == L_2.K) {
         // Replace any previously installed color filter animation
         KeyframeAnimation previousFilter = this.colorFilterAnimation;
         if (previousFilter != null) {
            this.layer.G(previousFilter);
         }

         // A null callback removes the filter animation altogether.
         if (callback == null) {
            this.colorFilterAnimation = null;
         } else {
            this.colorFilterAnimation = new ColorFilterAnimation(callback);
            this.colorFilterAnimation.addUpdateListener(this);
            this.layer.i(this.colorAnimation);
         }
      }

   }

   @Override
   public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
      // A hidden stroke draws nothing and leaves the paint untouched.
      if (!this.hidden) {
         // The color is read from the animation on every draw.
         this.paint.setColor(((ColorAnimation)this.colorAnimation).getIntValue());
         KeyframeAnimation filterAnimation = this.colorFilterAnimation;
         if (filterAnimation != null) {
            this.paint.setColorFilter((ColorFilter)filterAnimation.getValue());
         }

         super.draw(canvas, parentMatrix, parentAlpha);
      }
   }

   @Override
   public String getName() {
      return this.name;
   }
}
