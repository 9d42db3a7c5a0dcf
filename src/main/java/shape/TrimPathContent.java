/*
 * Holds one trim-path modifier. It creates start, end and offset keyframe animations from the trim
 * model, registers them with the layer and listens to each one. A change in any of them is passed
 * on to every listener added through addListener, so path contents that use this trim can rebuild.
 * It draws nothing itself and ignores its surrounding contents.
 */
package shape;

import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public class TrimPathContent implements ShapeContent, BaseKeyframeAnimation.AnimationListener {
   private final String name;
   private final boolean hidden;
   private final ShapeTrimPath.Type type;
   private final BaseKeyframeAnimation start;
   private final BaseKeyframeAnimation end;
   private final BaseKeyframeAnimation offset;
   /**
    * Filled by addListener, for example by TrimmedPathContent when it finds this trim ahead of it;
    * never cleared.
    */
   private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList();

   public TrimPathContent(BaseLayer layer, ShapeTrimPath trimPath) {
      this.name = trimPath.getName();
      this.hidden = trimPath.isHidden();
      this.type = trimPath.getType();
      this.start = trimPath.getStart().createAnimation();
      this.end = trimPath.getEnd().createAnimation();
      this.offset = trimPath.getOffset().createAnimation();
      layer.addAnimation(this.start);
      layer.addAnimation(this.end);
      layer.addAnimation(this.offset);
      this.start.addUpdateListener(this);
      this.end.addUpdateListener(this);
      this.offset.addUpdateListener(this);
   }

   @Override
   public void onValueChanged() {
      // An indexed loop over the list, so listeners are notified in the order they were added.
      for(int index = 0; index < this.listeners.size(); ++index) {
         this.listeners.get(index).onValueChanged();
      }

   }

   @Override
   public void setContents(List contentsBefore, List contentsAfter) {
   }

   void addListener(BaseKeyframeAnimation.AnimationListener listener) {
      this.listeners.add(listener);
   }

   public BaseKeyframeAnimation getEnd() {
      return this.end;
   }

   public BaseKeyframeAnimation getOffset() {
      return this.offset;
   }

   public BaseKeyframeAnimation getStart() {
      return this.start;
   }

   ShapeTrimPath.Type getType() {
      return this.type;
   }

   public boolean isHidden() {
      return this.hidden;
   }
}
