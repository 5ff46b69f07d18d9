/*
 * Describes a form the server sends: a title, a header, its field definitions and a map of field
 * values keyed by string. It can be built empty, for filling by a deserializer, or whole through
 * the four-argument constructor.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** The sign-up or login form the server describes. */
public class IxtaniaSignupData implements Serializable {
    private String title;
    private String header;
    private List<IxtaniaSignupField> fields;
    private Map<String, Object> fieldValues;

    public IxtaniaSignupData() {
    }

    /**
     * Keeps the given list and map objects themselves, not copies, so later changes a caller makes
     * to them show through the getters.
     */
    public IxtaniaSignupData(String title, String header, List<IxtaniaSignupField> fields, Map<String, Object> fieldValues) {
        this.title = title;
        this.header = header;
        this.fields = fields;
        this.fieldValues = fieldValues;
    }

    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return header;
    }

    public List<IxtaniaSignupField> getFields() {
        return fields;
    }

    public Map<String, Object> getFieldValues() {
        return fieldValues;
    }
}
