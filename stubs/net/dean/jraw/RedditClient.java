// Stand-in for JRAW's RedditClient: HTTP (OkHttp 4) to a Reddit-like server at the base URL of the
// system property reddit.base.url (default http://127.0.0.1:8765).
//
// The server's contract: every call this client, its managers and paginators make. Every GET also
// sends raw_json=1; POST/PUT bodies are forms; a signed-in call carries "Authorization: bearer TOKEN".
// A non-2xx answer fails the call; json.errors [[reason, explanation, field]] throws ApiException.
// Listing GETs take limit, after (t when sorted by top/controversial, show=all, sr_detail=true when
// set) and answer a Listing {kind: Listing, data: {children: [{kind, data}], after, before}}.
//   POST /api/v1/access_token  (Basic client_id:) grant_type=authorization_code, code, redirect_uri |
//        refresh_token, refresh_token | https://oauth.reddit.com/grants/installed_client, device_id
//        -> {access_token, token_type, expires_in, scope, refresh_token}
//   GET  /api/v1/authorize.compact  client_id, response_type=code, state, redirect_uri, duration, scope
//        (a browser page that redirects to redirect_uri?state=&code=)
//   GET  /api/v1/me -> t2 data   GET /api/v1/me/prefs?fields=   POST /api/v1/me/prefs (changed prefs) -> prefs
//   GET  /user/{name}/about -> t2   /api/v1/user/{name}/trophies -> {data: {trophies: [t6]}}
//   GET  /api/user_data_by_account_ids?ids=t2_a,t2_b -> {t2_a: {name, ...}}
//   GET  /user/{name}/{where} (sort, t)   where = overview|submitted|comments|saved|hidden|upvoted|...
//   GET  /r/{sub}/about -> t5   /r/{sub}/about/rules -> {rules, site_rules_flow}   /r/{sub}/api/link_flair_v2 -> [templates]
//   GET  /{sort} (front page)   /r/{sub}/{sort}   /domain/{domain}/{sort}   /original/{sort}   /original/{category}/{sort}
//   GET  /by_id/{fullnames}   /api/info?id=   /duplicates/{id} -> [Listing t3, Listing t3]
//   GET  /comments/{id}  sort, limit, depth, context, comment, sr_detail, profile_img, always_show_media
//        -> [Listing of the t3, Listing of t1 with replies and more]
//   GET  /api/morechildren  api_type=json, link_id, children, sort, profile_img -> {json: {data: {things}}}
//   GET  /search   /r/{sub}/search   {multipath}/search   q, sort, t, syntax, type=link, restrict_sr=on
//   GET  /subreddits/{where}  where = new|popular|gold|default|employee|mine/subscriber ...
//   GET  /subreddits/search  q, include_over_18=on   /api/trending_subreddits -> {subreddit_names}
//   GET  /api/recommend/sr/{names}  omit -> [{sr_name}]   /api/trending_searches_v1 -> {trending_searches}
//   GET  /message/{where}  where = inbox|unread|messages|sent|mentions|...
//   GET  /api/multi/mine -> [LabeledMulti]   /api/multi/user/{u}/m/{name}   /user/{u}/m/{name}/{sort}
//   POST /api/multi/user/{u}/m/{name} (model)   DELETE /api/multi/user/{u}/m/{name}
//   POST /api/multi/copy (from, to, display_name)   PUT|DELETE /api/multi/user/{u}/m/{name}/r/{sub}
//   GET  /live/{id}/about -> LiveUpdateEvent   /live/{id} -> Listing of LiveUpdate   /prefs/friends -> UserList
//   GET  /api/needs_captcha -> true|false   POST /api/new_captcha -> {json: {data: {iden}}}
//   POST /api/vote (id, dir)   /api/save /api/unsave (id)   /api/report (thing_id, reason)   /api/report_user (user, reason)
//   POST /api/comment (thing_id, text) -> {json: {data: {things: [t1]}}}   /api/editusertext (thing_id, text)
//   POST /api/del (id)   /api/sendreplies (id, state)   /api/marknsfw /api/unmarknsfw (id)
//   POST /r/{sub}/api/selectflair (link, flair_template_id, text)   /api/block_user (name)
//   POST /api/submit (sr, kind, title, url, text, sendreplies, nsfw, spoiler, flair_id, flair_text, resubmit,
//        crosspost_fullname, image_alt, iden, captcha) -> {json: {data: {id, name, url | websocket_url}}}
//   POST /api/media/asset.json (filepath, mimetype)   /api/compose (to, subject, text, iden, captcha)
//   POST /api/read_message /api/unread_message (id)   /api/read_all_messages   /api/friend /api/unfriend (name, type=friend)
package net.dean.jraw;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.dean.jraw.http.HttpRequest;
import net.dean.jraw.http.LoggingMode;
import net.dean.jraw.http.NetworkException;
import net.dean.jraw.http.OkHttpAdapter;
import net.dean.jraw.http.RestResponse;
import net.dean.jraw.http.SubmissionRequest;
import net.dean.jraw.http.UserAgent;
import net.dean.jraw.http.oauth.OAuthData;
import net.dean.jraw.http.oauth.OAuthHelper;
import net.dean.jraw.models.Account;
import net.dean.jraw.models.Listing;
import net.dean.jraw.models.LoggedInAccount;
import net.dean.jraw.models.Rules;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Subreddit;
import net.dean.jraw.models.Thing;
import net.dean.jraw.models.TrendingSearch;
import net.dean.jraw.models.Trophy;
import net.dean.jraw.models.meta.SubmissionSerializer;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RedditClient {
    public static final String BASE_URL_PROPERTY = "reddit.base.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final UserAgent userAgent;
    private final OkHttpAdapter adapter;
    private final OAuthHelper oAuthHelper;
    private LoggingMode loggingMode = LoggingMode.ON_FAIL;
    private OAuthData oAuthData;
    private String authenticatedUser;

    public RedditClient(UserAgent userAgent, OkHttpAdapter adapter) {
        this.userAgent = userAgent;
        this.adapter = adapter;
        this.oAuthHelper = new OAuthHelper(this);
    }

    public String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    public void setLoggingMode(LoggingMode loggingMode) {
        this.loggingMode = loggingMode;
    }

    public OAuthHelper getOAuthHelper() {
        return oAuthHelper;
    }

    /**
     * Uses the token from now on and asks the server whose it is; a token without a user (a
     * userless sign-in) leaves no authenticated user.
     */
    public void authenticate(OAuthData data) {
        this.oAuthData = data;
        this.authenticatedUser = null;
        RestResponse me = execute(request().path("/api/v1/me").build(), false);
        if (me.isSuccessful() && me.getJson() != null && me.getJson().hasNonNull("name")) {
            authenticatedUser = me.getJson().get("name").asText();
        }
    }

    public boolean isAuthenticated() {
        return oAuthData != null;
    }

    public OAuthData getOAuthData() {
        return oAuthData;
    }

    public String getAuthenticatedUser() {
        return authenticatedUser;
    }

    public LoggedInAccount me() {
        return new LoggedInAccount(getJson("/api/v1/me", null));
    }

    public Account getUser(String name) {
        return new Account(getJson("/user/" + name + "/about", null).get("data"));
    }

    /**
     * A 404 for the name (no such subreddit) throws IllegalArgumentException; other failures
     * throw as any call does.
     */
    public Subreddit getSubreddit(String name) {
        try {
            return new Subreddit(getJson("/r/" + name + "/about", null).get("data"));
        } catch (NetworkException e) {
            if (e.getCode() == 404) {
                throw new IllegalArgumentException("Subreddit " + name + " does not exist", e);
            }
            throw e;
        }
    }

    public List<Trophy> getTrophies(String user) {
        List<Trophy> trophies = new ArrayList<>();
        for (JsonNode t : getJson("/api/v1/user/" + user + "/trophies", null).path("data").path("trophies")) {
            trophies.add(new Trophy(t.get("data")));
        }
        return trophies;
    }

    /**
     * Names of the subreddits trending today.
     */
    public List<String> getTrendingSubreddits() {
        List<String> names = new ArrayList<>();
        for (JsonNode n : getJson("/api/trending_subreddits", null).path("subreddit_names")) {
            names.add(n.asText());
        }
        return names;
    }

    /**
     * Names of subreddits like the given ones, leaving out those in omit (may be null).
     */
    public List<String> getRecommendations(List<String> subreddits, List<String> omit) {
        Map<String, String> args = new LinkedHashMap<>();
        if (omit != null && !omit.isEmpty()) {
            args.put("omit", String.join(",", omit));
        }
        List<String> names = new ArrayList<>();
        for (JsonNode n : getJson("/api/recommend/sr/" + String.join(",", subreddits), args)) {
            names.add(n.path("sr_name").asText());
        }
        return names;
    }

    /**
     * Subreddits whose name or description matches the query.
     */
    public List<Subreddit> searchSubreddits(String query, boolean includeNsfw) {
        Map<String, String> args = new LinkedHashMap<>();
        args.put("q", query);
        if (includeNsfw) {
            args.put("include_over_18", "on");
        }
        List<Subreddit> subs = new ArrayList<>();
        for (Object t : Listing.parse(getJson("/subreddits/search", args))) {
            if (t instanceof Subreddit) {
                subs.add((Subreddit) t);
            }
        }
        return subs;
    }

    public TrendingSearch.TrendingList getTrendingSearches() {
        return new TrendingSearch.TrendingList(getJson("/api/trending_searches_v1", null));
    }

    public Rules.ContentRules getRules(String subreddit) {
        return new Rules.ContentRules(getJson("/r/" + subreddit + "/about/rules", null));
    }

    /**
     * The things with the given fullnames, of any kind (/api/info).
     */
    public Listing<Thing> get(String... fullNames) {
        Map<String, String> args = new LinkedHashMap<>();
        args.put("id", String.join(",", fullNames));
        return Listing.parse(getJson("/api/info", args));
    }

    public Submission getSubmission(String id) {
        return getSubmission(new SubmissionRequest.Builder(id).build());
    }

    public Submission getSubmission(SubmissionRequest r) {
        Map<String, String> args = new LinkedHashMap<>();
        if (r.getSort() != null) {
            args.put("sort", r.getSort().name().toLowerCase());
        }
        if (r.getFocus() != null) {
            args.put("comment", r.getFocus());
        }
        if (r.getContext() != null) {
            args.put("context", r.getContext().toString());
        }
        if (r.getDepth() != null) {
            args.put("depth", r.getDepth().toString());
        }
        if (r.getLimit() != null) {
            args.put("limit", r.getLimit().toString());
        }
        return SubmissionSerializer.deserialize(getJson("/comments/" + r.getId(), args), r.getSort());
    }

    /**
     * Names and details of the accounts with the given fullnames (t2_...), keyed by fullname.
     */
    public RestResponse getUserDataByAccountIds(String... ids) {
        return execute(request().path("/api/user_data_by_account_ids")
                .query("ids", String.join(",", Arrays.asList(ids))).build(), false);
    }

    public HttpRequest.Builder request() {
        return new HttpRequest.Builder();
    }

    /**
     * Sends the request; a non-2xx answer throws NetworkException, a JSON answer with errors
     * throws ApiException.
     */
    public RestResponse execute(HttpRequest r) {
        return execute(r, true);
    }

    public JsonNode getJson(String path, Map<String, String> query) {
        return execute(request().path(path).query(query).build()).getJson();
    }

    public JsonNode postJson(String path, Map<String, String> form) {
        return execute(request().path(path).post(form).build()).getJson();
    }

    private RestResponse execute(HttpRequest r, boolean check) {
        HttpUrl.Builder url = HttpUrl.get(getBaseUrl()).newBuilder().encodedPath(r.getPath());
        for (Map.Entry<String, String> e : r.getQuery().entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        if ("GET".equals(r.getMethod())) {
            url.setQueryParameter("raw_json", "1");
        }
        Request.Builder req = new Request.Builder().url(url.build())
                .header("User-Agent", String.valueOf(userAgent));
        if (oAuthData != null && oAuthData.getAccessToken() != null) {
            req.header("Authorization", "bearer " + oAuthData.getAccessToken());
        }
        if (r.getForm() != null) {
            req.method(r.getMethod(), form(r.getForm()));
        } else if (!"GET".equals(r.getMethod())) {
            req.method(r.getMethod(), RequestBody.create(new byte[0], null));
        }
        return send(req.build(), check);
    }

    /**
     * POSTs to the token endpoint with the app's client id as Basic credentials.
     */
    public RestResponse requestToken(String clientId, Map<String, String> form) {
        HttpUrl url = HttpUrl.get(getBaseUrl()).newBuilder().encodedPath("/api/v1/access_token").build();
        Request req = new Request.Builder().url(url)
                .header("User-Agent", String.valueOf(userAgent))
                .header("Authorization", Credentials.basic(clientId == null ? "" : clientId, ""))
                .post(form(form))
                .build();
        return send(req, false);
    }

    private static RequestBody form(Map<String, String> args) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : args.entrySet()) {
            if (e.getValue() != null) {
                body.add(e.getKey(), e.getValue());
            }
        }
        return body.build();
    }

    private RestResponse send(Request req, boolean check) {
        try (Response response = adapter.getNativeClient().newCall(req).execute()) {
            String raw = response.body() == null ? "" : response.body().string();
            JsonNode json = null;
            if (!raw.isEmpty()) {
                try {
                    json = MAPPER.readTree(raw);
                } catch (IOException notJson) {
                    json = null;
                }
            }
            if (loggingMode == LoggingMode.ALWAYS
                    || (loggingMode == LoggingMode.ON_FAIL && !response.isSuccessful())) {
                System.err.println(req.method() + " " + req.url() + " -> " + response.code());
            }
            if (check) {
                if (!response.isSuccessful()) {
                    throw new NetworkException(response.code(), req.method() + " " + req.url().encodedPath()
                            + " answered " + response.code() + " " + response.message());
                }
                JsonNode errors = json == null ? null : json.path("json").get("errors");
                if (errors != null && errors.size() > 0) {
                    JsonNode first = errors.get(0);
                    throw new ApiException(first.path(0).asText(), first.path(1).asText());
                }
            }
            return new RestResponse(response.code(), raw, json);
        } catch (IOException e) {
            throw new NetworkException("Request failed: " + req.url(), e);
        }
    }
}
