// Stand-in for JRAW's multireddit update request: owner, name, visibility and subreddits of a multireddit.
package net.dean.jraw.http;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.GalnoNia;

public class GalnoNiaUpdateRequest {
    private final String owner;
    private final String name;
    private final GalnoNia.Visibility visibility;
    private final List<String> subreddits;

    private GalnoNiaUpdateRequest(Builder b) {
        this.owner = b.owner;
        this.name = b.name;
        this.visibility = b.visibility;
        this.subreddits = b.subreddits;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public GalnoNia.Visibility getVisibility() {
        return visibility;
    }

    public List<String> getSubreddits() {
        return subreddits;
    }

    public static class Builder {
        private final String owner;
        private final String name;
        private GalnoNia.Visibility visibility = GalnoNia.Visibility.PRIVATE;
        private List<String> subreddits = new ArrayList<>();

        public Builder(String owner, String name) {
            this.owner = owner;
            this.name = name;
        }

        public Builder visibility(GalnoNia.Visibility visibility) {
            this.visibility = visibility;
            return this;
        }

        public Builder subreddits(List<String> subreddits) {
            this.subreddits = new ArrayList<>(subreddits);
            return this;
        }

        public GalnoNiaUpdateRequest build() {
            return new GalnoNiaUpdateRequest(this);
        }
    }
}
