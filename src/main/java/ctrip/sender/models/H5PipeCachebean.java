package ctrip.sender.models;

/**
 * Cache bean of an H5 pipe request: the answer's head and body as text, and its error code.
 */
public class H5PipeCachebean extends PageCacheBean {
    public String responseHead = "";
    public String responseBody = "";
    public int errorCode = 0;

    @Override
    public void clean() {
        responseHead = "";
        responseBody = "";
        errorCode = 0;
    }
}
