/*
 * Small replacement for the simple-fb library (not served): only the class is named, as the
 * source of a logged error.
 */
package com.sromku.simple.fb.actions;

public class GetAction {
}
