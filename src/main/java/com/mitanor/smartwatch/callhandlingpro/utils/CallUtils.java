/*
 * Declares an empty utility class with no fields or methods.
 */
package com.mitanor.smartwatch.callhandlingpro.utils;

public class CallUtils {
}
