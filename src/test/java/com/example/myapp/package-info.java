/**
 * All tests run in one Robolectric sandbox (sdk 35, native graphics): MyApplication loads the JNI
 * library my_lib in its static initializer, and a JNI library binds to the first class loader
 * that loads it, so a second sandbox could not load it again.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.example.myapp;

import org.robolectric.annotation.GraphicsMode;
