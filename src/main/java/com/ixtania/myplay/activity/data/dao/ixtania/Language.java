/*
 * Describes a content language with an id, a name, image URLs for its selected and unselected
 * states, and a list of gradient colour strings. There is no constructor or setter, so the fields
 * are filled from outside, for example by a deserializer.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** A content language the user can choose. */
public class Language implements Serializable {
    private String id;
    private String name;
    private String selectedImageUrl;
    private String unselectedImageUrl;
    private List<String> gradientColors;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSelectedImageUrl() {
        return selectedImageUrl;
    }

    public String getUnselectedImageUrl() {
        return unselectedImageUrl;
    }

    public List<String> getGradientColors() {
        return gradientColors;
    }
}
