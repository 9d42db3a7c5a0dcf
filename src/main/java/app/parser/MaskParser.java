/*
 * Reads one mask object from Lottie JSON into a Mask with its mode, path, opacity and inversion
 * flag. parseMask is the entry point and reports every read failure as EOFException. readMask
 * walks the object's keys and hands the opacity and path values to AnimatableFloatParser.
 */
package app.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.Mask;
import com.airbnb.lottie.parser.moshi.JsonReader;

import app.animatable.AnimatableIntegerValue;
import app.animatable.ShapeData;
import app.util.Logger;

import java.io.EOFException;
import java.io.IOException;

abstract class MaskParser {

    /**
     * An EOFException passes through unchanged; any other IOException is rethrown as an
     * EOFException with the same message and the original as its cause, so callers handle one
     * checked exception type.
     */
    static Mask parseMask(JsonReader reader, LottieComposition composition) throws EOFException {
        try {
            return readMask(reader, composition);
        } catch (EOFException e) {
            throw e;
        } catch (IOException e) {
            EOFException eof = new EOFException(e.getMessage());
            eof.initCause(e);
            throw eof;
        }
    }

    /**
     * Expects the reader at the start of a mask object and consumes it through its closing brace.
     * Keys may come in any order, unknown keys are skipped and a repeated key overwrites the
     * earlier value. Absent keys leave mode, path and opacity null and inverted false.
     */
    private static Mask readMask(JsonReader reader, LottieComposition composition) throws IOException {
        reader.beginObject();
        Mask.MaskMode maskMode = null;
        ShapeData maskPath = null;
        AnimatableIntegerValue opacity = null;
        boolean inverted = false;

        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "o":
                    opacity = AnimatableFloatParser.parseAnimatableInteger(reader, composition);
                    break;
                case "pt":
                    maskPath = AnimatableFloatParser.parseShapeData(reader, composition);
                    break;
                case "inv":
                    inverted = reader.nextBoolean();
                    break;
                case "mode":
                    String modeName = reader.nextString();
                    Mask.MaskMode parsedMode = null;
                    switch (modeName) {
                        case "a":
                            parsedMode = Mask.MaskMode.MASK_MODE_ADD;
                            break;
                        case "s":
                            parsedMode = Mask.MaskMode.MASK_MODE_SUBTRACT;
                            break;
                        case "n":
                            parsedMode = Mask.MaskMode.MASK_MODE_NONE;
                            break;
                        case "i":
                            // Intersect keeps its own mode but also records a warning on the
                            // composition.
                            composition.addWarning("Animation contains intersect masks. They are not supported but will be treated like add masks.");
                            parsedMode = Mask.MaskMode.MASK_MODE_INTERSECT;
                            break;
                        default:
                            // An unrecognised mode letter is logged and mapped to add instead of
                            // failing the parse.
                            Logger.warn("Unknown mask mode " + modeName + ". Defaulting to Add.");
                            parsedMode = Mask.MaskMode.MASK_MODE_ADD;
                    }
                    maskMode = parsedMode;
                    break;
                default:
                    reader.skipValue();
            }
        }

        reader.endObject();
        return new Mask(maskMode, maskPath, opacity, inverted);
    }
}
