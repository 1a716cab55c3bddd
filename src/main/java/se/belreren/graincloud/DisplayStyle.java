/*
 * Shared display constants: two scale factors, an opaque green color and the platform gray.
 */
package se.belreren.graincloud;

import android.graphics.Color;

public class DisplayStyle {

    public static final float bigger = 1.0f;
    public static final float smaller = 0.8f;

    public static final int green = Color.argb(255, 63, 165, 53);

    public static final int gray = Color.GRAY;

}
