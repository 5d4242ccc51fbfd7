/*
 * Shows a full-screen picker of country calling codes, grouped under A–Z letter headers, with a
 * side letter bar for jumping, and hands the tapped entry to a registered listener before closing
 * itself. Loading starts only when the enter animation ends. It either requests fresh codes
 * through LoginUtil behind a progress dialog, or reads the JSON cached in shared preferences,
 * falling back to a bundled assets file. refreshDataList then rebuilds the lettered sections, the
 * letter index and the section array, scrolls to the preselected country and expands every group.
 * The adapter treats each country as a childless group, so flat group positions are mapped onto
 * sections by summing section sizes.
 */
package ctrip.android.login.view.commonlogin;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.login.R;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.view.commonlogin.widget.AmazingAdapter;
import ctrip.android.login.view.commonlogin.widget.AmazingListView;
import ctrip.android.login.view.commonlogin.widget.CTLetterListView;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.core.util.JsonUtils;
import ctrip.base.core.util.permission.SharedPreferenceUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.GetCountryCode;
import ctrip.business.viewmodel.IDCardChildModel;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A listener must be set through setCountryItemClickListener before any row is tapped, because the
 * row click handler calls it directly.
 */
public class CTCountryCodesSelFragment extends CtripServiceFragment {

    /**
     * The progress dialog is shown under this tag, and refreshDataList removes it by the same tag.
     */
    private static final String TAG_GET_COUNTRY_CODE_DIALOG = "get_country_code_dialog";
    protected CtripTitleView titleView;

    protected View view;

    protected LayoutInflater inflater;

    private CTLetterListView letterListView;

    /**
     * Maps each section letter to its section index. It is rebuilt in refreshDataList and read by
     * the letter bar listener to turn a touched letter into a scroll target.
     */
    private HashMap<String, Integer> alphaIndexer;

    private Handler handler;

    /**
     * Single runnable that hides the floating letter. Reusing one instance lets each new touch
     * cancel the hide still pending from the previous one.
     */
    private CTCountryCodesSelFragment.OverlayThread overlayThread;

    private TextView selIndexTx;

    /**
     * Letters of the non-empty sections in display order, passed to the letter bar as its index.
     */
    private String[] sections;

    private AmazingListView amazingListView;

    protected CountryCodeAdapter adapter;

    /**
     * Country passed in the arguments. It decides which row is highlighted, where the list first
     * scrolls, and whether only open countries are listed.
     */
    private GetCountryCode.CountryCodeInfoModel selectCountry;

    public interface OnCountryItemClickListener {
        void onCountryItemClick(GetCountryCode.CountryCodeInfoModel selectItem);
    }

    private OnCountryItemClickListener onCountryItemClickListener;

    /**
     * Raw country list from the latest non-null response. A null response leaves the previous list
     * in place.
     */
    protected List<GetCountryCode.CountryCodeInfoModel> dateSourceList;

    /**
     * Non-empty sections in A–Z order, each a letter paired with its countries in source order.
     * Every adapter position calculation walks this list.
     */
    protected List<Pair<String, ArrayList<GetCountryCode.CountryCodeInfoModel>>> mCountryCodeListDate;

    /**
     * Arguments may carry the preselected country under "SelectCountry".
     */
    public static CTCountryCodesSelFragment getNewInstance(Bundle bundle) {
        CTCountryCodesSelFragment baseFragment = new CTCountryCodesSelFragment();
        baseFragment.setArguments(bundle);
        return baseFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectCountry = (GetCountryCode.CountryCodeInfoModel) getArguments().getSerializable("SelectCountry");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The view is inflated without a parent.
        view = inflater.inflate(getLayout(), null);
        titleView = (CtripTitleView) view.findViewById(R.id.overseas_login_title_view);
        titleView.setOnTitleClickListener(titleClickListener);
        selIndexTx = (TextView) view.findViewById(R.id.country_select_index);
        // The overlay, letter bar and list all stay hidden until refreshDataList has data to show.
        selIndexTx.setVisibility(View.GONE);
        letterListView = (CTLetterListView) view.findViewById(R.id.country_letter_list_view);
        letterListView.setOnTouchingLetterChangedListener(new CTCountryCodesSelFragment.LetterListViewListener());
        letterListView.setVisibility(View.GONE);
        amazingListView = (AmazingListView) view.findViewById(R.id.country_amazing_list_view);
        // 2 is View.OVER_SCROLL_NEVER, so the list shows no overscroll glow.
        amazingListView.setOverScrollMode(2);
        amazingListView.setFastScrollEnabled(false);
        // The pinned header uses the list only for its layout params and is not attached to it.
        amazingListView.setPinnedHeaderView(this.inflater.inflate(R.layout.common_amazing_list_header, amazingListView, false));
        amazingListView.hideDefaultFooterView();
        amazingListView.setSupportPullToRefresh(false);
        amazingListView.setGroupIndicator(null);
        // The adapter comes from an overridable factory, so subclasses can supply their own.
        adapter = getAdapter();
        amazingListView.setAdapter(adapter);
        amazingListView.setVisibility(View.GONE);
        // The handler is created on the main thread, so the delayed hide runs where view changes
        // are allowed.
        handler = new Handler();
        overlayThread = new CTCountryCodesSelFragment.OverlayThread();
        return view;
    }

    /**
     * Subclasses may supply another layout, but it must contain every id looked up in
     * onCreateView.
     */
    protected int getLayout() {
        return R.layout.common_country_sel_layout;
    }

    public void setCountryItemClickListener(OnCountryItemClickListener listener) {
        onCountryItemClickListener = listener;
    }

    protected CTCountryCodesSelFragment.CountryCodeAdapter getAdapter() {
        return new CTCountryCodesSelFragment.CountryCodeAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // While the last request has not been marked successful, each opening asks the
                // server again; after a success, the cached JSON is used.
                if (!LoginUtil.getInstance().isSendSuccessFromCountryCode()) {
                    showLoadingDialog();
                    LoginUtil.getInstance().updataCountryCode(countryCodeCallBack);
                } else {
                    String jsonStr = (String) SharedPreferenceUtil.get(CtripBaseApplication.getInstance(), "country_code", "");
                    // An empty cache is seeded from the bundled assets and stored, so later
                    // openings find it in preferences.
                    if (StringUtil.emptyOrNull(jsonStr)) {
                        jsonStr = LoginUtil.getInstance().getDefaultFromAssets(LoginUtil.defaultCountryCodeF);
                        SharedPreferenceUtil.put(CtripBaseApplication.getInstance(), "country_code", jsonStr);
                    }
                    if (!StringUtil.emptyOrNull(jsonStr)) {
                        GetCountryCode.GetCountryCodeResponse getCountryCodesInfoResponse = JsonUtils.parse(jsonStr, GetCountryCode.GetCountryCodeResponse.class);
                        refreshDataList(getCountryCodesInfoResponse);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Server result handler. A null response falls back to the cache and then the assets, and
     * clears the success flag so the next opening retries. A non-null response is serialized and
     * its flag set. In both cases the JSON is written back and the list refreshed; if every source
     * is empty, an empty string is stored and the previous data is kept.
     */
    private LoginUtil.CountryCodeCallBack countryCodeCallBack = new LoginUtil.CountryCodeCallBack() {

        @Override
        public void countryCodeReqFinish(GetCountryCode.GetCountryCodeResponse mGetCountryCodeResponse) {
            String jsonStr;
            if (mGetCountryCodeResponse == null) {
                jsonStr = (String) SharedPreferenceUtil.get(CtripBaseApplication.getInstance(), "country_code", "");
                if (StringUtil.emptyOrNull(jsonStr)) {
                    jsonStr = LoginUtil.getInstance().getDefaultFromAssets(LoginUtil.defaultCountryCodeF);
                }
                if (!StringUtil.emptyOrNull(jsonStr)) {
                    mGetCountryCodeResponse = JsonUtils.parse(jsonStr, GetCountryCode.GetCountryCodeResponse.class);
                }
                LoginUtil.getInstance().setSuccessFromCountryCode(false);
            } else {
                jsonStr = JsonUtils.toJson(mGetCountryCodeResponse);
                LoginUtil.getInstance().setSuccessFromCountryCode(true);
            }
            SharedPreferenceUtil.put(CtripBaseApplication.getInstance(), "country_code", jsonStr);
            refreshDataList(mGetCountryCodeResponse);
        }
    };

    /**
     * The progress dialog cannot be dismissed by back, by an outside tap or by the user. Only
     * refreshDataList removes it, by its tag.
     */
    private void showLoadingDialog() {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder processDialogBuilder =
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, TAG_GET_COUNTRY_CODE_DIALOG);

        processDialogBuilder.setBackable(false).setSpaceable(false);
        processDialogBuilder.setBussinessCancleable(false);
        CtripDialogManager.showDialogFragment(getFragmentManager(), processDialogBuilder.creat(), this, null);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The letter index and the section array are derived from the same sections list, so section i
     * in the letter bar is group section i in the adapter.
     */
    public void refreshDataList(GetCountryCode.GetCountryCodeResponse mGetCountryCodeResponse) {
        if (mGetCountryCodeResponse != null) {
            dateSourceList = mGetCountryCodeResponse.countryInfoList;
        }
        mCountryCodeListDate = getAllCountryCodeData();
        alphaIndexer = new HashMap();
        sections = new String[mCountryCodeListDate.size()];
        int i;
        for (i = 0; i < mCountryCodeListDate.size(); ++i) {
            String index = (mCountryCodeListDate.get(i)).first;
            alphaIndexer.put(index, i);
            sections[i] = index;
        }
        letterListView.setIndexArr(sections);
        letterListView.setVisibility(View.VISIBLE);
        letterListView.invalidate();
        int selIndex = 0;
        // Runs only when a country was preselected. A non-empty name matches by name, ignoring
        // case; otherwise the code must match and pass isDefaultWithReCode. With no match the list
        // stays at position 0. For example, code 86 with an empty name selects the first entry
        // with code 86.
        for (i = 0; selectCountry != null && i < getCountryCount(); i++) {
            GetCountryCode.CountryCodeInfoModel countryModel = getCountryModel(i);
            if (!StringUtil.emptyOrNull(selectCountry.cn)) {
                if (selectCountry.cn.equalsIgnoreCase(countryModel.cn)) {
                    selIndex = i;
                    break;
                }
            } else if (selectCountry.code == countryModel.code && isDefaultWithReCode(countryModel.code, countryModel.cn)) {
                selIndex = i;
                break;
            }
        }
        // The dialog is removed even on the cached path, where none was shown.
        CtripFragmentExchangeController.removeFragment(getFragmentManager(), TAG_GET_COUNTRY_CODE_DIALOG);
        amazingListView.setSelection(selIndex);
        // Groups have no children, so expanding each one only keeps the expandable list in its
        // expanded state.
        for (i = 0; i < adapter.getGroupCount(); ++i) {
            amazingListView.expandGroup(i);
        }
        amazingListView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Total number of countries across all sections, which is also the adapter's group count.
     */
    private int getCountryCount() {
        int res = 0;
        if (mCountryCodeListDate != null) {
            for (int i = 0; i < mCountryCodeListDate.size(); i++) {
                res = res + (mCountryCodeListDate.get(i)).second.size();
            }
        }
        return res;
    }

    /**
     * Returns the flat position where the section at the given index starts, by summing the sizes
     * of the earlier sections. With sizes [3, 5, 2], index 2 gives 8.
     */
    public int getSectionForGroupP(int groupPosition) {
        int c = 0;
        for (int i = 0; i < mCountryCodeListDate.size() && i < groupPosition; i++) {
            c += (mCountryCodeListDate.get(i)).second.size();
        }
        return c;
    }

    /**
     * Maps a flat position to its country by walking the sections. With sizes [3, 5, 2], position
     * 4 falls in section 1 at offset 1. Positions outside the total return null.
     */
    private GetCountryCode.CountryCodeInfoModel getCountryModel(int groupPosition) {
        int c = 0;
        for (int i = 0; i < mCountryCodeListDate.size(); i++) {
            if (groupPosition >= c && groupPosition < (c + (mCountryCodeListDate.get(i)).second.size())) {
                GetCountryCode.CountryCodeInfoModel model = ((mCountryCodeListDate.get(i)).second.get(groupPosition - c));
                return model;
            }
            c += (mCountryCodeListDate.get(i)).second.size();
        }
        return null;
    }

    /**
     * Flat adapter in which every country is one group with zero children. Section logic is
     * derived from the group positions.
     */
    class CountryCodeAdapter extends AmazingAdapter {

        public CountryCodeAdapter() {
        }

        @Override
        public int getGroupCount() {
            return getCountryCount();
        }

        @Override
        public GetCountryCode.CountryCodeInfoModel getGroup(int groupPosition) {
            return getCountryModel(groupPosition);
        }

        @Override
        public IDCardChildModel getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        /**
         * Shows the section letter only when the base adapter asks for a header at this position,
         * taking the letter from the section that owns the group.
         */
        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            if (displaySectionHeader) {
                view.findViewById(R.id.pl_header).setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView) view.findViewById(R.id.pl_header);
                lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
            } else {
                view.findViewById(R.id.pl_header).setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final CTCountryCodesSelFragment.ViewHolder viewHolder;
            // The model is null only for a position beyond the total, in which case the recycled
            // row keeps its old content.
            final GetCountryCode.CountryCodeInfoModel countryModel = getGroup(groupPosition);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.common_country_sel_item_view, null);
                viewHolder = new CTCountryCodesSelFragment.ViewHolder();
                initHolder(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CTCountryCodesSelFragment.ViewHolder) convertView.getTag();
            }
            if (countryModel != null) {
                viewHolder.countryName.setText(countryModel.cn);
                viewHolder.countryNo.setText("" + countryModel.code);
                // The check state and colors are reset on every bind, because recycled rows may
                // still carry another row's highlight.
                viewHolder.countryNo.setChecked(false);

                viewHolder.countryName.setTextColor(Color.parseColor("#333333"));
                viewHolder.countryNo.setTextColor(Color.parseColor("#999999"));
                // Uses the same name-or-code matching rule as the initial scroll in
                // refreshDataList, so the highlighted row is the one scrolled to.
                if (selectCountry != null) {
                    if (!StringUtil.emptyOrNull(selectCountry.cn)) {
                        if (selectCountry.cn.equalsIgnoreCase(countryModel.cn)) {
                            viewHolder.countryName.setTextColor(Color.parseColor("#099fde"));
                            viewHolder.countryNo.setTextColor(Color.parseColor("#099fde"));
                            viewHolder.countryNo.setChecked(true);
                        }
                    } else {
                        if (selectCountry.code == countryModel.code && isDefaultWithReCode(countryModel.code, countryModel.cn)) {
                            viewHolder.countryName.setTextColor(Color.parseColor("#099fde"));
                            viewHolder.countryNo.setTextColor(Color.parseColor("#099fde"));
                            viewHolder.countryNo.setChecked(true);
                        }
                    }
                }
                // A tap reports the country first and then closes the picker.
                viewHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCountryItemClickListener.onCountryItemClick(countryModel);
                        dismissSelf();
                    }
                });
            }


            return convertView;
        }

        /**
         * Alpha goes into the top byte of both colors, so the header fades as it is pushed out.
         * For example, alpha 128 gives a background of 0x80dddddd.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            TextView lSectionHeader = (TextView) header;
            lSectionHeader.setText(getSections()[getSectionForContainChildPosition(position)]);
            lSectionHeader.setBackgroundColor(alpha << 24 | (0xdddddd));
            lSectionHeader.setTextColor(alpha << 24 | (0x999999));
        }

        /**
         * The letters are rebuilt from the sections list on every call, so they always follow the
         * latest refresh.
         */
        @Override
        public String[] getSections() {
            String res[] = new String[mCountryCodeListDate.size()];
            for (int i = 0; i < mCountryCodeListDate.size(); i++) {
                res[i] = (mCountryCodeListDate.get(i)).first;
            }
            return res;
        }

        /**
         * The section index is clamped into range, and the result is the flat position of the
         * section's first country. With an empty list the clamp yields -1, the loop never matches,
         * and 0 is returned.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section < 0) {
                section = 0;
            }
            if (section >= mCountryCodeListDate.size()) {
                section = mCountryCodeListDate.size() - 1;
            }
            int c = 0;
            for (int i = 0; i < mCountryCodeListDate.size(); i++) {
                if (section == i) {
                    return c;
                }
                c = c + (mCountryCodeListDate.get(i)).second.size();
            }

            return 0;
        }

        /**
         * Same walk as getPositionForSection but also counts children. Since getChildrenCount is
         * always 0, both methods return the same position.
         */
        @Override
        public int getContainChildPositionForSection(int section) {
            if (section < 0) {
                section = 0;
            }
            if (section >= mCountryCodeListDate.size()) {
                section = mCountryCodeListDate.size() - 1;
            }
            int c = 0;
            int g = 0;
            for (int i = 0; i < mCountryCodeListDate.size(); i++) {
                if (section == i) {
                    return c;
                }
                for (int j = 0; j < (mCountryCodeListDate.get(i)).second.size(); j++) {
                    c = c + getChildrenCount(g + j);
                }

                c = c + (mCountryCodeListDate.get(i)).second.size();
                g = g + (mCountryCodeListDate.get(i)).second.size();
            }

            return 0;
        }

        /**
         * Returns the section holding the flat position, or -1 when the position is past the last
         * country.
         */
        @Override
        public int getSectionForPosition(int groupPosition) {
            int c = 0;
            for (int i = 0; i < mCountryCodeListDate.size(); i++) {
                if (groupPosition >= 0 && groupPosition < (c + (mCountryCodeListDate.get(i)).second.size())) {
                    return i;
                }
                c += (mCountryCodeListDate.get(i)).second.size();
            }

            return -1;
        }

        /**
         * Counts children like getContainChildPositionForSection does, so with zero children it
         * gives the same result as getSectionForPosition.
         */
        @Override
        public int getSectionForContainChildPosition(int allPosition) {
            int c = 0;
            int g = 0;
            for (int i = 0; i < mCountryCodeListDate.size(); i++) {
                for (int j = 0; j < (mCountryCodeListDate.get(i)).second.size(); j++) {
                    c = c + getChildrenCount(g + j);
                }

                if (allPosition >= 0 && allPosition < (c + (mCountryCodeListDate.get(i)).second.size())) {
                    return i;
                }

                c += (mCountryCodeListDate.get(i)).second.size();
                g = g + (mCountryCodeListDate.get(i)).second.size();
            }

            return -1;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            return null;
        }

    }

    /**
     * Caches a row's views in its tag, so recycled rows skip the view lookups.
     */
    private class ViewHolder {
        public TextView countryName;
        public CheckedTextView countryNo;
        private LinearLayout item;
    }

    private void initHolder(final CTCountryCodesSelFragment.ViewHolder holder, final View view) {
        holder.item = (LinearLayout) view.findViewById(R.id.country_select_item);
        holder.countryName = (TextView) view.findViewById(R.id.country_label);
        holder.countryNo = (CheckedTextView) view.findViewById(R.id.country_no);
    }

    /**
     * Keeps only the letters that have at least one country. Each letter may call
     * getAndCheckOneSection up to four times, and each call is a full scan that returns equal
     * content, because the inputs do not change between calls.
     */
    public List<Pair<String, ArrayList<GetCountryCode.CountryCodeInfoModel>>> getAllCountryCodeData() {
        List<Pair<String, ArrayList<GetCountryCode.CountryCodeInfoModel>>> res = new ArrayList();
        for (int i = 0; i < 26; i++) {
            if (getAndCheckOneSection(i) != null) {
                if (getAndCheckOneSection(i).first != null) {
                    if ((getAndCheckOneSection(i).second).size() != 0)
                        res.add(getAndCheckOneSection(i));
                }
            }

        }
        return res;
    }

    /**
     * index must be 0–25. Entries with an empty py are skipped, and the first character of py is
     * compared with the letter ignoring case, so entries starting with anything other than A–Z
     * never appear.
     */
    public Pair<String, ArrayList<GetCountryCode.CountryCodeInfoModel>> getAndCheckOneSection(int index) {
        String[] titles = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
                "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        ArrayList<GetCountryCode.CountryCodeInfoModel> countryCodeList = new ArrayList();
        if (dateSourceList != null) {
            for (GetCountryCode.CountryCodeInfoModel codeModel : dateSourceList) {
                if (!StringUtil.emptyOrNull(codeModel.py)) {
                    String letter = codeModel.py.substring(0, 1);
                    if (letter.equalsIgnoreCase(titles[index])) {
                        // only open countries are listed when the selected one is open
                        if (selectCountry != null && selectCountry.open == 1) {
                            if (codeModel.open == 1) {
                                countryCodeList.add(codeModel);
                            }
                        } else {
                            countryCodeList.add(codeModel);
                        }
                    }
                }
            }
        }
        return new Pair(titles[index], countryCodeList);
    }

    /**
     * For the five codes in the switch, the entry's name must equal the fixed name given for that
     * code; any other code passes regardless of name.
     */
    private boolean isDefaultWithReCode(int reCode, String countryName) {
        String defaultName;
        switch (reCode) {
            case 1:
                defaultName = "美国";
                break;
            case 7:
                defaultName = "俄罗斯";
                break;
            case 64:
                defaultName = "新西兰";
                break;
            case 212:
                defaultName = "摩洛哥";
                break;
            case 262:
                defaultName = "留尼旺";
                break;
            default:
                return true;
        }
        return defaultName.equals(countryName);
    }

    /**
     * Hides the floating letter. It is posted one second after the last letter touch.
     */
    private class OverlayThread implements Runnable {//自动消失

        OverlayThread() {
        }

        @Override
        public void run() {
            selIndexTx.setVisibility(View.GONE);
        }
    }

    /**
     * Letters that have no section are ignored. Otherwise the list jumps to the section's start
     * position plus one; with sizes [3, 5, 2], the letter of section 1 selects position 4.
     */
    private class LetterListViewListener implements CTLetterListView.OnTouchingLetterChangedListener {
        public LetterListViewListener() {
        }

        @Override
        public void onTouchingLetterChanged(String letter, int y) {
            if (alphaIndexer.get(letter) != null) {
                int position = alphaIndexer.get(letter);
                amazingListView.setSelection(getSectionForGroupP(position)+1);
                // The overlay follows the finger, offset by 45dp.
                selIndexTx.setY(y + DeviceInfoUtil.getPixelFromDip(45.0F));
                selIndexTx.setText(letter);
                selIndexTx.setVisibility(View.VISIBLE);
                // Removing the pending hide first makes the overlay stay up for one second after
                // the latest touch, not the first.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1000);
            }

        }
    }

    /**
     * Tapping the logo closes the picker. The button only runs the double-click check, and the
     * title does nothing.
     */
    protected CtripTitleView.OnTitleClickListener titleClickListener = new CtripTitleView.OnTitleClickListener() {
        @Override
        public void onTitleClick(View v) {

        }

        @Override
        public void onLogoClick(View v) {
            dismissSelf();
        }

        @Override
        public void onButtonClick(View v) {
            if (CheckDoubleClick.isFastDoubleClick()) {

            }
        }
    };
}
