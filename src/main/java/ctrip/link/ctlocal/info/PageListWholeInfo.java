/*
 * Bundles one page of list results: product entries, tag entries and a total count, each behind a
 * getter and setter.
 */
package ctrip.link.ctlocal.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageListWholeInfo implements Serializable {
    /**
     * Both lists start empty, not null. Their getters return the live list, so callers who add to
     * it change this object.
     */
    List<PageListInfo> products = new ArrayList<>();
    List<PageListAllTagInfo> tags = new ArrayList<>();
    /**
     * Defaults to 0, and nothing here ties it to products.size(), so it may exceed the number of
     * entries held.
     */
    int totalCount;

    public List<PageListInfo> getProducts() {
        return products;
    }

    public void setProducts(List<PageListInfo> products) {
        this.products = products;
    }

    public List<PageListAllTagInfo> getTags() {
        return tags;
    }

    public void setTags(List<PageListAllTagInfo> tags) {
        this.tags = tags;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
