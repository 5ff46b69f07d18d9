package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** The music categories and the genres of each, and the moods of the mood radio. */
public class MusicCategoriesResponse implements Serializable {
    private List<String> categories;
    private List<MusicCategoryGenre> genres;
    private List<Mood> moods;

    public List<String> getCategories() {
        return categories;
    }

    public List<MusicCategoryGenre> getGenres() {
        return genres;
    }

    public List<Mood> getMoods() {
        return moods;
    }
}
