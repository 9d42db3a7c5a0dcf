/*
 * Supplies a shape's animated path with trims applied. The constructor creates a path animation,
 * adds it to the layer and listens to it. setContents must run first to collect the simultaneous
 * trims and path modifiers placed before this shape. getPath copies the current path, sets
 * even-odd fill, lets PathTrimmer cut it and caches the result until the animation or a trim
 * changes.
 */
package shape;

import android.graphics.Path;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

import keyframe.KeyframeAnimation;
import keyframe.PathKeyframeAnimation;
import keypath.KeyPath;
import model.ShapePath;
import utils.MiscUtils;
import app.animation.ValueCallback2;

public class TrimmedPathContent implements PathProvider, KeyframeAnimation.Listener, KeyPathElement {
   private final PathTrimmer trimPaths = new PathTrimmer();
   private final Path path = new Path();
   private final String name;
   private final boolean hidden;
   private final LottieDrawable drawable;
   private final PathKeyframeAnimation content;
   /**
    * When true, getPath returns the cached path; invalidate sets it to false so the next getPath
    * rebuilds.
    */
   private boolean pathDirty;

   public TrimmedPathContent(LottieDrawable drawable, BaseLayer layer, ShapePath shapePath) {
      this.name = shapePath.getName();
      this.hidden = shapePath.isHidden();
      this.drawable = drawable;
      this.content = shapePath.getShapePath().createAnimation();
      layer.addAnimation(this.content);
      this.content.addUpdateListener(this);
   }

   private void invalidate() {
      this.pathDirty = false;
      this.drawable.invalidateSelf();
   }

   @Override
   public void onValueChanged() {
      this.invalidate();
   }

   @Override
   public void setContents(List contentsBefore, List contentsAfter) {
      List modifiers = null;

      for(int index = 0; index < contentsBefore.size(); ++index) {
         ShapeContent shapeContent = (ShapeContent)contentsBefore.get(index);
         // Only SIMULTANEOUSLY trims are applied here. This object also listens to them, so a trim
         // change leads to invalidate.
         if (shapeContent instanceof TrimPathContent && ((TrimPathContent)shapeContent).getType() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
            TrimPathContent trimPath = (TrimPathContent)shapeContent;
            this.trimPaths.addTrimPath(trimPath);
            trimPath.addListener(this);
         } else if (shapeContent instanceof PathContent) {
            // The list is created lazily, so null is passed on when no PathContent comes before
            // this shape.
            List list = modifiers;
            if (modifiers == null) {
               list = new ArrayList();
            }

            ((List)list).add((PathContent)shapeContent);
            modifiers = (List)list;
         }
      }

      this.content.setShapeModifiers((List)modifiers);
   }

   @Override
   public void addValueCallback(Object property, ValueCallback2 callback) {
      if (property == LottieProperty.PATH) {
         this.content.setValueCallback(callback);
      }

   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public Path getPath() {
      // A value callback bypasses the cache on every call, because it can return a new path on any
      // frame.
      if (this.pathDirty && !this.content.hasValueCallback()) {
         return this.path;
      } else {
         this.path.reset();
         // A hidden shape yields an empty path, and that empty result is cached.
         if (this.hidden) {
            this.pathDirty = true;
            return this.path;
         } else {
            Path shapePath = (Path)this.content.getValue();
            // A null value returns the emptied path without setting the flag, so the next call
            // tries again.
            if (shapePath == null) {
               return this.path;
            } else {
               this.path.set(shapePath);
               this.path.setFillType(Path.FillType.EVEN_ODD);
               this.trimPaths.apply(this.path);
               this.pathDirty = true;
               return this.path;
            }
         }
      }
   }

   @Override
   public void resolveKeyPath(KeyPath keyPath, int depth, List accumulator, KeyPath currentPartialKeyPath) {
      MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
   }
}
