/*
 * Declares an empty abstract base class with no fields or methods.
 */
package net.dorredex.lib;

public abstract class BaseHolder {
	
}
