/*
 * Adds to the download callbacks an install step that takes a string and answers with a boolean.
 */
package ctrip.android.view.pluginload.loader;

public interface PluginLoaderListener extends LoaderBaseListener {

	public abstract boolean install(String api); 

}
