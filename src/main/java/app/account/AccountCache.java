/*
 * Loads public account data for post and comment authors from the network and keeps it in two
 * size-bounded in-memory caches held by one lazily created instance. prefetchForContributions
 * gathers author fullnames and hands them to fetchAccounts, which removes duplicates, adds the t2_
 * prefix, drops names already cached and requests the rest in groups of 100. Each returned account
 * is stored as creation time plus link and comment karma through putAccount. Its over-18 profile
 * flag is stored separately, and only while ThresholdGate.refreshGate() is true. getAccount and
 * getOver18 only read the caches, so they return null until a fetch has filled the entry.
 */
package app.account;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.accounts.AccountManager2;
import app.censor.ThresholdGate;

import net.dean.jraw.models.Account;
import net.dean.jraw.models.PublicContribution;

import app.lists.ListUtils;
import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.http.RestResponse;

/**
 * Fetches and caches public account info and the over-18 profile flag,
 * keyed by account fullname. Failures silently skip the affected entries.
 */
public class AccountCache {

    private static AccountCache instance;

    /**
     * Keyed by t2_-prefixed fullname because putAccount normalises every key; Guava evicts entries
     * once the size bound of 2000 is exceeded.
     */
    private Cache<String, CachedAccount> accounts = CacheBuilder.newBuilder()
            .maximumSize(2000)
            .build();
    /**
     * Keyed by the id exactly as it appears in the response JSON, with no prefix normalisation,
     * and bounded like accounts.
     */
    private Cache<String, Boolean> over18Flags = CacheBuilder.newBuilder()
            .maximumSize(2000)
            .build();

    private AccountCache() {
    }

    /**
     * A name already starting with t2_ is kept and any other gets t2_ prepended, so "alice"
     * becomes "t2_alice" and "t2_x9" stays as it is. Input order is kept, and a null list gives an
     * empty list.
     */
    private List<String> withT2Prefix(List<String> usernames) {
        List<String> result = new ArrayList<>();
        if (usernames == null) {
            return result;
        }
        for (String u : usernames) {
            if (StringUtils.startsWith(u, "t2_")) {
                result.add(u);
            } else {
                result.add("t2_" + u);
            }
        }
        return result;
    }

    /**
     * Always returns false.
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls end up
     * sharing one instance.
     */
    public static synchronized AccountCache getInstance() {
        return instance == null ? (instance = new AccountCache()) : instance;
    }

    /**
     * Null keys or values are dropped here because Guava caches reject them with a
     * NullPointerException.
     */
    private void putOver18(String username, Boolean over18) {
        if (username == null || over18 == null) {
            return;
        }
        over18Flags.put(username, over18);
    }

    /**
     * Fetch account info for the given usernames, with cache-miss filtering and
     * batching. Synchronous — call from a background thread.
     */
    public void fetchAccounts(List<String> usernames) {
        if (usernames == null) {
            return;
        }

        // Duplicates are removed through a HashSet before prefixing, so requests follow hash order
        // rather than input order; e.g. [bob, t2_abc, bob] becomes t2_bob and t2_abc.
        List<String> qualifiedNames = withT2Prefix(new ArrayList<>(new HashSet<>(usernames)));
        // Only names without an account entry are requested, so an account that is cached but has
        // no over-18 flag is not fetched again.
        List<String> toFetch = filterUncached(qualifiedNames);
        if (ListUtils.isEmpty(toFetch)) {
            return;
        }

        // Request the ids in batches of 100
        List<List<String>> batches = Lists.partition(toFetch, 100);
        // 250 uncached names give partition views of 100, 100 and 50 names, and each view is sent
        // as one request.
        for (List<String> batch : batches) {
            RestResponse response = AccountManager2.getInstance().getRedditClient()
                    .getUserDataByAccountIds(batch.toArray(new String[0]));
            // A failed response ends the whole loop, so the batches after it are not requested in
            // this call.
            if (!response.isSuccessful()) {
                break;
            }
            // An exception while reading the body skips the rest of this batch, and the loop then
            // moves on to the next batch.
            try {
                JsonNode root = response.getJson();
                Iterator<Map.Entry<String, JsonNode>> it = root.fields();
                while (it.hasNext()) {
                    // The per-entry catch drops one unparsable account while the other entries of
                    // the same response are still cached.
                    try {
                        Map.Entry<String, JsonNode> entry = it.next();
                        String key = entry.getKey();
                        Account account = new Account(entry.getValue());
                        putAccount(key, new CachedAccount(account.getCreated().getTime(), account.getLinkKarma(), account.getCommentKarma()));
                        // When refreshGate() is false, no flag is read and any flag stored earlier
                        // stays unchanged.
                        if (ThresholdGate.getInstance().refreshGate()) {
                            Boolean over18 = account.data("profile_over_18", Boolean.class);
                            putOver18(key, over18);
                        }
                    } catch (Throwable t) {
                        // skip malformed entry
                    }
                }
            } catch (Throwable t) {
                // skip malformed batch
            }
        }
    }

    /**
     * Collects each contribution's author_fullname, skipping contributions that have none, and
     * calls fetchAccounts on the calling thread, so this call also blocks for the network
     * requests.
     */
    public void prefetchForContributions(List<? extends PublicContribution> contributions) {
        if (isEnabled()) return;

        if (contributions == null) {
            return;
        }
        List<String> authors = new ArrayList<>();
        for (PublicContribution pc : contributions) {
            String authorId = pc.data("author_fullname");
            if (authorId != null) {
                authors.add(authorId);
            }
        }
        fetchAccounts(authors);
    }

    /**
     * Get cached account info for the given username. Returns null if not
     * cached.
     */
    public CachedAccount getAccount(String username) {
        if (username == null) {
            return null;
        }
        // The name is looked up exactly as given, and entries are stored under t2_-prefixed keys,
        // so an unprefixed name always misses.
        return accounts.getIfPresent(username);
    }

    /**
     * Returns the subset of usernames not currently in the cache.
     */
    public List<String> filterUncached(List<String> usernames) {
        List<String> missing = new ArrayList<>();
        if (usernames == null) {
            return missing;
        }
        for (String username : usernames) {
            // Names are compared as given, which is why fetchAccounts passes names that already
            // carry the prefix.
            if (accounts.getIfPresent(username) == null) {
                missing.add(username);
            }
        }
        return missing;
    }

    public Boolean getOver18(String username) {
        if (username == null) {
            return null;
        }
        return over18Flags.getIfPresent(username);
    }

    public void putAccount(String username, CachedAccount acc) {
        if (username == null || acc == null) {
            return;
        }
        // Uses the same prefix rule as withT2Prefix, so manual puts and fetched entries share one
        // key form.
        String key = StringUtils.startsWith(username, "t2_") ? username : "t2_" + username;
        accounts.put(key, acc);
    }

}
