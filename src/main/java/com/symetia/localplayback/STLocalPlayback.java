/*
 * Declares a public class with no fields or methods, only the implicit default constructor.
 */
package com.symetia.localplayback;

public class STLocalPlayback {
 
}
