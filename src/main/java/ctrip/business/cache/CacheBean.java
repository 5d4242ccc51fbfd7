/*
 * Empty base type that cache repositories such as BasicRepertoryCache extend.
 */
package ctrip.business.cache;

public class CacheBean {

    // 此类定义为缓存仓库基类
}
