package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** The music categories and the genres of each. */
public class MusicCategoriesResponse implements Serializable {
    private List<String> categories;
    private List<MusicCategoryGenre> genres;

    public List<String> getCategories() {
        return categories;
    }

    public List<MusicCategoryGenre> getGenres() {
        return genres;
    }
}
