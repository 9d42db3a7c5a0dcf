/*
 * Builds a ShapeGroupModel from the next JSON value, choosing the animated form when that value is
 * an object.
 */
package app.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.parser.moshi.JsonReader;

import app.helpers.ParserFactory;
import app.keyframe.ShapeGroupModel;
import app.value.AnimationValue;

import java.io.EOFException;
import java.io.IOException;

abstract class ShapeGroupParser {

    /**
     * Peeks without consuming: a BEGIN_OBJECT token marks the value as animated and any other
     * token as not. A non-EOF IOException while peeking becomes an IllegalStateException, and
     * ContentParser then parses the value with the shape factory and ScreenController.keys.
     */
    static ShapeGroupModel parseShapeGroup(JsonReader reader, LottieComposition composition) throws EOFException {
        boolean animated;
        JsonReader.Token token;
        try {
            token = reader.peek();
        } catch (EOFException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (token == JsonReader.Token.BEGIN_OBJECT) {
            animated = true;
        } else {
            animated = false;
        }

        AnimationValue value = ContentParser.parseAnimationValue(reader, composition, ParserFactory.getShapeFactory(), ScreenController.keys, animated, false);
        return new ShapeGroupModel(composition, value);
    }
}
