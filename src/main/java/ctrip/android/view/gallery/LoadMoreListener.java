/*
 * Callback with left-scroll and right-scroll image methods, registered on GalleryView through
 * setOnLoadMoreListener.
 */
package ctrip.android.view.gallery;

public interface LoadMoreListener {

	public void onLeftScrollImg();
	public void onRightScrollImg();
}
