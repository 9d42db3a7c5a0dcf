/*
 * Reads a merge-paths shape from Lottie JSON, matching its name, merge mode and hidden flag by
 * option index rather than by string comparison.
 */
package app.parser;

import com.airbnb.lottie.model.content.MergePaths;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

abstract class MergePathsParser {
    private static final JsonReader.Options PROPERTY_NAMES = JsonReader.Options.of("nm", "mm", "hd");

    /**
     * Reads the current object's remaining properties until hasNext is false, but neither opens
     * nor closes the object. Index 0 is nm, 1 is mm (an int passed to forId) and 2 is hd; any
     * other key has its name and value skipped. Missing properties stay null or false.
     */
    static MergePaths parseMergePaths(JsonReader reader) throws IOException {
        String name = null;
        MergePaths.MergePathsMode mode = null;
        boolean hidden = false;

        while (reader.hasNext()) {
            int index = reader.selectName(PROPERTY_NAMES);
            if (index != 0) {
                if (index != 1) {
                    if (index != 2) {
                        reader.skipName();
                        reader.skipValue();
                    } else {
                        hidden = reader.nextBoolean();
                    }
                } else {
                    mode = MergePaths.MergePathsMode.forId(reader.nextInt());
                }
            } else {
                name = reader.nextString();
            }
        }

        return new MergePaths(name, mode, hidden);
    }
}
