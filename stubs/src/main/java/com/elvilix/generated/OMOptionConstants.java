// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

/**
 * Marker of classes working with option constants; the callers use none of its members.
 */
public interface OMOptionConstants {
}
