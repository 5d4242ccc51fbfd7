/*
 * Base support fragment that unpacks page and business exchange models from its arguments, logs
 * page views for UBT tracking, shows the app's dialog fragments and picks contacts. onCreate
 * resolves mViewData either from the page model or by instantiating the class named after '#' in
 * its key, and builds mCtripBussinessExchangeModel from a parcelled builder. onResume,
 * onHiddenChanged and the subclass hooks generatePageId and generatePageInfo drive page logging
 * tagged with pageviewIdentify. User records are saved through onSaveUserRecord from onPause and,
 * at most once per resume, from the hosting activity; a contact pick runs getContactPhone, then
 * onActivityResult, then callBackContactPhone, then the listener.
 */
package ctrip.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripCustomerDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripHandleInfoDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripProcessDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripSingleInfoDialogFragmentV2;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.base.core.util.ContactsUtil;
import ctrip.base.crash.CtripCrashManager;
import ctrip.base.logical.component.controler.CtripGetContactPhoneListener;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripPageExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.cache.CacheBean;
import ctrip.business.cache.SessionCache;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.Tick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtripBaseFragmentV2 extends Fragment {

    /**
     * Request code 4097, under which shown dialogs report back to this fragment through
     * setTargetFragment.
     */
    public static final int DIALOG_REQUEST_CODE = 4096 + 1;
    public static final int LOGIN_REQUEST_CODE = 4096 + 2;

    /**
     * Created fresh in each onCreate and sent as PVSpecify with the UBT page and trace logs of
     * this instance.
     */
    protected int pageviewIdentify;

    public CtripBussinessExchangeModel mCtripBussinessExchangeModel;

    public CtripPageExchangeModel mBaseExchangeModel;

    private CtripGetContactPhoneListener mCtripGetContactPhoneListener;

    /**
     * Static, so every instance shares it: whatever value was assigned last is the Description
     * logged by any fragment.
     */
    public static String PageDescription = "";

    /**
     * Places bundle as the arguments; onCreate later reads its CtripBaseExchangeModel and
     * CtripBussinessExchangeModel entries.
     */
    public static CtripBaseFragmentV2 getInstance(Bundle bundle) {
        CtripBaseFragmentV2 fragment = new CtripBaseFragmentV2();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected CacheBean mViewData;

    protected Bundle mExtraData;

    public CtripBaseFragmentV2() {
        super();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Arguments are unpacked before super.onCreate; mViewData comes from the page model when
        // it already holds view data, otherwise from the class named in its key.
        if (getArguments() != null) {
            if (getArguments().getParcelable("CtripBaseExchangeModel") != null) {
                mBaseExchangeModel = getArguments().getParcelable("CtripBaseExchangeModel");
                if (mBaseExchangeModel != null) {
                    LogUtil.e("CtripBaseFragmentV2 onCreate"+mBaseExchangeModel.key+mBaseExchangeModel.getViewData());
                    if (mBaseExchangeModel.getViewData() != null) {
                        mViewData = mBaseExchangeModel.getViewData();
                    } else {
                        // Key form is text, '#', class name: 'page#com.example.FooBean' gives
                        // className com.example.FooBean, taken after the first '#'.
                        String fullStr = mBaseExchangeModel.key;
                        if (!StringUtil.emptyOrNull(fullStr) && fullStr.indexOf("#") >= 0){
                            Class classStr = CacheBean.class;
                            int position = fullStr.indexOf("#");
                            String className = fullStr.substring(position+1);
                            Class clazz = null;
                            try {
                                clazz = Class.forName(className);
                                // A CacheBean subclass is built with its no-argument constructor,
                                // a SessionCache type takes the shared instance, and any other
                                // class leaves mViewData null.
                                if (classStr.isAssignableFrom(clazz)) {
                                    mViewData = (CacheBean)clazz.newInstance();
                                } else {
                                    if (SessionCache.class.isAssignableFrom(clazz))
                                        mViewData = SessionCache.getInstance();
                                }
                                // Writes the resolved data back into the page model so later reads
                                // find it directly; lookup or instantiation failures are only
                                // printed and leave mViewData null.
                                mBaseExchangeModel.setViewData(mViewData);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (java.lang.InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (getArguments().getParcelable("CtripBussinessExchangeModel") != null) {
                CtripBussinessExchangeModel.BussinessSendModelBuilder builder = getArguments().getParcelable("CtripBussinessExchangeModel");
                if (builder != null) {
                    // The parcelled builder is turned into the business model, and that model's
                    // extra bundle becomes mExtraData.
                    mCtripBussinessExchangeModel = builder.create();
                    if (mCtripBussinessExchangeModel != null) {
                        mExtraData = mCtripBussinessExchangeModel.getExtraBundle();
                    }
                }
            }
        }
        super.onCreate(bundle);

        // A new identifier on every onCreate, including when the fragment is re-created.
        pageviewIdentify = CtripActionLogUtil.createPageviewIdentify();
    }

    /**
     * ubt注册
     */
    private void actionLogPage() {
        // Logs only when a subclass supplies a non-empty page id through generatePageId; the
        // options carry pageviewIdentify.
        String pageId = generatePageId();
        Map<String, Object> params = generatePageInfo();
        if (!StringUtil.isEmpty(pageId)) {
            CtripActionLogUtil.logPage(pageId, params, getUBTOptionsMap());
        }
    }

    public void logTrace(String key, Object value) {
        CtripActionLogUtil.logTrace(key, value, getUBTOptionsMap());
    }

    /**
     * @return page id for ubt
     */
    protected String generatePageId() {
        return "";
    }

    /**
     * @return page params for ubt
     */
    protected Map<String, Object> generatePageInfo() {
        return null;
    }

    private Map<String, String> getUBTOptionsMap() {
        // Built anew on each call; for example pageviewIdentify 42 gives PVSpecify "42".
        Map<String, String> options = new HashMap<String, String>();
        options.put("PVSpecify", "" + pageviewIdentify);
        return options;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Request code 1 is CONTACT_SELECT, the code getContactPhone starts the picker with.
            case 1:
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                // Index 0 feeds the name and phone lookups and index 1 the email lookup; any
                // lookup error is caught and printed, and then no callback is made.
                long contacterID[] = ContactsUtil.getCurrentContacterIdV2(getActivity(), uri);
                try {
                    String contactUser = ContactsUtil.getContactsNameV2(getActivity(), String.valueOf(contacterID[0]));

                    String phoneNumber = ContactsUtil.getContactPhoneNumberV2(getActivity(), String.valueOf(contacterID[0]));
                    List<ContactsUtil.Email> emails = ContactsUtil.getContacterEmails(getActivity(), contacterID[1]);
                    String email = "";
                    // Only the first email is passed on; with no emails an empty string is sent.
                    if (emails != null && !emails.isEmpty()) {
                        email = emails.get(0).DATA;
                    }
                    callBackContactPhone(contactUser, phoneNumber, email);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // The superclass sees every result, including non-OK ones and other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only the current view data is saved, wrapped in a fresh page model under the key
            // "CtripBaseExchangeModel".
            CtripPageExchangeModel baseExchangeModel = new CtripPageExchangeModel();
            baseExchangeModel.setViewData(mViewData);
            outState.putParcelable("CtripBaseExchangeModel", baseExchangeModel);
        }
        super.onSaveInstanceState(outState);
    }

    protected CtripBaseActivityV2 mCtripBaseActivityV2;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the host is not a CtripBaseActivityV2 the cast throws; this is logged and the field
        // stays null, so users of mCtripBaseActivityV2 must allow for null.
        try {
            mCtripBaseActivityV2 = (CtripBaseActivityV2) getActivity();
        } catch (Exception e) {
            LogUtil.e("not instance of CtripBaseActivityV2*****" + e);
        }
        // Registers the page with the crash manager as class name plus toString; onDestroyView
        // unregisters it with a string built the same way.
        CtripCrashManager.inPage(this.getClass().getName() + "_" + this);
    }

    public String getPageCode() {
        return PageCode;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CtripCrashManager.outPage(this.getClass().getName() + "_" + this);
    }

    protected String PageCode = "";

    @Override
    public void onResume() {
        // Opens two nested Tick spans, which the two Tick.end calls at the end close.
        Tick.start("BaseFragment_onResume");
        // 由BaseFragmet的hidden本身来决定
        if (!isHidden()) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("Description", PageDescription);
            CtripActionLogUtil.logPage(PageCode, param);
        }
        // Cleared so saveUserRecordFromActivity may save again after this resume.
        bIsUserRecordSaved = false;
        Tick.start("Fragment_onResume");
        super.onResume();
        // Runs after super.onResume and separately from the PageCode log above; it logs only if a
        // subclass supplies a page id.
        actionLogPage();
        Tick.end();
        Tick.end();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        if (!hidden) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("Description", PageDescription);
            CtripActionLogUtil.logPage(PageCode, param);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Errors from a subclass save are swallowed so pausing goes on; unlike
            // saveUserRecordFromActivity, this does not set bIsUserRecordSaved.
            onSaveUserRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean bIsUserRecordSaved = false;

    public CtripBaseDialogFragmentV2 showDialogFragment(CtripDialogExchangeModel ctripDialogExchangeModel) {
        CtripBaseDialogFragmentV2 ctripHDBaseDialogFragment = null;
        // A null model yields null and nothing is shown.
        if (ctripDialogExchangeModel != null) {
            Bundle bundle = new Bundle();
            // The bundle holds the builder, and the dialog fragment reads its settings from it.
            bundle.putSerializable("CtripHDBaseDialogFragment", ctripDialogExchangeModel.ctripDialogExchangeModelBuilder);
            CtripDialogType ctripHDDialogType = ctripDialogExchangeModel.getDialogType();
            String context = ctripDialogExchangeModel.getDialogContext().toString();
            // When the dialog text contains either number string, the dialog is switched to EXCUTE
            // with call and dismiss buttons and a fixed tag; the builder keeps the previous type
            // and tag.
            if (context.contains("4000000000") || context.contains("400-000-0000")) {
                ctripDialogExchangeModel.ctripDialogExchangeModelBuilder.setOldCtripDialogType(ctripHDDialogType);
                ctripHDDialogType = CtripDialogType.EXCUTE;
                ctripDialogExchangeModel.ctripDialogExchangeModelBuilder.setDialogType(ctripHDDialogType);
                ctripDialogExchangeModel.ctripDialogExchangeModelBuilder.setPostiveText("呼叫").setNegativeText("知道了");
                ctripDialogExchangeModel.ctripDialogExchangeModelBuilder.setTag("content has number");
                ctripDialogExchangeModel.ctripDialogExchangeModelBuilder.setOldTag(ctripDialogExchangeModel.getTag());
            }
            // The type picks the dialog class; a type outside these four leaves the result null,
            // so no dialog is added.
            if (ctripHDDialogType == CtripDialogType.SINGLE)
                ctripHDBaseDialogFragment = CtripSingleInfoDialogFragmentV2.getInstance(bundle);
            else if (ctripHDDialogType == CtripDialogType.EXCUTE)
                ctripHDBaseDialogFragment = CtripHandleInfoDialogFragmentV2.getInstance(bundle);
            else if (ctripHDDialogType == CtripDialogType.CUSTOMER)
                ctripHDBaseDialogFragment = CtripCustomerDialogFragmentV2.getInstance(bundle);
            else if (ctripHDDialogType == CtripDialogType.PROGRESS)
                ctripHDBaseDialogFragment = CtripProcessDialogFragmentV2.getInstance(bundle);
        }

        if (ctripHDBaseDialogFragment != null) {
            ctripHDBaseDialogFragment.setTargetFragment(this, DIALOG_REQUEST_CODE);
            if (getActivity() != null && getActivity() instanceof CtripBaseActivityV2) {
                ((CtripBaseActivityV2) getActivity()).dialogFragmentTags.add(ctripDialogExchangeModel.getTag());
            }

            if (getFragmentManager() != null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(ctripHDBaseDialogFragment, ctripDialogExchangeModel.getTag());
                // commitAllowingStateLoss lets this run after the activity state was saved without
                // throwing, though the add may then be lost on restore.
                ft.commitAllowingStateLoss();
            }
        }
        return ctripHDBaseDialogFragment;
    }

    public void dismissSelf() {
        CtripFragmentExchangeController.removeFragment(getFragmentManager(), this);
    }

    private static final int CONTACT_SELECT = 1;

    public void getContactPhone(CtripGetContactPhoneListener monitor) {
        // Does nothing unless hosted by a CtripBaseActivityV2; the listener is kept for
        // callBackContactPhone.
        if (getActivity() != null && getActivity() instanceof CtripBaseActivityV2) {
            mCtripGetContactPhoneListener = monitor;
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // The chosen contact arrives in onActivityResult under CONTACT_SELECT.
                startActivityForResult(intent, CONTACT_SELECT);

            } catch (ActivityNotFoundException e) {
                // 如果选择联系人异常:提示用户
                CtripDialogExchangeModel ctripDialogExchangeModel = null;
                // With no picker app, a single-button dialog tagged CONTACT_ERROR tells the user
                // that no contacts app is installed.
                ctripDialogExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                        CtripDialogType.SINGLE, CONTACT_ERROR).setBackable(false).setSpaceable(true)
                        .setDialogContext("您的手机没有安装联系人应用！").creat();
                showDialogFragment(ctripDialogExchangeModel);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

    }

    public void callBackContactPhone(String contactUser, String phoneNumber, String email) {

        // Nothing is reported without a listener or when the phone number is null.
        if (mCtripGetContactPhoneListener != null && phoneNumber != null) {
            // Removes "+86", then whitespace, '|' and '-'; for example "+86 123-4567" becomes
            // "1234567".
            String number = phoneNumber.replace("+86", "");
            number = number.replaceAll("[\\s|-]", "");
            mCtripGetContactPhoneListener.readContactPhone(contactUser, number, email);
        }
    }

    private static final String CONTACT_ERROR = "CONTACT_ERROR";

    public void goHome(int asyncExcuteModel) {
        // Only a CtripBaseActivityV2 host acts: it saves the user record first, then goes home
        // with 0.
        if (getActivity() != null && getActivity() instanceof CtripBaseActivityV2) {
            ((CtripBaseActivityV2) getActivity()).saveUserRecord();
            ((CtripBaseActivityV2) getActivity()).goHome(0);
        }
    }

    /**
     * 在onPause及Activity回调时调用，子类在此保存用户记录
     */
    public boolean onSaveUserRecord() {
        return bIsUserRecordSaved;
    }

    /**
     * Activity的回调接口
     */
    public void saveUserRecordFromActivity() {
        // Saves at most once between resumes; the flag is set even when the save throws.
        if (!bIsUserRecordSaved) {
            try {
                onSaveUserRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bIsUserRecordSaved = true;
        }
    }

    public String getTagName() {
        // The fully qualified class name, so all instances of one class share it.
        return this.getClass().getName();
    }
}
