/*
 * Holds the two swipe modes, which decide whether one or several swipe items may be open at once.
 */
package ctrip.android.imkit.widget.swipe;

public class Attributes {
    public enum Mode{
        /****
         * 在此模式下，只有当前可见的SwipeLayout可以被打开。所以，你在操作SwipeAdapter去关闭当前不可见的SwipeLayout时，就无法得到关闭的动画显示效果啦。 
         */
        Single, 
        	
        /**
         * 在此模式下，多个SwipeLayout可以被同时打开，并且可以通过列表项的位置去定位SwipeLayout(如是否打开)。这种模式也是ListView中的默认状态。 
         */
        Multiple
    }
}
