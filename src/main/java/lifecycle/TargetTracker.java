/*
 * Keeps a weakly referenced set of Glide targets and forwards start, stop and destroy events to
 * each of them. The WeakHashMap backing lets targets that are no longer referenced elsewhere drop
 * out without removeTarget. Each callback loops over a snapshot copy, so targets may add or remove
 * themselves while events are dispatched.
 */
package lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

/**
 * A lifecycle listener that forwards lifecycle events to all currently added targets.
 */
public final class TargetTracker implements LifecycleListener {
    /**
     * Targets are matched by equals and hashCode, so adding the same target twice stores it once.
     */
    private final Set<Target<?>> targets =
            Collections.newSetFromMap(new WeakHashMap<Target<?>, Boolean>());

    public void clear() {
        targets.clear();
    }

    /**
     * Returns a copy, so later changes to the set do not affect the list.
     */
    public List<Target<?>> getTargets() {
        return Util.getSnapshot(targets);
    }

    public void addTarget(Target<?> target) {
        targets.add(target);
    }

    public void removeTarget(Target<?> target) {
        targets.remove(target);
    }

    @Override
    public void onDestroy() {
        for (Target<?> target : Util.getSnapshot(targets)) {
            target.onDestroy();
        }
    }

    @Override
    public void onStart() {
        for (Target<?> target : Util.getSnapshot(targets)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (Target<?> target : Util.getSnapshot(targets)) {
            target.onStop();
        }
    }
}
