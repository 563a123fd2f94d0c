/*
 * Subclass of PluginBaseApi that adds no members of its own.
 */
package app.plugin;

import api.PluginBaseApi;

public class PluginBase extends PluginBaseApi {
}
