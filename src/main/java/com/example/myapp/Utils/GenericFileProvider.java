/*
 * Subclasses FileProvider without adding anything; all behavior is inherited unchanged.
 */
package com.example.myapp.Utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
