/* Stand-in for the Moku SDK's exception: thrown when it cannot start with the options given. */
package com.fendasz.moku.planet.exception;

public class MokuException extends Exception {
    public MokuException(String message) {
        super(message);
    }
}
