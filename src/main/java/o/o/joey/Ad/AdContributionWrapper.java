/*
 * Stands in a feed as a Contribution item that carries a native ad, fetched lazily from a cache.
 * buildJsonNode gives each wrapper its own increasing id. getAd takes an ad from NativeAdCache; if
 * none is ready, the wrapper stays a waiter and onAdReady later stores the ad and posts an
 * AdContributionHolder event. A visibility count drives the idle time, and dispose stops waiting
 * and releases the ad.
 */
package o.o.joey.Ad;

import android.os.SystemClock;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.ads.nativead.NativeAd;

import net.dean.jraw.models.Contribution;

import app.holder.AdContributionHolder;

import app.ads2.NativeAdDestroyer;

import app.ads4.AdGate;

import app.nativead.NativeAdCache;

import org.greenrobot.eventbus.EventBus;

public class AdContributionWrapper extends Contribution implements NativeAdCache.AdWaiter {

    private static long lastId = 0;
    NativeAd ad;
    private int refCount = 0;
    boolean disposed = false;
    private Long idleSince = null;

    public AdContributionWrapper() {
        super(buildJsonNode());
    }

    public static JsonNode buildJsonNode() {
        ObjectNode rootNode = JsonNodeFactory.instance.objectNode();
        long id = SystemClock.uptimeMillis();
        // Two wrappers built in the same millisecond still get distinct ids: with uptime 5000 and
        // lastId 5000, the id becomes 5001.
        if(id <= lastId) {
            id = lastId + 1;
        }
        lastId = id;
        rootNode.put("id", id);
        rootNode.put("name", id);
        rootNode.put("created_utc", id);
        return rootNode;
    }

    private void setAd(NativeAd ad) {
        // A Facebook ad that the gate currently blocks is destroyed at once and treated as no ad.
        if(AdGate.isFacebookAd(ad) && (!AdGate.shouldShowAd())) {
            NativeAdDestroyer.getInstance().destroy(ad);
            ad = null;
        }
        this.ad = ad;
        // The held ad is registered in, or removed from, the app.ads3 cache so that cache matches
        // the field.
        if(this.ad == null) {
            app.ads3.NativeAdCache.getInstance().remove(this);
        } else {
            app.ads3.NativeAdCache.getInstance().put(this, ad);
        }
    }

    public void dispose() {
        this.disposed = true;
        releaseAd();
    }

    public NativeAd getAd() {
        if(ad == null) {
            setAd(NativeAdCache.getInstance().takeAd(this));
        }
        return ad;
    }

    public Long getIdleTime() {
        if(idleSince == null) {
            return null;
        } else {
            return SystemClock.uptimeMillis() - idleSince;
        }
    }

    public void releaseAd() {
        if(ad != null) {
            // A local copy is kept because setAd(null) clears the field before the ad is
            // destroyed.
            NativeAd ad = this.ad;
            setAd(null);
            NativeAdDestroyer.getInstance().destroy(ad);
        }
    }

    @Override
    public void onAdReady(NativeAd ad) {
        setAd(ad);
        EventBus.getDefault().post(new AdContributionHolder(this));
    }

    @Override
    public boolean isWaiting() {
        // Ads keep being accepted until dispose is called.
        return !this.disposed;
    }

    public void onVisibilityChanged(boolean increment) {
        if(increment) {
            this.refCount++;
        } else {
            this.refCount--;
        }

        // Idle time is measured from when the count drops to zero or below; getIdleTime returns
        // null while any view holds it.
        if(refCount > 0) {
            idleSince = null;
        } else {
            idleSince = SystemClock.uptimeMillis();
        }
    }

}
