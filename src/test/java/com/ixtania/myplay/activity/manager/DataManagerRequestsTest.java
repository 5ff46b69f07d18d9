/*
 * Drives DataManager's requests against the local server that the LocalApi rule provides, under
 * Robolectric. Each request gets a fresh Answer listener, which keeps either the success map or
 * the error code, and await or LocalApi.waitFor blocks until one of them is set. Every test starts
 * after the before method has loaded the settings. It then checks a parsed result by its response
 * key, the server's recorded state after a change, or the error code of a failing request.
 */
package com.ixtania.myplay.activity.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.playlist.UserPlaylistSetStatus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Each family of requests, sent through DataManager as the screens send it, to the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerRequestsTest {

    /**
     * As a JUnit rule it wraps each test; the tests reach its server through api.server() to read
     * its state or to stop it.
     */
    @Rule
    public final LocalApi api = new LocalApi();

    private Context context;
    private DataManager dataManager;

    /** Records what one request calls back. */
    static final class Answer implements ResponseListener {
        /**
         * Stays null until onSuccess runs, and together with failure it is the condition await
         * polls. An Answer therefore serves one request only: reused, it would already hold the
         * earlier result.
         */
        Map<String, Object> success;
        ApiRequest.ErrorCode failure;

        @Override
        public void onStart(int operationId) {
        }

        @Override
        public void onSuccess(int operationId, Map<String, Object> responseObjects) {
            success = responseObjects;
        }

        @Override
        public void onFailure(int operationId, ApiRequest.ErrorCode errorCode, String errorMessage) {
            failure = errorCode;
        }

        /** Waits for the answer; fails the test with the error code if the request failed. */
        Map<String, Object> await() {
            LocalApi.waitFor(() -> success != null || failure != null);
            // Asserted before returning, so a failed request stops the test here and shows its
            // error code, rather than surfacing later as a null map.
            assertNull(failure);
            return success;
        }
    }

    /** Loads the app's settings from the server first, as the launcher does. */
    @Before
    public void loadSettings() {
        context = RuntimeEnvironment.getApplication();
        dataManager = DataManager.getInstance(context);
        Answer settings = new Answer();
        dataManager.fetchUserProfile(settings);
        // Waiting here means every test begins only after the profile request has come back
        // successfully.
        settings.await();
    }

    @Test
    public void albumDetailsComeBackParsed() {
        Answer answer = new Answer();
        // For id 201 the server answers with the album titled Morning Lines; id 999 in the last
        // test gets the server's error instead.
        dataManager.fetchMediaItem(new MediaItem(201, "Morning Lines", "", "", "", "", "album", 0, 0, ""), null, answer);
        MediaSetDetails album = (MediaSetDetails) answer.await().get("response_key_media_details");
        assertEquals("Morning Lines", album.getTitle());
    }

    @Test
    public void artistSearchComesBackParsed() {
        Answer answer = new Answer();
        dataManager.requestArtistSearch("Song", "1", "40", answer, "21", "501");
        SearchResponse found = (SearchResponse) answer.await().get("response_key_search");
        assertEquals(3, found.getMediaItems().size());
    }


    /**
     * What the user takes back: a favourite removed, an artist unfollowed, a playlist deleted. The
     * adding steps are only the setup here (the screens' tests add them as the user does).
     */
    @Test
    public void removeUnfollowAndDeleteChangeTheServersState() {
        Answer add = new Answer();
        dataManager.toggleFavourite("101", "song", add);
        // Awaited so the favourite exists on the server before the removal is sent; the
        // empty-state check below then shows the removal cleared it.
        add.await();
        Answer remove = new Answer();
        dataManager.removeFavourite("101", "song", remove);
        assertNotNull(remove.await().get("result_key_remove_from_favorite"));
        assertTrue(api.server().state().favourites().isEmpty());

        Answer follow = new Answer();
        dataManager.fetchPlaybackUrl("501", "set", follow);
        // Awaited so artist 501 is followed before the next call takes the follow back.
        follow.await();
        Answer unfollow = new Answer();
        dataManager.fetchRecommendedItems(new MediaItem(501, "Asha Rao", "", "", "", "", "artist", 0, 0, ""), -1, "del", unfollow);
        assertNotNull(unfollow.await().get("key_follow"));
        assertTrue(api.server().state().followedArtists().isEmpty());

        Answer create = new Answer();
        dataManager.fetchTrackDetails(create, 0L, "Road trip", "", RequestMethod.CREATE);
        create.await();
        // The created playlist's id is read from the create answer, so the delete targets exactly
        // that playlist.
        long id = ((UserPlaylistSetStatus) create.success.get("response_key_playist")).getPlaylistData().getUserPlaylist().getId();
        Answer delete = new Answer();
        dataManager.fetchTrackDetails(delete, id, "Road trip", "", RequestMethod.DELETE);
        assertEquals(RequestMethod.DELETE, delete.await().get("method"));
        assertTrue(api.server().state().playlistNames().isEmpty());
    }

    @Test
    public void serverDownFailsWithNoConnectivity() {
        // With the server stopped before the request, the connection fails and DataManager reports
        // NO_CONNECTIVITY.
        api.server().stop();
        Answer answer = new Answer();
        dataManager.fetchAppConfig(context, answer);
        // Polled with waitFor rather than await, because await asserts that no failure occurred.
        LocalApi.waitFor(() -> answer.success != null || answer.failure != null);
        assertEquals(ApiRequest.ErrorCode.NO_CONNECTIVITY, answer.failure);
    }

    @Test
    public void unknownAlbumFailsWithTheServersError() {
        Answer answer = new Answer();
        dataManager.fetchMediaItem(new MediaItem(999, "", "", "", "", "", "album", 0, 0, ""), null, answer);
        // Polled directly for the same reason; the server's rejection of the unknown album arrives
        // as INTERNAL_SERVER_APPLICATION_ERROR.
        LocalApi.waitFor(() -> answer.success != null || answer.failure != null);
        assertEquals(ApiRequest.ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR, answer.failure);
    }
}
