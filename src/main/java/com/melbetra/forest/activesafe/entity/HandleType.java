/*
 * Assigns four handling modes fixed integer codes from 0 to 3, which get() returns.
 */
package com.melbetra.forest.activesafe.entity;

public enum HandleType {
    AUTO(0),
    TAKE(1),
    SENDTEXT(2),
    TALK(3);
    private int value;

    HandleType(int value) {
        this.value = value;
    }
    public int get(){
        return  value;
    }
}
