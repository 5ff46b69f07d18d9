package com.ixtania.myplay.activity.communication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.network.request.BaseRequest;
import com.ixtania.myplay.activity.stubs.BaseAd;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs server requests over OkHttp. execute with a listener sends the request on a
 * BackgroundExecutor thread, hands the answer to the request's parseResponse and reports on the
 * listener, on the main thread, with the request's operation id. One ApiRequest may run several
 * requests at once; cancel stops all of them.
 * <p>
 * A request with a cache key has its last answer with status 200 kept in a file under the app's
 * cache dir; when the server cannot be reached, that answer is handed on instead, with status 200.
 */
public class ApiRequest {

    /**
     * Why a request gave no result.
     */
    public enum ErrorCode {
        /** The server could not be reached, or the connection broke. */
        NO_CONNECTIVITY,
        /** The server did not answer in time. */
        TIMEOUT,
        /** The server answered with an error instead of the data. */
        INTERNAL_SERVER_APPLICATION_ERROR,
        /** The answer could not be read. */
        PARSE_FAILED,
        /** The request was cancelled. */
        OPERATION_CANCELLED
    }

    /**
     * A server answer as parseResponse reads it: the body text and the HTTP status code.
     */
    public static class RequestParams {
        public String responseBody;
        public int statusCode;
    }

    private static final String CACHE_DIR = "api_cache";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static OkHttpClient httpClient;

    private static Handler mainHandler;

    private final Set<Task> tasks = new HashSet<Task>();

    /**
     * The client every request shares.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * A builder on the shared client's settings, for a client with settings of its own.
     */
    public static OkHttpClient.Builder newClientBuilder() {
        return getHttpClient().newBuilder();
    }

    /**
     * A request for url that names the app and its version as user agent. A URL on one of the
     * API's own hosts goes to the base URL setting (AppInfo.toServiceUrl), and characters that a
     * URI forbids and some callers leave in a query ("{", "}") go percent-encoded.
     */
    public static Request.Builder newRequestBuilder(Context context, URL url) {
        String userAgent = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent += "/" + info.versionName;
        } catch (Exception e) {
            // Without the version the package name alone is sent.
        }
        String address = HttpUrl.get(AppInfo.getInstance(context).toServiceUrl(url)).uri().toString();
        return new Request.Builder().url(address).header("User-Agent", userAgent);
    }

    /**
     * Sends the request on a background thread. The listener hears onStart, then onSuccess with
     * the map parseResponse returns, or onFailure.
     */
    public void execute(BaseRequest request, ResponseListener listener, Context context) {
        final Task task = new Task(new Work(request, context), request.getOperationId(), listener);
        synchronized (tasks) {
            tasks.add(task);
        }
        final int operationId = task.operationId;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(operationId);
            }
        });
        BackgroundExecutor.execute(task);
    }

    /**
     * Sends the request on the calling thread and returns the server's answer unparsed. Declares
     * the failures of parseResponse as well, since its callers handle both in one place; this
     * method itself throws ConnectionException and InterruptedRequestException.
     */
    public RequestParams execute(BaseRequest request, Context context)
            throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {
        try {
            return send(request, context, null);
        } catch (IOException e) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedRequestException();
            }
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * True while a request started by execute with a listener has not been reported yet.
     */
    public boolean isRunning() {
        synchronized (tasks) {
            return !tasks.isEmpty();
        }
    }

    /**
     * Stops every request of this ApiRequest that is still running. Their listeners hear
     * onFailure with OPERATION_CANCELLED.
     */
    public void cancel() {
        List<Task> running;
        synchronized (tasks) {
            running = new ArrayList<Task>(tasks);
        }
        for (Task task : running) {
            task.cancel(true);
        }
    }

    private static RequestParams send(BaseRequest request, Context context, Work work)
            throws IOException, InterruptedRequestException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedRequestException();
        }
        Request.Builder builder = newRequestBuilder(context, new URL(request.getServiceUrl(context)));
        if (request.getRequestMethod() == HttpMethod.POST) {
            String body = request.getRequestBody();
            if (body == null) {
                body = "";
            }
            MediaType type = body.startsWith("{") || body.startsWith("[") ? JSON : FORM;
            builder.post(RequestBody.create(type, body));
        }
        Call call = getHttpClient().newCall(builder.build());
        if (work != null) {
            work.call = call;
        }

        String cacheKey = request.getCacheKey();
        RequestParams params = new RequestParams();
        try {
            Response response = call.execute();
            try {
                params.statusCode = response.code();
                ResponseBody body = response.body();
                params.responseBody = body != null ? body.string() : null;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            if (call.isCanceled() || Thread.currentThread().isInterrupted()) {
                throw new InterruptedRequestException();
            }
            String cached = readCache(context, cacheKey);
            if (cached == null) {
                throw e;
            }
            params.statusCode = HttpURLConnection.HTTP_OK;
            params.responseBody = cached;
            return params;
        }
        if (params.statusCode == HttpURLConnection.HTTP_OK && params.responseBody != null) {
            writeCache(context, cacheKey, params.responseBody);
        }
        return params;
    }

    private static File cacheFile(Context context, String cacheKey) throws IOException {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        return new File(dir, URLEncoder.encode(cacheKey, "UTF-8"));
    }

    private static String readCache(Context context, String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        try {
            File file = cacheFile(context, cacheKey);
            if (!file.exists()) {
                return null;
            }
            InputStream in = new FileInputStream(file);
            try {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int count = in.read(data, read, data.length - read);
                    if (count < 0) {
                        break;
                    }
                    read += count;
                }
                return new String(data, 0, read, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeCache(Context context, String cacheKey, String body) {
        if (cacheKey == null) {
            return;
        }
        try {
            File file = cacheFile(context, cacheKey);
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // The answer is simply not kept.
        }
    }

    private static ErrorCode errorCodeOf(Throwable error) {
        if (error instanceof InterruptedRequestException) {
            return ErrorCode.OPERATION_CANCELLED;
        }
        if (error instanceof SocketTimeoutException) {
            return ErrorCode.TIMEOUT;
        }
        if (error instanceof IOException || error instanceof ConnectionException) {
            return ErrorCode.NO_CONNECTIVITY;
        }
        if (error instanceof ResponseException || error instanceof AuthException || error instanceof BaseAd) {
            return ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR;
        }
        return ErrorCode.PARSE_FAILED;
    }

    /**
     * Posts to the main thread, also from the main thread, so a listener never hears of a request
     * inside the call that started or cancelled it.
     */
    private static void runOnMainThread(Runnable runnable) {
        synchronized (ApiRequest.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    /**
     * Sends one request and parses its answer; runs on a background thread.
     */
    private static final class Work implements Callable<Map<String, Object>> {
        private final BaseRequest request;
        private final Context context;
        private volatile Call call;
        private volatile int statusCode;

        Work(BaseRequest request, Context context) {
            this.request = request;
            this.context = context;
        }

        @Override
        public Map<String, Object> call() throws Exception {
            RequestParams params = send(request, context, this);
            statusCode = params.statusCode;
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedRequestException();
            }
            return request.parseResponse(params);
        }
    }

    /**
     * One running request. Its outcome, cancellation included, is reported once, from done.
     */
    private final class Task extends FutureTask<Map<String, Object>> {
        private final Work work;
        private final int operationId;
        private final ResponseListener listener;

        Task(Work work, int operationId, ResponseListener listener) {
            super(work);
            this.work = work;
            this.operationId = operationId;
            this.listener = listener;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean cancelled = super.cancel(mayInterruptIfRunning);
            Call call = work.call;
            if (cancelled && call != null) {
                call.cancel();
            }
            return cancelled;
        }

        @Override
        protected void done() {
            synchronized (tasks) {
                tasks.remove(this);
            }
            Map<String, Object> result = null;
            ErrorCode errorCode = null;
            String message = null;
            if (isCancelled()) {
                errorCode = ErrorCode.OPERATION_CANCELLED;
            } else {
                try {
                    result = get();
                    if (result == null) {
                        // parseResponse had nothing to give for this answer.
                        errorCode = work.statusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                                ? ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR : ErrorCode.PARSE_FAILED;
                    }
                } catch (ExecutionException e) {
                    // An error answer the request could not read is still the server's error.
                    errorCode = work.statusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                            ? ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR : errorCodeOf(e.getCause());
                    message = e.getCause().getMessage();
                } catch (InterruptedException e) {
                    errorCode = ErrorCode.OPERATION_CANCELLED;
                }
            }
            final Map<String, Object> successResult = result;
            final ErrorCode failure = errorCode;
            final String failureMessage = message;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (failure == null) {
                        listener.onSuccess(operationId, successResult);
                    } else {
                        listener.onFailure(operationId, failure, failureMessage);
                    }
                }
            });
        }
    }
}
