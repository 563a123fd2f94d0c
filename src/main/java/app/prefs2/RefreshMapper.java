package app.prefs2;

import java.util.concurrent.Callable;

import w5.j_2;
import w5.m_2;

/**
 * Writes the new value for the owning preference and caches what the server reports after the
 * write.
 */
class RefreshMapper implements b6.e_2<q7.e_2, m_2<Boolean>> {
    final AccountBooleanPref owner;
    final boolean value;

    RefreshMapper(AccountBooleanPref owner, boolean value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public m_2<Boolean> apply(final q7.e_2 client) throws Exception {
        return j_2.g(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                owner.cachedValue = owner.updateValue(client, value);
                return owner.cachedValue;
            }
        });
    }
}
