// Stand-in for JRAW's AccountPreferencesEditor: the settings to change, starting from the current ones.
package net.dean.jraw.managers;

import java.util.LinkedHashMap;
import java.util.Map;

import net.dean.jraw.models.AccountPreferences;

public class AccountPreferencesEditor {
    private final AccountPreferences current;
    private final Map<String, String> args = new LinkedHashMap<>();

    public AccountPreferencesEditor(AccountPreferences current) {
        this.current = current;
    }

    /**
     * Drops a pending change of the setting.
     */
    public AccountPreferencesEditor reset(String name) {
        args.remove(name);
        return this;
    }

    public AccountPreferencesEditor set(String name, String value) {
        args.put(name, value);
        return this;
    }

    public Map<String, String> getArgs() {
        return args;
    }
}
