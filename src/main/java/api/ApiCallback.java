package api;

/**
 * Receives the answer to a request of ApiClient, on a worker thread.
 */
public interface ApiCallback {
    void onApiResponse(ApiResponse response);
}
