package animation.font;

import app.animation.ValueCallback2;

import java.util.List;

/**
 * Element addressable by a key path that can take per-property value callbacks.
 */
public interface KeyPathElement
{
    
    void addValueCallback(Object property, ValueCallback2<Object> callback);
    void resolveKeyPath(LocationManager2 keyPath, int depth, List<LocationManager2> fullPathKeys, LocationManager2 currentPartialKeyPath);
    
}
