package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A promotion banner and the users it targets. */
public class PromoUnit implements Serializable {
    private int id;
    private Map<String, List<String>> images;
    private String linkUrl;
    private List<String> targetUsers;

    public PromoUnit(int id) {
        this.id = id;
    }

    /** The full form; the home screens build an empty promo with it (id -1, the rest null). */
    public PromoUnit(int id, Map<String, List<String>> images, String linkUrl, List<String> targetUsers,
                     Object unused1, Object unused2, Object unused3) {
        this(id);
        this.images = images;
        this.linkUrl = linkUrl;
        this.targetUsers = targetUsers;
    }

    public int getId() {
        return id;
    }

    public Map<String, List<String>> getImages() {
        return images;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public List<String> getTargetUsers() {
        return targetUsers;
    }
}
