/*
 * Holds one boolean; the constructor's flag argument becomes enabled.
 */
package app.holder;

public class EnabledHolder {
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public EnabledHolder(boolean flag) {
        this.enabled = flag;
    }

}
