package app.prefs2;

import java.util.concurrent.Callable;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.AccountPreferences;

import w5.j_2;
import w5.m_2;

/**
 * A boolean preference stored in the reddit account settings
 */

public class AccountBooleanPref implements BooleanPref {

    private final r6.b_2<Boolean> subject = r6.b_2.w();
    private PrefManager.PrefKey prefs;
    private AccountPreferences setting;
    /**
     * Null means nothing is held, so getValue goes to the network; false is a held value.
     */
    Boolean cachedValue = null;

    public AccountBooleanPref(PrefManager.PrefKey prefs) {
        this.prefs = prefs;
    }

    @Override
    public Boolean getCachedValue() {
        return cachedValue;
    }

    @Override
    public j_2<Boolean> refresh(boolean value) {
        // Cleared before the update so getValue cannot return the value being replaced.
        cachedValue = null;

        return new AccountPrefsLoader().load()
            .i(PrefManager.getInstance().getSettings().getPrimary())
            .g(PrefManager.getInstance().getSettings().getPrimary())
            .e(new RefreshMapper(this, value))
            ;
    }

    /**
     * Keeps the fetched settings object, since updateValue starts its edit from it.
     */
    public Boolean fetchValue(q7.e_2 client) {
        AccountManager accountManager = new AccountManager(client);
        setting = accountManager.i(prefs.getSummary());
        return setting.i(prefs.getSummary(), Boolean.class);
    }

    /**
     * Returns the value the server reports after the write, not newValue itself.
     */
    public Boolean updateValue(q7.e_2 client, boolean newValue) {
        AccountManager accountManager = new AccountManager(client);
        q7.a_2 editor = new q7.a_2(setting);
        editor.b(prefs.getSummary());
        editor.c(prefs.getDescription(),
            Boolean.toString(newValue));
        setting = accountManager.A(editor);

        // return refreshed data
        return setting.i(prefs.getSummary(), Boolean.class);
    }

    @Override
    public j_2<Boolean> getValue() {
        // A held value, false included, returns without a network call.
        if (cachedValue != null) {
            return j_2.i(cachedValue);
        }
        return new AccountPrefsLoader().load()
            .i(PrefManager.getInstance().getSettings().getPrimary())
            .g(PrefManager.getInstance().getSettings().getPrimary())
            .e(new b6.e_2<q7.e_2, m_2<Boolean>>() {
                @Override
                public m_2<Boolean> apply(final q7.e_2 client) throws Exception {
                    return j_2.g(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // Caches whatever was fetched, which may be null and then counts as
                            // nothing held.
                            cachedValue = fetchValue(client);
                            return cachedValue;
                        }
                    });
                }
            });
    }
}
