package app.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable cache objects: the object is written out with Java serialization and
 * read back, so the copy shares no mutable state with the original.
 */
public class DeepCopyHelper {

    /**
     * Null gives null. The object and everything it references must be Serializable.
     */
    public static Object copy(Object original) {
        if (original == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(original);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("deep copy of " + original.getClass().getName() + " failed", e);
        }
    }
}
