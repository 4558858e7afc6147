/*
 * Mutable channel and signal pair; the no-argument constructor leaves both at 0.
 */
package com.symetia.netdevice;

/**
 * An IO or light output channel and the signal to set on it (CHNSIG entry).
 */
public class ChnSigInfo {

    public int chn;
    public int sig;

    public ChnSigInfo() {
    }

    public ChnSigInfo(int chn, int sig) {
        this.chn = chn;
        this.sig = sig;
    }
}
