// Stand-in for JRAW's SubmissionRequest: what to fetch of one submission's comment page.
package net.dean.jraw.http;

import app.reddit.model.SortType;

public class SubmissionRequest {
    private final String id;
    private final SortType sort;
    private final String focus;
    private final Integer context;
    private final Integer depth;
    private final Integer limit;
    private final boolean srDetail;
    private final boolean profileImg;

    private SubmissionRequest(Builder b) {
        this.id = b.id;
        this.sort = b.sort;
        this.focus = b.focus;
        this.context = b.context;
        this.depth = b.depth;
        this.limit = b.limit;
        this.srDetail = b.srDetail;
        this.profileImg = b.profileImg;
    }

    public String getId() {
        return id;
    }

    public SortType getSort() {
        return sort;
    }

    public String getFocus() {
        return focus;
    }

    public Integer getContext() {
        return context;
    }

    public Integer getDepth() {
        return depth;
    }

    public Integer getLimit() {
        return limit;
    }

    public boolean isSrDetail() {
        return srDetail;
    }

    public boolean isProfileImg() {
        return profileImg;
    }

    /**
     * In this stub the builder has no setter for context (nor for srDetail), so those stay null
     * and false in every built request, unlike JRAW, whose builder lets the caller set the context
     * around a focused comment.
     */
    public static class Builder {
        private final String id;
        private SortType sort;
        private String focus;
        private Integer context;
        private Integer depth;
        private Integer limit;
        private boolean srDetail;
        private boolean profileImg;

        public Builder(String id) {
            this.id = id;
        }

        public Builder sort(SortType sort) {
            this.sort = sort;
            return this;
        }

        public Builder focus(String focus) {
            this.focus = focus;
            return this;
        }

        public Builder depth(Integer depth) {
            this.depth = depth;
            return this;
        }

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder profileImg(boolean profileImg) {
            this.profileImg = profileImg;
            return this;
        }

        public SubmissionRequest build() {
            return new SubmissionRequest(this);
        }
    }
}
