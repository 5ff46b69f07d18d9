/*
 * Pairs one category name with the list of genre names under it; both getters return the stored
 * references, which may be null.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** The genres of one music category. */
public class MusicCategoryGenre implements Serializable {
    private String category;
    private List<String> genres;

    public String getCategory() {
        return category;
    }

    public List<String> getGenres() {
        return genres;
    }
}
