/*
 * A status value with an integer code, a message and an optional typed payload.
 */
package com.example.playback.playback.service;

/**
 * 网络请求对象
 */
public class SDNanoItem<T> {
    //错误代码
    public int err_code = 0;
    //错误信息
    public String err_msg = "";
    //数据
    public T data;

    public SDNanoItem(int code, T data) {
        err_code = code;
        this.data = data;
    }

    /**
     * Chosen when the second argument is a String and T is not String, as in new
     * SDNanoItem<Integer>(1, ""); the payload stays null.
     */
    public SDNanoItem(int code, String msg) {
        err_code = code;
        err_msg = msg;
        data = null;
    }

    public SDNanoItem(String msg) {
        // A message-only item always carries code -1.
        err_code = -1;
        err_msg = msg;
        data = null;
    }

}
