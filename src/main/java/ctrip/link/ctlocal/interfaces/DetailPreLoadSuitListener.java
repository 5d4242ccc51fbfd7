/*
 * Callback contract that hands a user id and a product detail fragment to an implementer for
 * preloading.
 */
package ctrip.link.ctlocal.interfaces;

import ctrip.link.ctlocal.fragment.ProductDetailFragment;

public interface DetailPreLoadSuitListener {
    void preLoad(int uid, ProductDetailFragment productDetailFragment);
}
