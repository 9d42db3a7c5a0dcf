/*
 * Declares an empty abstract class with no fields, constructors or methods of its own.
 */
package com.example.myapp;

public abstract class AbstractBase {
}
