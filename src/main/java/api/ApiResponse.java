package api;

import org.json.JSONObject;

/**
 * The answer to one request. errorCode is 0 when the server did not answer (httpCode 0) or answered
 * with another status than 200 (httpCode that status); otherwise it is 1 and json holds the body.
 */
public class ApiResponse {
    public int errorCode;
    public int httpCode;
    public JSONObject json;
    /** The body's "result". */
    public int resultCode;
    /** The caller's request type, handed back unchanged. */
    public int type;
    /** The body's "last_page": no page follows this one. */
    public boolean endReached;
}
