package ctrip.android.login.view.commonlogin.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * 分段（按字母）的可展开列表适配器：每组的第一行显示段头，列表顶部固定显示当前段的段头。
 */
public abstract class AmazingAdapter extends BaseExpandableListAdapter {

    /** 固定段头：不显示 */
    public static final int PINNED_HEADER_GONE = 0;
    /** 固定段头：完整显示 */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** 固定段头：被下一段的段头推上去 */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /** 给一行绑定段头；displaySectionHeader 为真表示该行是本段的第一行 */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    /** 设置固定段头的内容，alpha 为 0-255 */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    public abstract String[] getSections();

    public abstract int getPositionForSection(int section);

    /** 含子项时的行号 */
    public abstract int getContainChildPositionForSection(int section);

    public abstract int getSectionForPosition(int groupPosition);

    /** 含子项时的行号所在的段 */
    public abstract int getSectionForContainChildPosition(int allPosition);

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = getAmazingView(groupPosition, isExpanded, convertView, parent);
        int section = getSectionForPosition(groupPosition);
        bindSectionHeader(view, groupPosition, section >= 0 && getPositionForSection(section) == groupPosition);
        return view;
    }

    /** 列表第 position 行（含子项）在顶部时固定段头的状态 */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getGroupCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForContainChildPosition(position);
        if (section < 0) {
            return PINNED_HEADER_GONE;
        }
        int nextSectionPosition = getContainChildPositionForSection(section + 1);
        if (section + 1 < getSections().length && nextSectionPosition == position + 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }
}
