/*
 * Builds a GET search for tracks that match a discover card and a category, and turns the answer
 * into a result map. getServiceUrl fills the @NAME@ placeholders of a stored URL template, or a
 * built-in one, from the card's mood, era, genre, language and tempos, plus the category and the
 * stored user id. parseResponse reads the {"response": [MediaItem]} body and writes the list back
 * onto the same Discover object. It then hands on the list, the card and an indexer under fixed
 * keys. The card given to the constructor is therefore shared state that a successful parse
 * changes.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Tempo;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracks matching a discover card (mood, era, genre, language, tempos) or a category:
 * {"response": [MediaItem, ...]}.
 */
public class DiscoverSearchRequest extends BaseRequest {

    private final String urlTemplate;
    private final String category;
    /**
     * Passed through to the result map untouched; when it is null, a new indexer is put there
     * instead.
     */
    private final DiscoverSearchResultIndexer indexer;
    /**
     * Supplies the query filters and, after a successful parse, holds the results; may be null, in
     * which case every card filter goes out empty.
     */
    private final Discover discover;

    public DiscoverSearchRequest(String urlTemplate, String category, DiscoverSearchResultIndexer indexer, Discover discover) {
        this.urlTemplate = urlTemplate;
        this.category = category;
        this.indexer = indexer;
        this.discover = discover;
    }

    @Override
    public int getOperationId() {
        // Fixed id for this request type, different from the id of every other request in this
        // package shown here.
        return 200421;
    }

    @Override
    public String getRequestBody() {
        // A GET carries no body, so there is none to give.
        return null;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = urlTemplate;
        if (TextUtils.isEmpty(url)) {
            // No discover template is stored; the API base with its path stands in.
            url = AppInfo.getInstance(context).getApiUrl() + "discover/search?category=@CATEGORY@&mood=@MOOD@"
                    + "&era_from=@ERA_FROM@&era_to=@ERA_TO@&genre=@GENRE@&language=@LANGUAGE@&tempo=@TEMPO@&user_id=@USER_ID@";
        }
        // Parts the card does not set go out empty; tempos are lower-case names joined by commas.
        String mood = "", eraFrom = "", eraTo = "", genre = "", language = "", tempo = "";
        if (discover != null) {
            if (discover.getMood() != null && discover.getMood().getName() != null) {
                mood = discover.getMood().getName();
            }
            if (discover.getEra() != null) {
                // Era bounds become text by string concatenation; for example, bounds 1990 and
                // 1999 give era_from=1990&era_to=1999.
                eraFrom = discover.getEra().getFrom() + "";
                eraTo = discover.getEra().getTo() + "";
            }
            genre = discover.getGenre() != null ? discover.getGenre() : "";
            language = discover.getLanguage() != null ? discover.getLanguage() : "";
            if (discover.getTempos() != null) {
                for (Tempo t : discover.getTempos()) {
                    // Builds the list left to right without a trailing comma: tempos whose
                    // toString() values are SLOW and then FAST give "slow", then "slow,fast".
                    tempo = tempo.isEmpty() ? t.toString().toLowerCase() : tempo + "," + t.toString().toLowerCase();
                }
            }
        }
        // String.replace swaps every occurrence of a placeholder and does nothing for one the
        // template lacks, so a stored template may leave out or repeat parameters. Text filters
        // are URL-encoded, while era bounds, tempos and the user id go in as they are.
        return url.replace("@CATEGORY@", category != null ? IxtaniaApplication.urlEncode(category) : "")
                .replace("@MOOD@", IxtaniaApplication.urlEncode(mood))
                .replace("@ERA_FROM@", eraFrom)
                .replace("@ERA_TO@", eraTo)
                .replace("@GENRE@", IxtaniaApplication.urlEncode(genre))
                .replace("@LANGUAGE@", IxtaniaApplication.urlEncode(language))
                .replace("@TEMPO@", tempo)
                .replace("@USER_ID@", AppPreferences.getInstance(context).getUserId());
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // An error status gives no result; ApiRequest reports it as a server error.
        if (params.statusCode >= 400) {
            return null;
        }
        try {
            // Uses the shared Gson configuration; the TypeToken keeps the generic List<MediaItem>
            // type, so the items are built as MediaItem objects.
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Type type = new TypeToken<IxtaniaResponse<List<MediaItem>>>() {}.getType();
            IxtaniaResponse<List<MediaItem>> response = gson.fromJson(params.responseBody, type);
            // A body that Gson reads as null drops through to the ParseFailedException below; a
            // null list inside a non-null wrapper is still accepted and passed on as null.
            if (response != null) {
                List<MediaItem> mediaItems = response.getResponse();
                // The card comes back with its results, so the player can keep it as the current
                // discover.
                if (discover != null) {
                    discover.setResults(mediaItems);
                }
                Map<String, Object> result = new HashMap<String, Object>();
                // The key strings are the only link to whoever reads this map, so they must stay
                // in step with the reading side.
                result.put("result_key_media_items", mediaItems);
                result.put("result_key_discover_items", discover);
                // A default indexer stands in, so this key never maps to null.
                result.put("result_key_discover_search_result_indexer",
                        indexer != null ? indexer : new DiscoverSearchResultIndexer());
                return result;
            }
        } catch (Exception e) {
            // Any exception while parsing is logged and then falls through to the throw, so
            // malformed JSON ends the same way as a null result.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
