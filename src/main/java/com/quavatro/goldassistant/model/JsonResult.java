/*
 * Holds a state code, message, token and an untyped data payload behind plain accessors.
 */
package com.quavatro.goldassistant.model;

/**
 * 服务器每个响应的外层
 */
public class JsonResult {
    private int state;
    private String message;
    private String token;
    /**
     * Typed as Object, so callers must cast or convert it to the model they expect.
     */
    private Object data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The token is left out, so logging a result does not print it.
     */
    @Override
    public String toString() {
        return "JsonResult{state=" + state + ", message=" + message + ", data=" + data + "}";
    }
}
