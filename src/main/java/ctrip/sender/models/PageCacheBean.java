package ctrip.sender.models;

import ctrip.business.cache.CacheBean;

/**
 * Base of a screen's cache bean: the data one page keeps between its requests; clean() resets it.
 */
public class PageCacheBean extends CacheBean {

    public void clean() {
    }
}
