/*
 * Serves two kinds of GET, chosen by which constructor made the instance. With a Discover card, it
 * builds a discover/tracks query from whichever of the card's mood, era, genre, language, tempos
 * and hashtag are set. It parses the answer as a SearchResponse, stores the media items back into
 * the card, and returns the items, the card and an indexer. With a track id and an hd flag, it
 * builds a media/handle query with the user id read from AppPreferences, and a non-null trackId is
 * what selects that branch. parseResponse has no such branch and parses every answer as a
 * SearchResponse.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Tempo;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracks a discover card (mood, era, genre, tempo, language) finds. Made with a track id
 * only, it asks for the playable stream URL of that track instead ("node.data.url"), which its
 * callers read from the body.
 */
public class TrackRequest extends BaseRequest {

    /**
     * Not final because the two constructors fill different fields; any field a constructor does
     * not set stays null or false.
     */
    private String apiUrl;
    private String userId;
    private Discover discover;
    private DiscoverSearchResultIndexer indexer;
    private String images;

    /**
     * Set only for a stream URL request.
     */
    private String trackId;
    /**
     * Read only on the stream-URL branch, where it is sent as hd=1 or hd=0.
     */
    private boolean hd;

    public TrackRequest(String apiUrl, String authKey, String userId, Discover discover,
                        DiscoverSearchResultIndexer indexer, String images) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.discover = discover;
        this.indexer = indexer;
        this.images = images;
    }

    /**
     * No user id is kept here; it is looked up from preferences when the URL is built, so it
     * reflects the stored value at that moment.
     */
    public TrackRequest(String trackId, boolean hd) {
        this.trackId = trackId;
        this.hd = hd;
    }

    @Override
    public int getOperationId() {
        return 200032;
    }

    @Override
    public String getServiceUrl(Context context) {
        // trackId alone decides the branch; the discover constructor leaves it null, so a discover
        // request never takes this path.
        if (trackId != null) {
            String url = RequestHelper.url(context, "", "media/handle");
            url = RequestHelper.add(url, "content_id", trackId);
            // The boolean becomes 1 or 0 in the query; hd true gives hd=1.
            url = RequestHelper.add(url, "hd", hd ? 1 : 0);
            return RequestHelper.add(url, "user_id", AppPreferences.getInstance(context).getUserId());
        }
        String url = RequestHelper.url(context, apiUrl, "discover/tracks");
        url = RequestHelper.add(url, "user_id", userId);
        // A null card yields a query with only user_id and images and no filters.
        if (discover != null) {
            if (discover.getMood() != null) {
                url = RequestHelper.add(url, "mood", discover.getMood().getId());
            }
            if (discover.getEra() != null) {
                // Both era bounds are sent together, taken from the same Era object.
                url = RequestHelper.add(url, "era_from", discover.getEra().getFrom());
                url = RequestHelper.add(url, "era_to", discover.getEra().getTo());
            }
            if (!TextUtils.isEmpty(discover.getGenre())) {
                url = RequestHelper.add(url, "genre", discover.getGenre());
            }
            if (!TextUtils.isEmpty(discover.getLanguage())) {
                url = RequestHelper.add(url, "language", discover.getLanguage());
            }
            // Tempos are joined with commas and no spaces into one value, using each Tempo's
            // string form; two tempos A and B give tempo=A,B. A null or empty list sends no tempo
            // parameter at all.
            if (discover.getTempos() != null && !discover.getTempos().isEmpty()) {
                StringBuilder tempos = new StringBuilder();
                for (Tempo tempo : discover.getTempos()) {
                    // The comma goes before every element except the first, so there is no
                    // trailing separator.
                    if (tempos.length() > 0) {
                        tempos.append(',');
                    }
                    tempos.append(tempo);
                }
                url = RequestHelper.add(url, "tempo", tempos);
            }
            if (!TextUtils.isEmpty(discover.getHashTag())) {
                url = RequestHelper.add(url, "hashtag", discover.getHashTag());
            }
        }
        return RequestHelper.add(url, "images", images);
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            List<MediaItem> items = gson.fromJson(body, SearchResponse.class).getMediaItems();
            // The card is updated in place, so the Discover object the caller holds now carries
            // the results. On the stream-URL branch discover is null and this step is skipped.
            if (discover != null) {
                discover.setResults(items);
            }
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("result_key_media_items", items);
            // Null when the request was made with a track id.
            result.put("result_key_discover_items", discover);
            // A fresh indexer is supplied when none was given, so this entry is never null.
            result.put("result_key_discover_search_result_indexer",
                    indexer != null ? indexer : new DiscoverSearchResultIndexer());
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
