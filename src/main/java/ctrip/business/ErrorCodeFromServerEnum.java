package ctrip.business;

/** Where a response's error came from: NULL (no error), the server's business result, or the transport. */
public enum ErrorCodeFromServerEnum {
    NULL, SERVER, COMMUNICATION
}
