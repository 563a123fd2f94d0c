// Stand-in for JRAW's HttpRequest: one call to the Reddit API (method, path, query, form body).
package net.dean.jraw.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    private final String method;
    private final String path;
    private final Map<String, String> query;
    private final Map<String, String> form;

    HttpRequest(Builder b) {
        this.method = b.method;
        this.path = b.path;
        this.query = Collections.unmodifiableMap(new LinkedHashMap<>(b.query));
        this.form = b.form == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(b.form));
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getQuery() {
        return query;
    }

    public Map<String, String> getForm() {
        return form;
    }

    public static class Builder {
        private String method = "GET";
        private String path = "/";
        private final Map<String, String> query = new LinkedHashMap<>();
        private Map<String, String> form;

        /**
         * Sets the path; each {placeholder} is replaced in order by the given values.
         */
        public Builder path(String path, String... params) {
            StringBuilder sb = new StringBuilder();
            int p = 0;
            int i = 0;
            while (i < path.length()) {
                int open = path.indexOf('{', i);
                int close = open < 0 ? -1 : path.indexOf('}', open);
                if (open < 0 || close < 0 || p >= params.length) {
                    sb.append(path.substring(i));
                    break;
                }
                sb.append(path, i, open).append(params[p++]);
                i = close + 1;
            }
            this.path = sb.toString();
            return this;
        }

        public Builder query(Map<String, String> args) {
            if (args != null) {
                query.putAll(args);
            }
            return this;
        }

        public Builder query(String key, String value) {
            if (value != null) {
                query.put(key, value);
            }
            return this;
        }

        public Builder post(Map<String, String> args) {
            this.method = "POST";
            this.form = new LinkedHashMap<>();
            if (args != null) {
                form.putAll(args);
            }
            return this;
        }

        public Builder put(Map<String, String> args) {
            post(args);
            this.method = "PUT";
            return this;
        }

        public Builder delete() {
            this.method = "DELETE";
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
