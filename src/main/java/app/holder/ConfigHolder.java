/*
 * Holds a MessagesFragment in a field named config, exposed through getConfig.
 */
package app.holder;

import app.message.MessagesFragment;

public class ConfigHolder {
    MessagesFragment config;

    public MessagesFragment getConfig() {
        return config;
    }

    public ConfigHolder(MessagesFragment config) {
        this.config = config;
    }

}
