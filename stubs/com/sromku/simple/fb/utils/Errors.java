/*
 * Small replacement for the simple-fb library (not served): the error texts it logs.
 */
package com.sromku.simple.fb.utils;

public class Errors {
    public enum ErrorMsg {
        LOGIN("You are not logged in");

        private final String message;

        ErrorMsg(String message) {
            this.message = message;
        }
    }

    public static String getError(ErrorMsg error) {
        return error.message;
    }
}
