/*
 * Static entry points for the app's server calls. Each call builds an ApiRequest for
 * server_base_url plus a path, with a JSON or form body, and sends it on the shared
 * EventQueueManager queue with no retries and no caching. Replies are parsed with the app's Gson
 * parser into the Type tokens declared below and delivered to the success listener; failures go to
 * the error listener. The authentication calls take a NetworkRequestProgressDialogCallback, which
 * acts as both listeners, and the user-scoped calls read the signed-in user id from StateManager
 * when they are made.
 */
package me.welretor.api;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.model.User;

/** The app's server calls, each a Volley request on the event queue. */
public class ServerApi {
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * Gson needs these TypeToken types to parse generic lists, because a class literal such as
     * List<GlobalUser>.class cannot be written.
     */
    private static final Type GLOBAL_USERS = new TypeToken<List<GlobalUser>>() {}.getType();
    private static final Type ROOMS = new TypeToken<List<Room>>() {}.getType();
    private static final Type USERS = new TypeToken<List<User>>() {}.getType();
    private static final Type MESSAGES = new TypeToken<List<Message>>() {}.getType();

    public static void authenticateV2(String email, String password, String installId, NetworkRequestProgressDialogCallback<List<GlobalUser>> callback) {
        // The callback is passed as both the success and the error listener, so its progress
        // dialog closes on either outcome.
        post("v2/authenticate", map("email", email, "password", password, "installId", installId), GLOBAL_USERS, callback, callback);
    }

    public static void authenticateGuest(String installId, NetworkRequestProgressDialogCallback<List<GlobalUser>> callback) {
        post("v2/authenticate/guest", map("installId", installId), GLOBAL_USERS, callback, callback);
    }

    public static void authenticateWithBranch(String token, String installId, NetworkRequestProgressDialogCallback<List<GlobalUser>> callback) {
        post("v2/authenticate/branch", map("token", token, "installId", installId), GLOBAL_USERS, callback, callback);
    }

    /** The identity service's password grant. */
    public static void authenticateIdentity(String email, String password, IdentityRequestProgressDialogCallback<IdentityCredential> callback) {
        // Each value is form-encoded with Uri.encode so that '&' or '=' cannot split the fields;
        // for example "a&b" is sent as "a%26b".
        String form = "grant_type=password&username=" + Uri.encode(email) + "&password=" + Uri.encode(password);
        send(new ApiRequest<IdentityCredential>(Request.Method.POST, "identity/token", "application/x-www-form-urlencoded", form,
                IdentityCredential.class, callback, callback));
    }

    /** The global user of the identity credential that is stored. */
    public static void getGlobalUser(NetworkRequestProgressDialogCallback<GlobalUser> callback) {
        // Built before sending so the Authorization header can be added; with no stored credential
        // the request goes out without one.
        ApiRequest<GlobalUser> request = new ApiRequest<>(Request.Method.GET, "identity/me", JSON, null, GlobalUser.class, callback, callback);
        IdentityCredential credential = new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance()).getCredential();
        if (credential != null) {
            // The header is put straight into the request's own map, which getHeaders returns to
            // Volley.
            request.mHeaders.put("Authorization", "Bearer " + credential.getAccessToken());
        }
        send(request);
    }

    public static void trackMetric(Map<String, Object> metric) {
        // No listeners are given, so the reply is dropped and any error is ignored. Object.class
        // lets any JSON parse.
        post("v2/metrics", metric, Object.class, null, null);
    }

    public static void getRooms(Response.Listener<List<Room>> listener, Response.ErrorListener errorListener) {
        get("v2/rooms?userId=" + userId(), ROOMS, listener, errorListener);
    }

    /**
     * The ids are joined with commas without encoding; for example ["3", "9"] gives ids=3,9.
     */
    public static void getRoomDetails(List<String> roomIds, Response.Listener<List<Room>> listener, Response.ErrorListener errorListener) {
        get("v2/rooms/details?userId=" + userId() + "&ids=" + TextUtils.join(",", roomIds), ROOMS, listener, errorListener);
    }

    public static void getBlockedUsers(Response.Listener<List<User>> listener, Response.ErrorListener errorListener) {
        get("v2/users/blocked?userId=" + userId(), USERS, listener, errorListener);
    }

    /** The users of the given ids, or with none all the event's users. */
    public static void getUsers(List<String> userIds, Response.Listener<List<User>> listener, Response.ErrorListener errorListener) {
        get("v2/users" + (userIds == null ? "" : "?ids=" + TextUtils.join(",", userIds)), USERS, listener, errorListener);
    }

    /**
     * An empty list sends "roomIds=" with nothing after it.
     */
    public static void getMessages(List<Integer> roomIds, Response.Listener<List<Message>> listener, Response.ErrorListener errorListener) {
        get("v2/messages?roomIds=" + TextUtils.join(",", roomIds), MESSAGES, listener, errorListener);
    }

    public static void sendMessage(Message message, Response.Listener<Message> listener, Response.ErrorListener errorListener) {
        // The path comes from the message's room id, and the whole message is serialised as the
        // JSON body.
        post("v2/rooms/" + message.getRoomId() + "/messages", message, Message.class, listener, errorListener);
    }

    public static void joinTopicChannel(int roomId, Response.Listener<Room> listener, Response.ErrorListener errorListener) {
        // The body carries the user id as {"userId": ...}.
        post("v2/rooms/" + roomId + "/join", map("userId", userId()), Room.class, listener, errorListener);
    }

    private static String userId() {
        // Encoded because it is placed in query strings.
        return Uri.encode(StateManager.getUserId(WelreTorApplication.getInstance()));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // throws ArrayIndexOutOfBoundsException when the last key has no value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static <T> void get(String path, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        send(new ApiRequest<T>(Request.Method.GET, path, JSON, null, type, listener, errorListener));
    }

    private static <T> void post(String path, Object body, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The body is serialised here with the same Gson parser that parses the replies.
        send(new ApiRequest<T>(Request.Method.POST, path, JSON, Utils.createGsonParser().toJson(body), type, listener, errorListener));
    }

    private static void send(Request<?> request) {
        // 10-second timeout and zero retries; the backoff multiplier of 1 has no effect when there
        // are no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
        // Nothing is cached, so every call goes to the server.
        request.setShouldCache(false);
        EventQueueManager.getInstance().getRequestQueue().add(request);
    }

    /** A request whose JSON answer is parsed into the given type. */
    private static class ApiRequest<T> extends Request<T> {
        private final String mContentType;
        private final String mBody;
        private final Type mType;
        private final Response.Listener<T> mListener;
        /**
         * Starts empty; getGlobalUser is the only call here that adds a header.
         */
        private final Map<String, String> mHeaders = new HashMap<>();

        ApiRequest(int method, String path, String contentType, String body, Type type, Response.Listener<T> listener,
                   Response.ErrorListener errorListener) {
            // The base URL and the path are simply joined, so the slash between them must come
            // from the resource, because none of the paths here starts with one.
            super(method, WelreTorApplication.getInstance().getString(R.string.server_base_url) + path, errorListener);
            mContentType = contentType;
            mBody = body;
            mType = type;
            mListener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        public String getBodyContentType() {
            return mContentType;
        }

        @Override
        public byte[] getBody() {
            // A null body, as GET requests have, sends no body at all.
            return mBody == null ? null : mBody.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Always decoded as UTF-8, whatever charset the reply declares. Any Gson or
                // decoding failure becomes a ParseError for the error listener.
                T value = (T) Utils.createGsonParser().fromJson(new String(response.data, StandardCharsets.UTF_8), mType);
                return Response.success(value, HttpHeaderParser.parseCacheHeaders(response));
            } catch (RuntimeException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Null for trackMetric, so a successful reply is dropped without notice.
            if (mListener != null) {
                mListener.onResponse(response);
            }
        }
    }
}
