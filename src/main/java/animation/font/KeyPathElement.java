/*
 * Declares attaching a value callback to a property and resolving a key path from a given depth.
 */
package animation.font;

import app.animation.ValueCallback2;

import com.airbnb.lottie.model.KeyPath;

import java.util.List;

public interface KeyPathElement
{
    
    void addValueCallback(Object property, ValueCallback2 callback);
    void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> fullPathKeys, KeyPath currentPartialKeyPath);
    
}
