/*
 * Unchecked exception carrying the assertion message; the static factory is the only way to create
 * it, since the constructor is private.
 */
package com.melbetra.forest.utils.asserts;

class AssertException extends RuntimeException {

    static AssertException exption(String  msg) {
        return new AssertException(msg);
    }

    private AssertException(String msg) {
        super(msg);
    }
}
