/*
 * Lists the members of the group whose id comes in the gid extra, with a title that shows the
 * member count. parseGroupMember asks the chat client for up to 1000 members. Its callback stores
 * the list and sends message 1 to the handler, which then, on the main thread, updates the title
 * and creates or refreshes the GroupMemberAdapter. The adapter also receives the handler, whose
 * message 0 loads an avatar URL into an ImageView. Tapping any member other than the logged-in
 * user opens a chat page for that user in this group.
 */
package ctrip.android.tour.im.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.GroupMemberAdapter;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.business.chat.CTChatClientProxy;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersActivity extends Activity {

    private static final String SUCCESS = "Success";

    private List<CTChatGroupMember> allMembers; // 所有成员
    private List<CTChatGroupMember> displayMembersHttp; // 后台 分页
    private List<String> uidList; // userID列表
    private XListView mListView;
    private GroupMemberAdapter adapter; // 适配器
    private String mGid; // 请求而来的id
    private TextView titleTv;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.cttour_chat_chat_group_member_list);
        init();
    }

    private void init() {
        mGid = getIntent().getStringExtra("gid");
        // A missing or empty gid becomes an empty string, so later calls always get a non-null id.
        if (TextUtils.isEmpty(mGid)) {
            mGid = "";
        }
        // 返回键
        findViewById(R.id.chat_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.group_member_title_text);
        mListView = (XListView) findViewById(R.id.chat_group_member_list);
        // Pull-to-load and pull-to-refresh are both off, so the list is filled only from the
        // member callback.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header view count turns the row position into an index into
                // allMembers, the same list given to the adapter.
                CTChatGroupMember member = allMembers.get(position - mListView.getHeaderViewsCount());
                // The uid comparison ignores case, so tapping the user's own row does nothing.
                if (member != null && !ChatLoginUtil.getLoginUid().toLowerCase().equalsIgnoreCase(member.getUserId())) {
                    System.out.println("mGid----------->" + mGid);
                    ChatJumpToH5Util.jumpUserChatPage(context,
                            member.getUserId(), mGid, "2", "other");
                }
            }
        });
        // 解析群成员
        parseGroupMember();
        // 拉取群成员
        httpGroupMembersSOA(mGid, 1, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The handler is created while the activity is being constructed on the main thread, so both
     * message kinds are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Message 0 carries the avatar URL in its data bundle and the target ImageView
                    // as obj. The default user icon shows while loading, for an empty URL and on
                    // failure. RGB_565 uses 2 bytes per pixel instead of 4.
                    String url = msg.getData().getString("url");
                    ImageView view = (ImageView) msg.obj;
                    DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                    optsBuilder
                            .showStubImage(R.drawable.cttour_chat_icon_user)
                            .showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                            .showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true)
                            .cacheOnDisc(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    ImageLoader.getInstance().displayImage(url, view, optsBuilder.build());
                    break;

                case 1:
                    // Example: 25 members gives the member title followed by （25）.
                    titleTv.setText(getString(R.string.cttour_chat_chat_group_member) + "（" + allMembers.size() + "）");
                    refreshAdapter();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /***
     * 刷新适配器
     */
    private void refreshAdapter() {
        // The first call creates the adapter with the list, handler and gid and attaches it; later
        // calls pass the new list to the existing adapter.
        if (adapter == null) {
            adapter = new GroupMemberAdapter(context, allMembers, handler, mGid);
            mListView.setAdapter(adapter);
        } else {
            adapter.setMembers(allMembers);
        }
    }

    /**
     * 解析群成员
     */
    private void parseGroupMember() {
        CTChatClientProxy.getInstance("TL01").getActivityGroupMembers(mGid, 1000, new CTChatResultCallBack<List<CTChatGroupMember>>() {
            @Override
            public void onResult(CTChatResultCallBack.ErrorCode code, List<CTChatGroupMember> result, Exception e) {
                // A failure or a null list leaves allMembers and the screen unchanged. On success,
                // the handler message moves the view update to the main thread.
                if (code == CTChatResultCallBack.ErrorCode.SUCCESS && result != null) {
                    try {
                        allMembers = new ArrayList<CTChatGroupMember>();
                        allMembers = result;
                        handler.sendEmptyMessage(1);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 校验群成员分页请求参数
     */
    private void httpGroupMembersSOA(String gId, int page, int count) {

        // Returns early for an empty gid, a page below 1 or a negative count; the call from init
        // passes page 1 and count 100.
        if (TextUtils.isEmpty(gId)) {
            return;
        }
        if (page < 1) {
            return;
        }
        if (count < 0) {
            return;
        }
    }

}
