package ctrip.android.tour.im.model;

import java.io.Serializable;

/** A destination of a robot menu query (the senders keep a list of these but fill none). */
public class DestinationDTO implements Serializable {
}
