/*
 * SDPlayVideoTask result: err_code zero means success, anything else failure.
 */
package com.jalvadex.appar.nato_service;

public interface SDNanoCallBack {
    void NanoCallFail(SDNanoItem object);
    void NanoCallSuccess(SDNanoItem object);
}
