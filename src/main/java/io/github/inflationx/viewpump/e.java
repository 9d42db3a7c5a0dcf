/*
 * Holds one public, mutable static int field with a fixed initial value.
 */
package io.github.inflationx.viewpump;

public abstract class e {
    public static int a = 2131429417;
}
