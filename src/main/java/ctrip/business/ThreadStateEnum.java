package ctrip.business;

/** State of a request thread, keyed by its token in ThreadStateManager. */
public enum ThreadStateEnum {
    activite, cancel, finish
}
