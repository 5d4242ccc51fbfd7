/*
 * Shows a contact list from which the user picks a recipient for shared content. The title, text,
 * image URL and web page URL arrive as Intent extras. init() reads them once, and onCreate calls
 * it right after setting the layout. A tap on a list row maps the row to a contact ID in
 * mListMember and passes it to jumpSharePage. The isShareing flag then blocks further taps until
 * onResume clears it or the attempt throws. imageHandler loads avatar images into ImageViews that
 * are sent to it as messages.
 */
package ctrip.android.tour.im.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.ChatShareAdapter;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatShareActivity extends CtripBaseActivityV2 {

    /**
     * Intent extra keys read by init(); callers must use these names when they start the activity.
     */
    public static final String KEY_CONTENT = "im_share_content";
    public static final String KEY_IMAGE_URL = "im_share_image_url";
    public static final String KEY_BITMAP = "im_share_bitmap";
    public static final String KEY_WEBPAGE_URL = "im_share_webpage_url";
    public static final String KEY_TITLE = "im_share_title";

    public static final String CHAT_MESSAGE_SHARE = "chat_message_share";
    public static final String CHAT_LOCAL_IMAGE_SHARE = "local_image_share";

    private static final String NETWORK_UNAVAILABLE = "1000";
    private static final String CONTACT_LIST_UNEXSITS = "2000";
    private static final String CONTACT_LIST_CANCEL = "2001";
    private static final String HTTP_SEND_FAIL = "3000";
    private static final String HTTP_SEND_FAIL_TIMEOUT = "5000";
    private static final String LOGIN_UNAVAILABLE = "4000";

    private String title;
    private String message;
    private String imageUrl;
    private String webpageUrl;
    private Bitmap bitMap;

    HashMap<String, Integer> reSendCount = new HashMap<String, Integer>();
    HashMap<String, Long> reSendTime = new HashMap<String, Long>();

    private ChatShareAdapter mAdapter;
    private XListView mListView;
    private TextView titleTv;
    /**
     * Contact IDs in list order; a row's position minus the list's header count indexes into this
     * list, and onResume passes it with mHashMember to the adapter.
     */
    private List<String> mListMember = new ArrayList<String>();
    private Map<String, String> mHashMember = new HashMap<String, String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_chat_share_list);
        init();

    }

    /**
     * Must run after setContentView, because it looks up views in cttour_chat_chat_share_list; any
     * extra that is absent stays null.
     */
    private void init() {
        Intent intent = getIntent();
        title = intent.getStringExtra(KEY_TITLE);
        message = intent.getStringExtra(KEY_CONTENT);
        imageUrl = intent.getStringExtra(KEY_IMAGE_URL);
        webpageUrl = intent.getStringExtra(KEY_WEBPAGE_URL);
        findViewById(R.id.chat_share_list_member_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleTv = (TextView) findViewById(R.id.chat_share_list_title_text);
        mListView = (XListView) findViewById(R.id.chat_share_list_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag drops taps while a share is in progress, so a quick double tap opens
                // one share page, not two.
                if (!isShareing) {
                    isShareing = true;
                    try {
                        // XListView counts header rows in position, so with one header a tap at
                        // position 3 selects mListMember index 2; a tap on the header gives -1,
                        // which throws and is handled by the catch.
                        String remindID = mListMember.get(position - mListView.getHeaderViewsCount());
                        jumpSharePage(remindID);
                    } catch (Exception e) {
                        // Clearing the flag lets the user tap again after a failed lookup;
                        // otherwise the list would stay locked until the next onResume.
                        isShareing = false;
                        if (CtripConfig.isTestEnv()) {
                            LogUtil.e("chat_test", "onItemClick = " + e.getMessage());
                        }
                    }
                }
            }
        });
        // Both pull gestures are turned off, so the list acts as a plain static list.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the share page re-enables taps, and the adapter, if one exists, is given
        // the current member list and ID-keyed map.
        isShareing = false;

        if (mAdapter != null) {
            mAdapter.setDataSource(mListMember, mHashMember);
        }
    }

    private void jumpSharePage(String contactID) {
    }

    private CTChatMessage builderShareMessage(ConversationType conversationType, String contactID, String urlAvatar, boolean isLocalImageShare) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set by a list tap and cleared in onResume or when handling that tap throws.
     */
    private boolean isShareing = false;

    /**
     * Runs on the Looper of the thread that created the activity, normally the main thread, so it
     * can update ImageViews. Each message carries the target ImageView in obj and the image URL in
     * its data bundle under "url".
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 is a group avatar: the group placeholder shows while loading, for an
                // empty URL and on failure.
                case 0:
                    String url = msg.getData().getString("url");
                    ImageView imageView = (ImageView) msg.obj;
                    // Images are cached in memory and on disk and decoded as RGB_565, which uses 2
                    // bytes per pixel instead of 4.
                    DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                    optsBuilder.showStubImage(R.drawable.cttour_chat_chat_group_default)
                            .showImageForEmptyUri(R.drawable.cttour_chat_chat_group_default)
                            .showImageOnFail(R.drawable.cttour_chat_chat_group_default)
                            .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    ImageLoader.getInstance().displayImage(url, imageView, optsBuilder.build());

                    break;
                // what 1 is a user avatar, with the user icon as its placeholder; any other what
                // value is ignored.
                case 1:
                    String urlChat = msg.getData().getString("url");
                    ImageView imageViewChat = (ImageView) msg.obj;
                    DisplayImageOptions.Builder optsBuilderChat = new DisplayImageOptions.Builder();
                    optsBuilderChat.showStubImage(R.drawable.cttour_chat_icon_user)
                            .showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                            .showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    ImageLoader.getInstance().displayImage(urlChat, imageViewChat, optsBuilderChat.build());

                    break;
                default:
                    break;
            }
        }
    };

}
