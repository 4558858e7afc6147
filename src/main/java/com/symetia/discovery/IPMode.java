/*
 * Ordinals give the codes, so declaration order matters.
 */
package com.symetia.discovery;

/**
 * How an interface gets its address (IPMODE 0 static, 1 DHCP).
 */
public enum IPMode {
    IPMODE_STATIC,
    IPMODE_DHCP
}
