/*
 * Builds per-tag lists of selectable items, caches them and indexes their group headers.
 * updateDepositCardList fills a list for an integer tag, from the bus or from caller data, and
 * stores it in cacheMap. It then scans the list for items keyed -1, recording each header label in
 * order and its list position. getDepositCardList reuses a cached list, getPosition maps an index
 * entry to a list position, and getIndexList returns the labels, all from one lazily created
 * instance.
 */
package ctrip.android.pay.view;

import ctrip.android.pay.business.model.IDepositCardDataModel;
import ctrip.base.core.bus.Bus;
import ctrip.business.ViewModel;
import ctrip.business.viewmodel.BasicLocationDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class DepositCardSelectUtil {

    public static DepositCardSelectUtil depositCardSelectUtil;
    /**
     * Last list built for each tag; each update replaces it.
     */
    public HashMap<Integer, ArrayList<ViewModel>> cacheMap = new HashMap<>();
    /**
     * Per tag, maps a header label to the header's position in the cached list.
     */
    public HashMap<Integer, HashMap<String, Integer>> indexCacheMap = new HashMap<>();
    /**
     * Per tag, the header labels in list order; getPosition's listPosition indexes this list.
     */
    public HashMap<Integer, ArrayList<String>> indexStrCacheMap = new HashMap<>();
    /**
     * Group keys read from the caller's map for tag 4180, in this order: "-1" first, then A to Z.
     */
    private String[] indexs = {"-1", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private DepositCardSelectUtil() {
    }

    public static DepositCardSelectUtil getInstance() {
        if (depositCardSelectUtil == null) {
            depositCardSelectUtil = new DepositCardSelectUtil();
        }
        return depositCardSelectUtil;
    }

    /**
     * Passes no data or class, so tags 4180 and 4192 produce an empty list here.
     */
    public ArrayList<? extends ViewModel> updateDepositCardList(int cardTag) {
        return updateDepositCardList(cardTag, null, null);
    }


    /**
     * Only tags 4177, 4178, 4180 and 4192 add items; any other tag yields an empty list, which is
     * still cached.
     */
    public ArrayList<? extends ViewModel> updateDepositCardList(int cardTag, Map<String, ArrayList<? extends ViewModel>> data, Class<? extends IDepositCardDataModel> clazz) {
        ArrayList<ViewModel> arrayList = new ArrayList<>();
        ArrayList<String> indexStr = new ArrayList<>();
        HashMap<String, Integer> indexMap = new HashMap<>();

        switch (cardTag) {
            case 4177:
                ArrayList<BasicLocationDataModel> asDataList;
                // Tags 4177 and 4178 differ only in the argument, 0 or 1, sent with the flight
                // airport list request.
                asDataList = (ArrayList<BasicLocationDataModel>) Bus.callData(null, "flight/getAirportStrategyList", 0);
                arrayList.clear();
                arrayList.addAll(asDataList);
                break;
            case 4178:
                ArrayList<BasicLocationDataModel> asGlobalDataList;
                asGlobalDataList = (ArrayList<BasicLocationDataModel>) Bus.callData(null, "flight/getAirportStrategyList", 1);
                arrayList.clear();
                arrayList.addAll(asGlobalDataList);
                break;
            case 4180:
                if (data != null && clazz != null) {
                    arrayList.clear();
                    try {
                        // 按索引字母分组，每组前插入一个 key 为 -1 的标题项
                        for (int i = 0; i < indexs.length; i++) {
                            String index = indexs[i];
                            // A fresh header is made for each key but added only when its group is
                            // non-empty. An exception here, such as clazz lacking an accessible
                            // no-argument constructor, ends the loop and keeps the groups added so
                            // far.
                            IDepositCardDataModel modelTag = clazz.newInstance();
                            if (modelTag instanceof ViewModel) {
                                modelTag.setKey(-1);
                                ArrayList<? extends ViewModel> list = data.get(index);
                                if (list != null && !list.isEmpty()) {
                                    if ("-1".equals(index)) {
                                        index = "热门银行";
                                    }
                                    modelTag.setName(index);
                                    arrayList.add((ViewModel) modelTag);
                                    // Example: data "-1"→[a,b] and "C"→[c] build [热门银行 header, a,
                                    // b, C header, c].
                                    arrayList.addAll(list);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                break;
            case 4192:
                if (data != null && clazz != null) {
                    arrayList.clear();
                    try {
                        // Tag 4192 copies the single list stored under the empty key, with no
                        // headers.
                        ArrayList<? extends ViewModel> list = data.get("");
                        if (list != null && !list.isEmpty()) {
                            arrayList.addAll(list);
                        }
                    } catch (Exception e) {

                    }

                }
                break;
            default:
                break;
        }

        // size() is never negative, so this block runs on every call.
        if (arrayList.size() >= 0) {
            cacheMap.put(cardTag, arrayList);
            for (int i = 0; i < arrayList.size(); i++) {
                ViewModel viewModel = arrayList.get(i);
                int key = getKey(cardTag, viewModel);
                String value = getName(cardTag, viewModel);
                // Any item keyed -1 counts as a header, including items from the flight lists.
                if (-1 == key) {
                    // Labels containing 热门 are indexed as just 热门; the example list gives indexStr
                    // [热门, C] and indexMap {热门:0, C:3}.
                    if (value.contains("热门")) {
                        indexMap.put("热门", i);
                        indexStr.add("热门");
                    } else {
                        indexMap.put(value, i);
                        indexStr.add(value);
                    }
                }
            }
            // The index caches are replaced only when a header was found, so a list without
            // headers leaves any earlier index for the tag in place.
            if (!indexMap.isEmpty()) {
                indexCacheMap.put(cardTag, indexMap);
                indexStrCacheMap.put(cardTag, indexStr);
            }
        }
        return arrayList;
    }

    /**
     * Takes the key from IDepositCardDataModel items, otherwise casts to BasicLocationDataModel
     * and uses itemID; any other ViewModel type throws ClassCastException.
     */
    private int getKey(int cardTag, ViewModel viewModel) {
        int key;
        if (viewModel instanceof IDepositCardDataModel) {
            IDepositCardDataModel cardModel = (IDepositCardDataModel) viewModel;
            key = cardModel.getKey();
        } else {
            BasicLocationDataModel depositCardModel = (BasicLocationDataModel) viewModel;
            key = depositCardModel.itemID;
        }
        return key;
    }

    /**
     * Same dispatch as getKey, returning getName or itemName.
     */
    private String getName(int cardTag, ViewModel viewModel) {
        String name;
        if (viewModel instanceof IDepositCardDataModel) {
            IDepositCardDataModel cardModel = (IDepositCardDataModel) viewModel;
            name = cardModel.getName();
        } else {
            BasicLocationDataModel depositCardModel = (BasicLocationDataModel) viewModel;
            name = depositCardModel.itemName;
        }
        return name;
    }

    public ArrayList<? extends ViewModel> getDepositCardList(int cardTag) {
        return getDepositCardList(cardTag, null);
    }

    /**
     * Returns the cached list when one exists, otherwise rebuilds through the no-data overload.
     */
    public ArrayList<? extends ViewModel> getDepositCardList(int cardTag, Map<String, ArrayList<IDepositCardDataModel>> data) {
        if (!cacheMap.containsKey(cardTag) || cacheMap.get(cardTag) == null) {
            return updateDepositCardList(cardTag);
        } else {
            return cacheMap.get(cardTag);
        }
    }

    /**
     * Always rebuilds with the given data and class, replacing the cached list and possibly the
     * index.
     */
    public ArrayList<? extends ViewModel> getDepositCardListForPay(int cardTag, Map<String, ArrayList<? extends ViewModel>> data, Class<? extends IDepositCardDataModel> clazz) {
        return updateDepositCardList(cardTag, data, clazz);
    }


    /**
     * With indexStr [热门, C] and indexMap {热门:0, C:3}, listPosition 1 gives 3 and listPosition 2
     * gives -1. A tag without an index also gives -1.
     */
    public int getPosition(int cardTag, int listPosition) {
        int position = -1;
        if (indexCacheMap.containsKey(cardTag) && indexCacheMap.get(cardTag) != null) {
            if (listPosition < indexStrCacheMap.get(cardTag).size()) {
                String text = indexStrCacheMap.get(cardTag).get(listPosition);
                position = indexCacheMap.get(cardTag).get(text);
            }
        }
        return position;
    }

    public ArrayList<String> getIndexList(int cardTag) {
        // Returns the cached label list itself, or a new empty list when the tag has none.
        return indexStrCacheMap.containsKey(cardTag) && indexStrCacheMap.get(cardTag) != null ? indexStrCacheMap.get(cardTag) : new ArrayList<String>();
    }

}
