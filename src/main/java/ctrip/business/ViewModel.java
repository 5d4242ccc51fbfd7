package ctrip.business;

import java.io.Serializable;

/**
 * Base of the view models the screens keep (user info and the like): plain data, copied with clone.
 */
public class ViewModel implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
}
