/*
 * A pull-to-refresh header view that inflates an arrow, a progress bar and a hint text, then hides
 * that content by giving it a negative top margin equal to its own height. The owning list drives
 * it in two ways. It calls setTopMargin as the user drags, measured against getRealHeight, and it
 * calls setState to swap the arrow, spinner and text. setState compares the new state with mState,
 * so the previous state decides which arrow animation runs. The two rotate animations are built
 * once in initView and reused.
 */
package ctrip.android.tour.im.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.tour.R;
import ctrip.android.tour.im.utils.CommonUtil;

public class RecyclerViewHeader extends LinearLayout {
    private View mHeaderContentView;        //头部用于展示箭头等信息的View
    private ImageView mArrowImageView;      //头部展示的箭头view
    private ProgressBar mProgressBar;       //头部刷新时显示的进度条
    private TextView mHintTextView;         //头部展示的文字提示

    /**
     * Pixel height taken from HEADER_HEIGHT at construction; it is the distance the content must
     * move before it is fully shown.
     */
    private int realHeight;                 //头部内容View的实际高度

    private Animation mRotateUpAnim;        //下拉刷新到松开刷新之间用到的动画，逆时针旋转箭头
    private Animation mRotateDownAnim;      //松开刷新到下拉刷新之间用到的动画，顺时针旋转箭头回原位
    /**
     * In milliseconds, the unit setDuration takes.
     */
    private final int ROTATE_ANIM_DURATION = 180;       //两种旋转动画的持续时间为180毫秒

    /**
     * In dp; initView converts it to pixels with CommonUtil.dp2px.
     */
    private static final int HEADER_HEIGHT = 68;        //设置header布局的高度

    /**
     * 下拉刷新、松开刷新、刷新中、刷新完成这四种状态类型
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_FINISH = 3;

    /* 当前状态,最初为STATE_NORMAL */
    private int mState = STATE_NORMAL;

    public RecyclerViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 加载头部控件，添加到RecyclerViewHeader这个自定义View中
     * 设置箭头的向上向下旋转动画
     * @param context
     */
    private void initView(Context context) {

        //本类型继承自LinearLayout，所以用的是LinearLayout的LayoutParams类型
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);    //设置RecyclerViewHeader这个自定义LinearLayout的宽高

        /**
         * ① 加载Header的布局（包含内容布局和进度条和文字提示）, 通过LayoutInflater类加载
         * ② 设置id为rl_header_content的内容控件的高度，再用这个高度的负值设置它的上边距，
         * 使刚开始看不到这个控件中展示的内容
         */
        LinearLayout mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cttour_chat_recyclerview_header, null);
        addView(mHeaderView);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mHeaderView.setLayoutParams(headerParams);
        mHeaderContentView = mHeaderView.findViewById(R.id.rl_header_content);
        // This cast only holds while rl_header_content sits directly inside a LinearLayout in the
        // layout file, since its params come from that parent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderContentView.getLayoutParams();
        layoutParams.height = CommonUtil.dp2px(context, HEADER_HEIGHT);
        realHeight = layoutParams.height;
        // Example: if dp2px returns 204, topMargin becomes -204 and the content sits entirely
        // above the header's top edge; a margin of 0 shows it in full.
        layoutParams.topMargin = -layoutParams.height;
        mHeaderContentView.setLayoutParams(layoutParams);

        // findViewById on this reaches the inflated views only because that tree was already
        // attached by addView.
        mArrowImageView = (ImageView) findViewById(R.id.iv_header_arrow);
        mHintTextView = (TextView) findViewById(R.id.tv_header_text);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_header);

        //设置旋转动画的参数，向上180度动画和向下180度动画
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        // Keeps the arrow pointing up after the animation ends, until clearAnimation or the down
        // animation replaces the rotation.
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * 根据传入的状态state
     * 设置相关属性和其他参数(箭头可见与不可见，progressBar显示或隐藏)
     * @param state
     */
    public void setState(int state) {
        // Repeated calls with the current state are ignored, so the arrow is not re-animated while
        // the user keeps dragging within the same state.
        if (state == mState) return ;       //两个状态相同，不进行任何操作

        // STATE_FINISH takes the else branch and matches no case below, so it only shows the arrow
        // and hides the progress bar, leaving the hint text as it was.
        if (state == STATE_REFRESHING) {
            //显示进度条，箭头不可见
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            //隐藏进度条，箭头可见
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        switch(state){
            case STATE_NORMAL:
                //状态不相同，上一状态要么是提示松开刷新，要么是正在刷新中
                if (mState == STATE_READY) {
                    mArrowImageView.startAnimation(mRotateDownAnim);
                }
                if (mState == STATE_REFRESHING) {
                    mArrowImageView.clearAnimation();
                }
                //提示下拉刷新
                mHintTextView.setText("下拉刷新");
                break;
            case STATE_READY:
                //之前的状态和当前的状态不相同
                if (mState != STATE_READY) {
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(mRotateUpAnim);
                    mHintTextView.setText("松开刷新数据");
                }
                break;
            case STATE_REFRESHING:
                mHintTextView.setText("正在加载...");
                break;
        }
        // Updated last because the switch above reads the previous state.
        mState = state;
    }

    /**
     *
     * @param topMargin 设置上边距的高度
     */
    public void setTopMargin(int topMargin) {
        Log.d("RecyclerViewHeader", "enter setTopMargin method; height = " + topMargin);
        if (mHeaderContentView != null) {
            //根据传入参数设置头部内容View的topMargin值
            LayoutParams lp = (LayoutParams) mHeaderContentView.getLayoutParams();
            lp.topMargin = topMargin;
            mHeaderContentView.setLayoutParams(lp);
        }
    }

    /**
     * 返回header的上margin
     * @return
     */
    public int getTopMargin() {
        // Relies on mHeaderContentView having been set by initView, which every constructor calls.
        LayoutParams lp = (LayoutParams) mHeaderContentView.getLayoutParams();
        return lp.topMargin;
    }

    /**
     * 获得头部内容的真实高度
      * @return
     */
    public int getRealHeight() {
        return realHeight;
    }
}
