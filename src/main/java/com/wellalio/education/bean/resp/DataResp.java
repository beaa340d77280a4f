package com.wellalio.education.bean.resp;

// The server's reply: code 200 on success, else msg tells why.
public class DataResp<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
