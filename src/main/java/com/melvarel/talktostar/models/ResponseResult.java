package com.melvarel.talktostar.models;

/**
 * The envelope of every API reply: a result code ("200", "301", "401", "100"...), the server's status
 * text and the payload.
 */
public class ResponseResult<T> {
    private String code;
    private String status;
    private T data;

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
