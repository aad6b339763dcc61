/*
 * Result carrier posted from tasks to the UI thread; err_code picks the callback, err_msg or data
 * carries the payload, and the message-only constructor marks the item as error -1.
 */
package com.jalvadex.appar.nato_service;

public class SDNanoItem<T> {
    public int err_code     = 0;
    public String err_msg = "";
    public T data ;

    public SDNanoItem(int err_code, T data ){
        super();
        this.err_code = err_code;
        this.data = data;
    }
    public  SDNanoItem(int err_code, String err_msg ){

        this.err_code = err_code;
        this.err_msg = err_msg;
        this.data = null;
    }

    public SDNanoItem(String err_msg ){

        this.err_code = -1;
        this.err_msg = err_msg;
        this.data = null;
    }
}
