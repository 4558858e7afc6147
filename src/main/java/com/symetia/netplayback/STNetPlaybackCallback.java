/*
 * One method receives each playback message as a command id, its JSON text and a reserve integer.
 */
package com.symetia.netplayback;

/**
 * Messages of a remote playback; json is a {"KEY":..,"PARAM":{..}} object.
 */
public interface STNetPlaybackCallback {

    void netPlaybackCallback(int cmdId, String json, int reserve);
}
