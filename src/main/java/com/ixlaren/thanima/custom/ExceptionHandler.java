package com.ixlaren.thanima.custom;

/**
 * Thrown by an input check to stop a save; the message says what was wrong.
 */
public class ExceptionHandler extends Exception {

    public ExceptionHandler(String message) {
        super(message);
    }
}
