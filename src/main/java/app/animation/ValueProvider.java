/*
 * Contract for computing a property value from a frame request.
 */
package app.animation;

import com.airbnb.lottie.value.LottieFrameInfo;

public interface ValueProvider {
    Object getValue(LottieFrameInfo valueRequest);
}
