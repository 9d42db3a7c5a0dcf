package shape;

import java.util.List;

/**
 * One piece of a shape group's contents. After the group is built each piece is handed the pieces
 * before and after it, so it can pick up the ones it works with (a trim, a path).
 */
public interface ShapeContent {

    /**
     * @param contentsBefore the pieces that come before this one in the group.
     * @param contentsAfter the pieces that come after it.
     */
    void setContents(List contentsBefore, List contentsAfter);
}
