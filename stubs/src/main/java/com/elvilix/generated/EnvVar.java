// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

/**
 * An environment variable of a build service; only its type is named by the callers.
 */
public class EnvVar {
}
