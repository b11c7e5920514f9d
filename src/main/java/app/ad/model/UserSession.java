/*
 * Holds the signed-in user in static fields shared by the whole process; loadUser fills them from
 * a response's nested "user" object and clearUser resets them.
 */
package app.ad.model;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public abstract class UserSession {

    public static int userId = 0;
    public static String login;
    public static String encryptedPassword;

    public static boolean isLoggedIn() {
        // Zero means no user, so a user id of 0 from the server also reads as logged out.
        return userId != 0;
    }

    public static void loadUser(JSONObject jUser) {
        try {
            JSONObject user = jUser.getJSONObject("user");
            userId = user.getInt("user_id");
            login = user.getString("login");
            encryptedPassword = user.getString("encrypted_password");

        } catch (JSONException ex) {
            // The response is not logged, since it carries the password.
            Logger.error("Error create user " + ex.getMessage());
        }
    }

    public static void clearUser() {
        userId = 0;
        // Only the id and password are reset; login keeps its last value.
        encryptedPassword = "";
    }

}
