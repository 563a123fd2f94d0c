/*
 * Acts as plugin host, registry listener and renderer base listener at once, handing a component
 * factory to renderer builders and a plugin instance to registrations.
 */
package app.plugin;

import component.PluginComponent;
import context.ComponentFactory;
import context.PluginContext;
import context.Renderer;
import host.PluginHost;
import impl.PluginComponentImpl;
import impl.PluginImpl;
import registry.PluginRegistry;

public class PluginRegistrar implements PluginRegistry.RegistryListener, Renderer.BaseListener, PluginHost {
    /**
     * Private, so instances come only from create().
     */
    private PluginRegistrar() {
    }

    public static PluginHost create() {
        return new PluginRegistrar();
    }

    @Override
    public void configure(Renderer.Builder builder) {
        // Each create call builds a new PluginComponentImpl for the given context.
        builder.setComponentFactory(new ComponentFactory() {
            @Override
            public PluginComponent create(PluginContext registry) {
                return new PluginComponentImpl(registry);
            }
        });
    }

    @Override
    public void register(PluginRegistry.Registration registration) {
        registration.add(new PluginImpl());
    }


}
