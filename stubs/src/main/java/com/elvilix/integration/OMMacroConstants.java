// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.integration;

/**
 * Marker of classes working with build macros; the callers use none of its members.
 */
public interface OMMacroConstants {
}
