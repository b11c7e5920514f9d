/*
 * Sends each API call with OkHttp as a form POST to the configured server address followed by a
 * method name. The static wrappers only pair parameter names with values and pass the caller's
 * type through. send builds the form and the request, queues the call from the main looper, and
 * turns the outcome into an ApiResponse for the callback. The constructor has to run before any
 * request, because it is the only place that sets the shared base address.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.EvleZa.ADMonitor.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.PlatformRegistry;

import org.json.JSONObject;

import util.Logger;

/**
 * Requests to the API server over OkHttp. Each posts its parameters as a form to the server's
 * address plus the method name, and hands the answer to the callback once, on a worker thread.
 */
public class ApiClient {
    /**
     * A single OkHttpClient is shared by every request, so all calls use the same connection pool
     * and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * This field is static and only the constructor sets it, so the static request methods work
     * only after an instance has been made.
     */
    private static String baseUrl;

    /**
     * Made once by the activity: reads the server's address setting and hands the application
     * context to OkHttp's platform.
     */
    public ApiClient(Context context) {
        baseUrl = context.getString(R.string._idc_api_base_url);
        PlatformRegistry.INSTANCE.setApplicationContext(context.getApplicationContext());
    }

    public static void getHomePage(ApiCallback cb, int type) {
        send(cb, type, "homepage");
    }

    public static void getContacts(ApiCallback cb, int type) {
        send(cb, type, "contacts");
    }

    public static void getPricelist(ApiCallback cb, int type) {
        send(cb, type, "pricelist");
    }

    public static void login(ApiCallback cb, int type, String login, String password) {
        send(cb, type, "login", "login", login, "password", password);
    }

    /**
     * Sends the stored user id and the password digest, not the plain password.
     */
    public static void autoLogin(ApiCallback cb, int type, int userId, String encryptedPassword) {
        send(cb, type, "autologin", "user_id", userId, "encrypted_password", encryptedPassword);
    }

    public static void getCities(ApiCallback cb, int type, int page) {
        send(cb, type, "cities", "page", page);
    }

    public static void requestCategories(ApiCallback cb, int type, int page) {
        send(cb, type, "categories", "page", page);
    }

    public static void getSubcategories(ApiCallback cb, int type, int parentId, int page) {
        send(cb, type, "subcategories", "parent_id", parentId, "page", page);
    }

    public static void requestChannels(ApiCallback cb, int type, int cityId, int page) {
        send(cb, type, "channels", "city_id", cityId, "page", page);
    }

    /**
     * tag_id and channel_id are both posted on every call, whichever of them the caller means to
     * filter by.
     */
    public static void requestAds(ApiCallback cb, int type, int tagId, int channelId, int page) {
        send(cb, type, "ads", "tag_id", tagId, "channel_id", channelId, "page", page);
    }

    public static void requestAd(ApiCallback cb, int type, int adId) {
        send(cb, type, "ad", "ad_id", adId);
    }

    // params are names and values in turn
    private static void send(final ApiCallback cb, final int type, String method, Object... params) {
        // Pairs are read two at a time. For example, send(cb, 5, "ads", "tag_id", 3, "channel_id",
        // 0, "page", 2) gives the form tag_id=3, channel_id=0 and page=2. Every even slot has to
        // be a String, and an odd count of params would read past the end of the array.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add((String) params[i], String.valueOf(params[i + 1]));
        }
        // The method name is appended to the base address directly, with no separator, so the base
        // address has to end where a method name can follow.
        final Request request = new Request.Builder().url(baseUrl + method).post(form.build()).build();
        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // When there is no connection or the call fails, httpCode stays 0 and errorCode
                // stays 0. The callback still runs, so the screen's onApiResponse logs the
                // failure.
                Logger.error("Request " + method + " failed " + e.getMessage());
                ApiResponse response = new ApiResponse();
                response.type = type;
                cb.onApiResponse(response);
            }

            @Override
            public void onResponse(Call call, Response answer) {
                ApiResponse response = new ApiResponse();
                response.type = type;
                response.httpCode = answer.code();
                try {
                    // The body is read only for a 200. Any other status leaves json null and
                    // errorCode 0, and httpCode holds that status.
                    if (response.httpCode == HttpURLConnection.HTTP_OK) {
                        response.json = new JSONObject(answer.body().string());
                        response.resultCode = response.json.optInt("result");
                        response.endReached = response.json.optBoolean("last_page");
                        // errorCode is set last, so a body that is not valid JSON throws before
                        // this point and the response keeps errorCode 0 with json null.
                        response.errorCode = 1;
                    }
                } catch (Exception e) {
                    Logger.error("Error reading " + method + " " + e.getMessage());
                } finally {
                    // Closing in finally releases the connection whether or not the body was read
                    // or parsed.
                    answer.close();
                }
                // This runs on OkHttp's worker thread, so a screen has to move any view work to
                // the main thread.
                cb.onApiResponse(response);
            }
        };
        // Sent once the main thread's current work is done: the screen that asks from its
        // onCreateView has then attached the views that the answer posts to.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // enqueue returns at once, and OkHttp runs the call on one of its own threads.
                client.newCall(request).enqueue(callback);
            }
        });
    }
}
