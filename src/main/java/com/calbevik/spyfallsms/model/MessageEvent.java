/*
 * Immutable carrier for one message string, fixed once by the constructor.
 */
package com.calbevik.spyfallsms.model;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
