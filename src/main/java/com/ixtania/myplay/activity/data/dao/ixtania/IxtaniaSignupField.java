package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** One field of a sign-up or login form. */
public class IxtaniaSignupField implements Serializable {
    private String name;
    private String label;
    private String type;
    private String value;

    public IxtaniaSignupField() {
    }

    /** A field as the user filled it in on the form. */
    public IxtaniaSignupField(String name, String label, String type, String value) {
        this.name = name;
        this.label = label;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
