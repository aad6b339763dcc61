/*
 * Success and failure callbacks that each receive an SDNanoItem status object.
 */
package com.example.playback.playback.service;

public interface SDNanoCallBack {

    public void NanoCallSuccess(SDNanoItem object);

    public void NanoCallFail(SDNanoItem object);
}
