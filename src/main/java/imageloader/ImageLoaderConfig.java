package imageloader;

/**
 * Settings of a loader's worker threads and its log tag.
 */
public class ImageLoaderConfig {

    private final int threadPoolSize;
    private final int threadPriority;
    private final String tag;

    private ImageLoaderConfig(Builder builder) {
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        tag = builder.tag;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY;
        private String tag;

        public Builder setThreadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder setThreadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
