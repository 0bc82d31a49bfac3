/*
 * Unchecked exception with an optional message; callers need not declare it.
 */
package com.rentalio.stickytape.utils.exceptions;

public class InternalException extends RuntimeException {
    
    public InternalException() {
    }
    
    public InternalException(String message) {
        super(message);
    }
}
