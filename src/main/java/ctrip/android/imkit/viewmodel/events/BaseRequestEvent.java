/*
 * Base class for result events. success defaults to false until a subclass constructor sets it.
 */
package ctrip.android.imkit.viewmodel.events;

public class BaseRequestEvent {

    public boolean success;
}
