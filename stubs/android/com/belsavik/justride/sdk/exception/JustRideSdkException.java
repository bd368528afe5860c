// Stand-in for the ticketing SDK: its unchecked exception.
package com.belsavik.justride.sdk.exception;

public class JustRideSdkException extends RuntimeException {
    public JustRideSdkException(String message) {
        super(message);
    }
}
