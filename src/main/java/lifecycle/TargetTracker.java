package lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.request.target.h_2;

import util.ListUtils;

/**
 * A lifecycle listener that forwards lifecycle events to all currently added targets.
 */
public final class TargetTracker implements LifecycleListener {
    /**
     * Weak keys let a target be garbage collected without a removeTarget call, so the set never
     * keeps a target alive by itself.
     */
    private final Set<h_2> targets =
            Collections.newSetFromMap(new WeakHashMap<h_2, Boolean>());

    public void clear() {
        targets.clear();
    }

    public List<h_2> getTargets() {
        return ListUtils.toList(targets);
    }

    public void addTarget(h_2 target) {
        targets.add(target);
    }

    public void removeTarget(h_2 target) {
        targets.remove(target);
    }

    @Override
    public void onDestroy() {
        for (h_2 target : ListUtils.toList(targets)) {
            target.onDestroy();
        }
    }

    @Override
    public void onStart() {
        // Every target still referenced at this moment gets the start event.
        for (h_2 target : ListUtils.toList(targets)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (h_2 target : ListUtils.toList(targets)) {
            target.onStop();
        }
    }
}
