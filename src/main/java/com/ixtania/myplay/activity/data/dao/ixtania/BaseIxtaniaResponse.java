package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The plain answer of the API: a code and a message. */
public class BaseIxtaniaResponse implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }
}
