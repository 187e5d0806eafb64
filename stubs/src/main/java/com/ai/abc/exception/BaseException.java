// Stand-in for the platform's shared exception library (com.ai.abc): the unchecked business error.
package com.ai.abc.exception;

public class BaseException extends RuntimeException {
    public BaseException(String message) {
        super(message);
    }

    public BaseException(String code, String message) {
        super(message);
    }
}
