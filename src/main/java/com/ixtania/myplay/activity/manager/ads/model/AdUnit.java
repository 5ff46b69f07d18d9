package com.ixtania.myplay.activity.manager.ads.model;

/**
 * The ad placements of the app: each with its ad unit id (the app's ad path plus the placement
 * name), its size type for AdManager ("BANNER", "LARGE_BANNER", "MEDIUM_RECTANGLE", "FLUID" or
 * two of them joined with ",") and the id of its fallback unit.
 */
public enum AdUnit {
    Home_Sticky_Banner("BANNER"),
    Home_Brandhub_Banner("BANNER"),
    Home_Category_Playlist("MEDIUM_RECTANGLE"),
    Home_Category_Playlist_Large("FLUID,MEDIUM_RECTANGLE"),
    Home_User_For_Banner_1("FLUID,LARGE_BANNER"),
    Home_User_For_Banner_2("FLUID,LARGE_BANNER"),
    Home_User_For_Banner_3("FLUID,LARGE_BANNER"),
    Album_Detail_Banner("BANNER"),
    Playlist_Detail_Banner("BANNER"),
    ArtistDetail_Listing_Banner1("MEDIUM_RECTANGLE"),
    ArtistDetail_Listing_Banner2("MEDIUM_RECTANGLE"),
    More_Bucket_View_Top_Banner("BANNER"),
    Music_Player("MEDIUM_RECTANGLE"),
    Player_Queue("BANNER"),
    Offline_Music("BANNER"),
    My_Playlist_Spot1("LARGE_BANNER"),
    My_Playlist_Spot2("LARGE_BANNER"),
    My_Playlist_Spot3("LARGE_BANNER"),
    Radio_Listing_Banner("BANNER"),
    Radio_Listing_Square("MEDIUM_RECTANGLE"),
    LinearTv_Portrait_Banner("BANNER"),
    LinearTv_Landscape_Banner("BANNER"),
    Video_Home_Banner("BANNER"),
    Video_Loading_page_Banner("BANNER"),
    Video_Loading_page_Banner1("BANNER"),
    Video_Loading_page_Banner2("BANNER"),
    Video_Playlist_page_Banner("BANNER"),
    Video_Playlist_page_Banner1("BANNER"),
    Splash_Ad_Audio_Player("INTERSTITIAL");

    /** Prefix of every unit id, the app's ad network path. */
    private static final String AD_UNIT_PATH = "/app/";

    private String adUnitId;
    private final String adType;

    AdUnit(String adType) {
        this.adUnitId = AD_UNIT_PATH + name().toLowerCase();
        this.adType = adType;
    }

    public String get_ad_unit_id() {
        return adUnitId;
    }

    /** Replaces the unit's id for every later user of the unit, as the brand hub zones do. */
    public void setAd_unit_id(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String get_ad_type() {
        return adType;
    }

    /** The id of the same placement on the fallback network. */
    public String get_vmax_unit_id() {
        return adUnitId + "_vmax";
    }
}
