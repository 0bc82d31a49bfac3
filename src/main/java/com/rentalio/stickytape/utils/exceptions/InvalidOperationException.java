/*
 * Unchecked exception that requires a message; callers need not declare it.
 */
package com.rentalio.stickytape.utils.exceptions;

public class InvalidOperationException extends RuntimeException {
    
    public InvalidOperationException(String message) {
        super(message);
    }
}
