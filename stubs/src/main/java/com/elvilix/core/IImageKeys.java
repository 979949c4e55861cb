// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core;

/**
 * Marker of classes that show the framework's images; the callers use none of its members.
 */
public interface IImageKeys {
}
