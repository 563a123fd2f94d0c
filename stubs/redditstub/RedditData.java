// Stand-in for Reddit's servers: the in-memory state of the small Reddit-like server, seeded from seed.json.
package redditstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Users, subreddits, posts, comments, messages, multireddits and live threads, with each user's
 * votes, saves, hides and subscriptions. Answers are built from this state in Reddit's JSON shapes.
 */
public class RedditData {
    static final JsonNodeFactory F = JsonNodeFactory.instance;
    static final ObjectMapper MAPPER = new ObjectMapper();

    final Map<String, ObjectNode> users = new LinkedHashMap<>();
    final Map<String, ObjectNode> subreddits = new LinkedHashMap<>();
    final Map<String, ObjectNode> posts = new LinkedHashMap<>();
    final Map<String, ObjectNode> comments = new LinkedHashMap<>();
    final Map<String, ObjectNode> messages = new LinkedHashMap<>();
    final Map<String, ObjectNode> multis = new LinkedHashMap<>();
    final Map<String, ObjectNode> liveThreads = new LinkedHashMap<>();
    final Map<String, List<ObjectNode>> liveUpdates = new HashMap<>();
    final Map<String, Integer> votes = new HashMap<>();
    final Set<String> saved = new HashSet<>();
    final Set<String> hidden = new HashSet<>();
    final Map<String, Set<String>> subscriptions = new HashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>();
    final Map<String, ArrayNode> trophies = new HashMap<>();
    final Map<String, ObjectNode> prefs = new HashMap<>();
    final Map<String, JsonNode> gifs = new HashMap<>();
    ArrayNode trending = F.arrayNode();
    /** The site-wide report reasons that every rules answer carries (Reddit's site_rules_flow). */
    ArrayNode siteRulesFlow = F.arrayNode();
    long nextId = 1000;
    long now = System.currentTimeMillis() / 1000;

    public static RedditData load(InputStream in) throws IOException {
        RedditData d = new RedditData();
        JsonNode seed = MAPPER.readTree(in);
        for (JsonNode u : seed.path("users")) {
            ObjectNode user = ((ObjectNode) u).deepCopy();
            String name = user.path("name").asText();
            user.put("id", d.newId());
            user.put("created_utc", d.now - 86400L * 400);
            d.users.put(name.toLowerCase(Locale.ROOT), user);
            Set<String> subs = new HashSet<>();
            for (JsonNode s : u.path("subscriptions")) subs.add(s.asText().toLowerCase(Locale.ROOT));
            d.subscriptions.put(name.toLowerCase(Locale.ROOT), subs);
            Set<String> fr = new HashSet<>();
            for (JsonNode s : u.path("friends")) fr.add(s.asText());
            d.friends.put(name.toLowerCase(Locale.ROOT), fr);
            d.trophies.put(name.toLowerCase(Locale.ROOT), u.has("trophies") ? (ArrayNode) u.get("trophies") : F.arrayNode());
            user.remove("subscriptions");
            user.remove("friends");
            user.remove("trophies");
        }
        for (JsonNode s : seed.path("subreddits")) {
            ObjectNode sub = ((ObjectNode) s).deepCopy();
            String id = s.has("id") ? s.path("id").asText() : d.newId();
            sub.put("id", id);
            sub.put("name", "t5_" + id);
            sub.put("url", "/r/" + sub.path("display_name").asText() + "/");
            sub.put("display_name_prefixed", "r/" + sub.path("display_name").asText());
            sub.put("created_utc", d.now - 86400L * 2000);
            d.subreddits.put(sub.path("display_name").asText().toLowerCase(Locale.ROOT), sub);
        }
        int age = 0;
        for (JsonNode p : seed.path("posts")) {
            ObjectNode post = d.newPost(p.path("author").asText(), p.path("subreddit").asText(),
                    p.path("title").asText(), p.path("url").asText(null), p.path("selftext").asText(""));
            post.put("created_utc", d.now - 3600L * (++age));
            post.put("score", p.path("score").asInt(1));
            post.put("gilded", p.path("gilded").asInt(0));
            post.put("over_18", p.path("over_18").asBoolean(false));
            post.put("is_original_content", p.has("oc_category"));
            if (p.has("oc_category")) post.put("oc_category", p.path("oc_category").asText());
            if (p.has("link_flair_text")) post.put("link_flair_text", p.path("link_flair_text").asText());
            for (String gallery : new String[] {"is_gallery", "gallery_data", "media_metadata"}) if (p.has(gallery)) post.set(gallery, p.get(gallery));
            for (JsonNode c : p.path("comments")) d.seedComment(post, post.path("name").asText(), c, 0);
        }
        for (JsonNode m : seed.path("messages")) {
            d.newMessage(m.path("author").asText(), m.path("dest").asText(), m.path("subject").asText(),
                    m.path("body").asText(), null).put("created_utc", d.now);
        }
        for (JsonNode m : seed.path("multis")) {
            ObjectNode multi = ((ObjectNode) m).deepCopy();
            multi.put("path", "/user/" + multi.path("owner").asText() + "/m/" + multi.path("name").asText());
            multi.put("created_utc", d.now - 86400);
            d.multis.put(multi.path("path").asText().toLowerCase(Locale.ROOT), multi);
        }
        for (JsonNode l : seed.path("live")) {
            ObjectNode live = ((ObjectNode) l).deepCopy();
            List<ObjectNode> updates = new ArrayList<>();
            for (JsonNode u : l.path("updates")) {
                ObjectNode up = d.newLiveUpdate(u.path("author").asText(), u.path("body").asText());
                up.put("created_utc", d.now - 60L * (updates.size() + 1));
                updates.add(up);
            }
            live.remove("updates");
            live.put("description_html", bodyHtml(live.path("description").asText()));
            live.put("resources_html", bodyHtml(live.path("resources").asText()));
            d.liveThreads.put(live.path("id").asText(), live);
            d.liveUpdates.put(live.path("id").asText(), updates);
        }
        if (seed.has("trending")) d.trending = (ArrayNode) seed.get("trending");
        if (seed.has("site_rules_flow")) d.siteRulesFlow = (ArrayNode) seed.get("site_rules_flow");
        for (JsonNode g : seed.path("gifs")) d.gifs.put(g.path("gfyName").asText().toLowerCase(Locale.ROOT), g);
        return d;
    }

    String newId() {
        return Long.toString(nextId++, 36);
    }

    private void seedComment(ObjectNode post, String parent, JsonNode c, int depth) {
        ObjectNode comment = newComment(c.path("author").asText(), parent, c.path("body").asText());
        comment.put("created_utc", now);
        comment.put("score", c.path("score").asInt(1));
        comment.put("gilded", c.path("gilded").asInt(0));
        comment.put("controversiality", c.path("controversiality").asInt(0));
        if (c.has("author_flair_text")) comment.put("author_flair_text", c.path("author_flair_text").asText());
        for (JsonNode r : c.path("replies")) seedComment(post, comment.path("name").asText(), r, depth + 1);
    }

    synchronized ObjectNode newPost(String author, String sub, String title, String url, String selftext) {
        String id = newId();
        ObjectNode p = F.objectNode();
        ObjectNode sr = subreddits.get(sub.toLowerCase(Locale.ROOT));
        String srName = sr == null ? sub : sr.path("display_name").asText();
        boolean self = url == null || url.isEmpty();
        String permalink = "/r/" + srName + "/comments/" + id + "/" + slug(title) + "/";
        p.put("id", id);
        p.put("name", "t3_" + id);
        p.put("title", title);
        p.put("author", author);
        p.put("subreddit", srName);
        p.put("subreddit_id", sr == null ? "" : sr.path("name").asText());
        p.put("subreddit_name_prefixed", "r/" + srName);
        p.put("selftext", selftext);
        p.put("is_self", self);
        p.put("url", self ? RedditServer.baseUrl() + permalink : url);
        p.put("domain", self ? "self." + srName : domain(url));
        p.put("permalink", permalink);
        p.put("thumbnail", self ? "self" : "default");
        p.put("created_utc", now());
        p.put("score", 1);
        p.put("num_comments", 0);
        p.put("over_18", false);
        p.put("spoiler", false);
        p.put("locked", false);
        p.put("archived", false);
        p.put("stickied", false);
        p.put("gilded", 0);
        p.putNull("link_flair_text");
        p.putNull("edited");
        posts.put(id, p);
        return p;
    }

    synchronized ObjectNode newLiveUpdate(String author, String body) {
        String id = newId();
        ObjectNode up = F.objectNode();
        up.put("id", id);
        up.put("name", "LiveUpdate_" + id);
        up.put("author", author);
        up.put("body", body);
        up.put("body_html", bodyHtml(body));
        up.put("created_utc", now());
        up.set("embeds", F.arrayNode());
        return up;
    }

    synchronized ObjectNode newComment(String author, String parent, String body) {
        String id = newId();
        ObjectNode c = F.objectNode();
        String linkId = parent.startsWith("t3_") ? parent : comments.get(parent.substring(3)).path("link_id").asText();
        ObjectNode post = posts.get(linkId.substring(3));
        c.put("id", id);
        c.put("name", "t1_" + id);
        c.put("parent_id", parent);
        c.put("link_id", linkId);
        c.put("author", author);
        c.put("body", body);
        c.put("body_html", bodyHtml(body));
        c.put("subreddit", post.path("subreddit").asText());
        c.put("link_title", post.path("title").asText());
        c.put("permalink", post.path("permalink").asText() + id + "/");
        c.put("created_utc", now());
        c.put("score", 1);
        c.put("gilded", 0);
        c.put("controversiality", 0);
        c.put("stickied", false);
        c.put("score_hidden", false);
        c.put("archived", false);
        c.put("locked", false);
        c.put("is_submitter", author.equals(post.path("author").asText()));
        c.putNull("edited");
        comments.put(id, c);
        post.put("num_comments", post.path("num_comments").asInt() + 1);
        if (parent.startsWith("t1_")) {
            String parentAuthor = comments.get(parent.substring(3)).path("author").asText();
            ObjectNode reply = newMessage(author, parentAuthor, "comment reply", body, c);
            reply.put("was_comment", true);
        }
        return c;
    }

    synchronized ObjectNode newMessage(String author, String dest, String subject, String body, ObjectNode comment) {
        String id = newId();
        ObjectNode m = F.objectNode();
        m.put("id", id);
        m.put("name", (comment == null ? "t4_" : "t1_") + id);
        m.put("author", author);
        m.put("dest", dest);
        m.put("subject", subject);
        m.put("body", body);
        m.put("body_html", bodyHtml(body));
        m.put("new", true);
        m.put("was_comment", false);
        m.put("created_utc", now());
        m.put("context", comment == null ? "" : comment.path("permalink").asText() + "?context=3");
        m.put("parent_id", comment == null ? null : comment.path("parent_id").asText());
        m.put("replies", "");
        messages.put(id, m);
        return m;
    }

    /** Reddit's body_html: the text's paragraphs in a "md" div, links as anchors, escaped once more as Reddit sends it. */
    static String bodyHtml(String body) {
        StringBuilder html = new StringBuilder("<div class=\"md\">");
        for (String para : body.split("\n\\s*\n")) {
            html.append("<p>").append(escapeHtml(para).replaceAll("\\[([^\\]]*)\\]\\((https?://[^)\\s]+)\\)", "<a href=\"$2\">$1</a>")
                    .replaceAll("(?<![\">])https?://[^\\s<\"]*[^\\s<\".,;:!?)]", "<a href=\"$0\">$0</a>")).append("</p>\n");
        }
        return escapeHtml(html.append("</div>").toString());
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    long now() {
        return Math.max(now, System.currentTimeMillis() / 1000);
    }


    static String slug(String title) {
        String s = title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
        return s.length() > 40 ? s.substring(0, 40) : s;
    }

    static String domain(String url) {
        String d = url.replaceFirst("^[a-z]+://", "");
        int i = d.indexOf('/');
        return (i < 0 ? d : d.substring(0, i)).replaceFirst("^www\\.", "");
    }

    /** Looks a thing up by its fullname (t1_, t3_, t4_, t5_). */
    ObjectNode byFullname(String fullname) {
        if (fullname == null || fullname.length() < 4) return null;
        String id = fullname.substring(3);
        switch (fullname.substring(0, 3)) {
            case "t1_":
                return comments.containsKey(id) ? comments.get(id) : messages.get(id);
            case "t3_":
                return posts.get(id);
            case "t4_":
                return messages.get(id);
            case "t5_":
                return subreddits.values().stream().filter(s -> s.path("name").asText().equals(fullname))
                        .findFirst().orElse(null);
            default:
                return null;
        }
    }

    /** A copy of a post or comment with the fields that depend on who asks. */
    ObjectNode view(ObjectNode thing, String user) {
        ObjectNode v = thing.deepCopy();
        String key = user + "|" + thing.path("name").asText();
        Integer dir = votes.get(key);
        if (dir == null || dir == 0) v.putNull("likes");
        else v.put("likes", dir > 0);
        v.put("saved", saved.contains(key));
        v.put("hidden", hidden.contains(key));
        v.put("ups", Math.max(0, v.path("score").asInt()));
        v.put("downs", 0);
        if (v.has("body")) v.put("body_html", bodyHtml(v.path("body").asText()));
        if (v.has("selftext")) v.put("selftext_html", v.path("selftext").asText().isEmpty() ? null : bodyHtml(v.path("selftext").asText()));
        return v;
    }

    static ObjectNode thing(String kind, ObjectNode data) {
        ObjectNode t = F.objectNode();
        t.put("kind", kind);
        t.set("data", data);
        return t;
    }

    /** A Listing of the things that pass the filter, sorted, paged by after/before/limit. */
    ObjectNode listing(List<ObjectNode> all, String kind, String user, Map<String, String> q) {
        int limit = Math.min(100, Math.max(1, parseInt(q.get("limit"), 25)));
        int start = 0;
        String after = q.get("after");
        String before = q.get("before");
        if (after != null && !after.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).path("name").asText().equals(after)) start = i + 1;
            }
        } else if (before != null && !before.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).path("name").asText().equals(before)) start = Math.max(0, i - limit);
            }
        }
        int end = Math.min(all.size(), start + limit);
        ArrayNode children = F.arrayNode();
        for (ObjectNode t : all.subList(start, end)) {
            String k = kind != null ? kind : t.path("name").asText().substring(0, 2);
            children.add(thing(k, t.has("score") ? view(t, user) : t.deepCopy()));
        }
        ObjectNode data = F.objectNode();
        data.set("children", children);
        if (end < all.size()) data.put("after", all.get(end - 1).path("name").asText());
        else data.putNull("after");
        if (start > 0) data.put("before", all.get(start).path("name").asText());
        else data.putNull("before");
        data.put("dist", children.size());
        return thing("Listing", data);
    }

    static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Posts of the given subreddits (all when null), visible to the user, in the requested order. */
    List<ObjectNode> sortedPosts(Set<String> subs, String sort, String time, String user, Predicate<ObjectNode> also) {
        long cutoff = cutoff(time);
        List<ObjectNode> list = posts.values().stream()
                .filter(p -> subs == null || subs.contains(p.path("subreddit").asText().toLowerCase(Locale.ROOT)))
                .filter(p -> !hidden.contains(user + "|" + p.path("name").asText()))
                .filter(p -> p.path("created_utc").asLong() >= cutoff)
                .filter(also)
                .collect(Collectors.toList());
        list.sort(order(sort == null ? "hot" : sort));
        return list;
    }

    long cutoff(String time) {
        if (time == null) return 0;
        switch (time) {
            case "hour": return now() - 3600;
            case "day": return now() - 86400;
            case "week": return now() - 7 * 86400L;
            case "month": return now() - 30 * 86400L;
            case "year": return now() - 365 * 86400L;
            default: return 0;
        }
    }

    static Comparator<ObjectNode> order(String sort) {
        Comparator<ObjectNode> newest = Comparator.comparingLong((ObjectNode p) -> p.path("created_utc").asLong()).reversed();
        Comparator<ObjectNode> top = Comparator.comparingInt((ObjectNode p) -> p.path("score").asInt()).reversed();
        switch (sort) {
            case "new":
                return newest;
            case "top":
            case "best":
                return top.thenComparing(newest);
            case "controversial":
                return Comparator.comparingInt((ObjectNode p) -> Math.abs(p.path("score").asInt())).thenComparing(newest);
            case "old":
                return newest.reversed();
            case "rising":
                return Comparator.comparingDouble((ObjectNode p) -> -p.path("num_comments").asInt()
                        / (1.0 + (System.currentTimeMillis() / 1000 - p.path("created_utc").asLong()) / 3600.0));
            default:
                return Comparator.comparingDouble((ObjectNode p) -> -(Math.log10(Math.max(1, Math.abs(p.path("score").asInt())))
                        + p.path("created_utc").asLong() / 45000.0));
        }
    }

    /** The comment tree of a post, cut at depth and limit with "more" children as Reddit does. */
    ArrayNode commentTree(String parent, String sort, String user, int depth, int[] budget) {
        List<ObjectNode> kids = comments.values().stream().filter(c -> c.path("parent_id").asText().equals(parent))
                .collect(Collectors.toList());
        kids.sort(order("confidence".equals(sort) ? "top" : sort == null ? "top" : sort));
        ArrayNode out = F.arrayNode();
        List<String> rest = new ArrayList<>();
        for (ObjectNode c : kids) {
            if (budget[0] <= 0 || depth >= budget[1]) {
                rest.add(c.path("id").asText());
                continue;
            }
            budget[0]--;
            ObjectNode v = view(c, user);
            v.put("depth", depth);
            ArrayNode replies = commentTree(c.path("name").asText(), sort, user, depth + 1, budget);
            if (replies.size() == 0) v.put("replies", "");
            else {
                ObjectNode data = F.objectNode();
                data.set("children", replies);
                data.putNull("after");
                data.putNull("before");
                v.set("replies", thing("Listing", data));
            }
            out.add(thing("t1", v));
        }
        if (!rest.isEmpty()) out.add(more(parent, rest, depth));
        return out;
    }

    ObjectNode more(String parent, List<String> ids, int depth) {
        ObjectNode m = F.objectNode();
        m.put("id", ids.get(0));
        m.put("name", "t1_" + ids.get(0));
        m.put("parent_id", parent);
        m.put("depth", depth);
        m.put("count", ids.size());
        ArrayNode c = m.putArray("children");
        ids.forEach(c::add);
        return thing("more", m);
    }

    ObjectNode subredditView(ObjectNode sub, String user) {
        ObjectNode v = sub.deepCopy();
        Set<String> mine = subscriptions.getOrDefault(user, Set.of());
        v.put("user_is_subscriber", mine.contains(sub.path("display_name").asText().toLowerCase(Locale.ROOT)));
        v.put("subscribers", sub.path("subscribers").asLong()
                + subscriptions.values().stream().filter(s -> s.contains(sub.path("display_name").asText().toLowerCase(Locale.ROOT))).count());
        v.put("accounts_active", Math.max(1, v.path("subscribers").asLong() / 100));
        v.put("description_html", v.path("description").asText());
        return v;
    }

    /** The profile subreddit Reddit keeps for every user: u_name, with the user's title and description. */
    ObjectNode profileSubreddit(ObjectNode user) {
        String name = user.path("name").asText();
        ObjectNode v = F.objectNode();
        v.put("id", user.path("id").asText());
        v.put("name", "t5_" + user.path("id").asText());
        v.put("display_name", "u_" + name);
        v.put("display_name_prefixed", "u/" + name);
        v.put("url", "/user/" + name + "/");
        v.put("subreddit_type", "user");
        v.put("over18", false);
        v.put("created_utc", user.path("created_utc").asLong());
        v.put("title", user.path("title").asText(""));
        v.put("public_description", user.path("description").asText(""));
        v.put("public_description_html", user.path("description").asText(""));
        return v;
    }

    ObjectNode account(ObjectNode user, boolean me) {
        ObjectNode v = user.deepCopy();
        String name = user.path("name").asText();
        int linkKarma = posts.values().stream().filter(p -> p.path("author").asText().equals(name))
                .mapToInt(p -> p.path("score").asInt()).sum();
        int commentKarma = comments.values().stream().filter(c -> c.path("author").asText().equals(name))
                .mapToInt(c -> c.path("score").asInt()).sum();
        v.put("link_karma", linkKarma);
        v.put("comment_karma", commentKarma);
        v.put("total_karma", linkKarma + commentKarma);
        if (me) {
            v.put("inbox_count", messages.values().stream()
                    .filter(m -> m.path("dest").asText().equalsIgnoreCase(name) && m.path("new").asBoolean()).count());
            v.put("has_mail", v.path("inbox_count").asInt() > 0);
        }
        return v;
    }

    /** The multi as the user sees it: editable by its owner only. */
    ObjectNode multiView(ObjectNode multi, String me) {
        ObjectNode v = multiView(multi);
        ((ObjectNode) v.path("data")).put("can_edit", multi.path("owner").asText().equalsIgnoreCase(me));
        return v;
    }

    ObjectNode multiView(ObjectNode multi) {
        ObjectNode v = multi.deepCopy();
        v.put("display_name", v.path("name").asText());
        ArrayNode subs = F.arrayNode();
        for (JsonNode s : multi.path("subreddits")) subs.addObject().put("name", s.isObject() ? s.path("name").asText() : s.asText());
        v.set("subreddits", subs);
        return thing("LabeledMulti", v);
    }
}
