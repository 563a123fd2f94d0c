// Stand-in for JRAW's Endpoints: the API routes this client calls (see RedditClient's list).
package net.dean.jraw;

/**
 * Holds only the routes this client calls, each with its verb and URI pattern, whereas JRAW's
 * Endpoints enum is generated from the API documentation and lists far more routes.
 */
public enum Endpoints {
    GET_API_V1_ME("GET", "/api/v1/me"),
    GET_API_V1_ME_PREFS("GET", "/api/v1/me/prefs"),
    POST_API_V1_ME_PREFS("POST", "/api/v1/me/prefs"),
    GET_USER_USERNAME_ABOUT("GET", "/user/{username}/about"),
    GET_API_V1_USER_USERNAME_TROPHIES("GET", "/api/v1/user/{username}/trophies"),
    GET_API_USER_DATA_BY_ACCOUNT_IDS("GET", "/api/user_data_by_account_ids"),
    GET_USER_USERNAME_WHERE("GET", "/user/{username}/{where}"),
    GET_R_SUBREDDIT_ABOUT("GET", "/r/{subreddit}/about"),
    GET_R_SUBREDDIT_ABOUT_RULES("GET", "/r/{subreddit}/about/rules"),
    GET_R_SUBREDDIT_API_LINK_FLAIR_V2("GET", "/r/{subreddit}/api/link_flair_v2"),
    GET_R_SUBREDDIT_SORT("GET", "/r/{subreddit}/{sort}"),
    GET_DOMAIN_DOMAIN_SORT("GET", "/domain/{domain}/{sort}"),
    GET_BY_ID_NAMES("GET", "/by_id/{names}"),
    GET_API_INFO("GET", "/api/info"),
    GET_DUPLICATES_ARTICLE("GET", "/duplicates/{article}"),
    GET_COMMENTS_ARTICLE("GET", "/comments/{article}"),
    GET_API_MORECHILDREN("GET", "/api/morechildren"),
    GET_SEARCH("GET", "/search"),
    GET_USER_USERNAME_M_MULTI_SEARCH("GET", "/user/{username}/m/{multi}/search"),
    GET_USER_USERNAME_M_MULTI_SORT("GET", "/user/{username}/m/{multi}/{sort}"),
    GET_SORT("GET", "/{sort}"),
    GET_R_SUBREDDIT_SEARCH("GET", "/r/{subreddit}/search"),
    GET_SUBREDDITS_WHERE("GET", "/subreddits/{where}"),
    GET_MESSAGE_WHERE("GET", "/message/{where}"),
    GET_API_MULTI_MINE("GET", "/api/multi/mine"),
    GET_API_MULTI_MULTIPATH("GET", "/api/multi/{multipath}"),
    POST_API_MULTI_MULTIPATH("POST", "/api/multi/{multipath}"),
    DELETE_API_MULTI_MULTIPATH("DELETE", "/api/multi/{multipath}"),
    POST_API_MULTI_COPY("POST", "/api/multi/copy"),
    PUT_API_MULTI_MULTIPATH_R_SRNAME("PUT", "/api/multi/{multipath}/r/{srname}"),
    DELETE_API_MULTI_MULTIPATH_R_SRNAME("DELETE", "/api/multi/{multipath}/r/{srname}"),
    GET_LIVE_THREAD_ABOUT("GET", "/live/{thread}/about"),
    GET_LIVE_THREAD("GET", "/live/{thread}"),
    GET_PREFS_WHERE("GET", "/prefs/{where}"),
    GET_API_TRENDING_SEARCHES_V1("GET", "/api/trending_searches_v1"),
    GET_API_NEEDS_CAPTCHA("GET", "/api/needs_captcha"),
    POST_API_NEW_CAPTCHA("POST", "/api/new_captcha"),
    POST_API_VOTE("POST", "/api/vote"),
    POST_API_SAVE("POST", "/api/save"),
    POST_API_UNSAVE("POST", "/api/unsave"),
    POST_API_REPORT("POST", "/api/report"),
    POST_API_COMMENT("POST", "/api/comment"),
    POST_API_EDITUSERTEXT("POST", "/api/editusertext"),
    POST_API_DEL("POST", "/api/del"),
    POST_API_SENDREPLIES("POST", "/api/sendreplies"),
    POST_API_SUBMIT("POST", "/api/submit"),
    POST_API_MEDIA_ASSET_JSON("POST", "/api/media/asset.json"),
    POST_API_COMPOSE("POST", "/api/compose"),
    POST_API_READ_MESSAGE("POST", "/api/read_message"),
    POST_API_UNREAD_MESSAGE("POST", "/api/unread_message"),
    POST_API_READ_ALL_MESSAGES("POST", "/api/read_all_messages"),
    POST_API_FRIEND("POST", "/api/friend"),
    POST_API_UNFRIEND("POST", "/api/unfriend"),
    POST_API_REPORT_USER("POST", "/api/report_user"),
    POST_API_MARKNSFW("POST", "/api/marknsfw"),
    POST_API_UNMARKNSFW("POST", "/api/unmarknsfw"),
    POST_R_SUBREDDIT_API_SELECTFLAIR("POST", "/r/{subreddit}/api/selectflair"),
    POST_API_V1_ACCESS_TOKEN("POST", "/api/v1/access_token"),
    GET_API_TRENDING_SUBREDDITS("GET", "/api/trending_subreddits"),
    GET_API_RECOMMEND_SR_SRNAMES("GET", "/api/recommend/sr/{srnames}"),
    POST_API_BLOCK_USER("POST", "/api/block_user"),
    GET_ORIGINAL_CATEGORY_SORT("GET", "/original/{category}/{sort}");

    private final Endpoint endpoint;

    Endpoints(String verb, String uri) {
        this.endpoint = new Endpoint(verb, uri);
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }
}
