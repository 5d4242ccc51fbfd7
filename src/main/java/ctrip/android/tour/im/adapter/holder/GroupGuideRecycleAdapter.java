/*
 * Binds a list of guide bar entries to buttons, each with an unread badge that shows a count, a
 * new-topic dot or nothing. A tap hides the badge and reports the view time to the server when the
 * entry has a business type. It then opens the entry's web page, first checking the user's
 * blacklist status if the entry asks for it. The blacklist result is cached in one field shared by
 * all entries of the adapter, so the server is asked only until one check succeeds.
 */
package ctrip.android.tour.im.adapter.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.tour.R;
import ctrip.android.tour.im.model.ToolBarDTO;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.VtmImGetUserDisabledInfoSend;
import ctrip.android.tour.sender.im.VtmImTourGroupUpdateMessageViewTimeSend;

import java.util.List;

public class GroupGuideRecycleAdapter extends RecyclerView.Adapter<GroupGuideRecycleAdapter.GuideViewHolder> {
    private List<ToolBarDTO> toolBarDTOs;
    private LayoutInflater mInflater;
    private Activity context;
    /**
     * Cached blacklist result: null or empty means not yet known, "haverequest" means checked and
     * allowed, and any other text is the refusal shown as a toast.
     */
    private String message;


    /**
     * The list is kept by reference, not copied, and must not be null because getItemCount reads
     * its size.
     */
    public GroupGuideRecycleAdapter(Activity context, List<ToolBarDTO> toolBarDTOs) {
        this.toolBarDTOs = toolBarDTOs;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(GuideViewHolder viewHolder, int i) {
        final ToolBarDTO toolBarDTO = toolBarDTOs.get(i);
        String Name = toolBarDTO.getName();
        final GuideViewHolder viewHolder1 = viewHolder;
        viewHolder.cttour_chat_guidebtn.setText(Name);

        boolean HasNewTopic = toolBarDTO.isHasNewTopic();
        int NotifyNumber = toolBarDTO.getNotifyNumber();

        // Badge choice by priority: a positive count shows the number, e.g. 3 shows "3"; otherwise
        // a new topic shows the dot; otherwise both are hidden. Each branch sets both views
        // because recycled holders keep the previous row's visibility.
        if (NotifyNumber > 0) {
            viewHolder.cttour_chat_guide_linear.setVisibility(View.VISIBLE);
            viewHolder.cttour_chat_guideimg.setVisibility(View.GONE);
            viewHolder.cttour_chat_guidetxt.setText("" + toolBarDTO.getNotifyNumber());
            viewHolder.cttour_chat_guide_linear.bringToFront();
        } else {
            if (HasNewTopic) {
                viewHolder1.cttour_chat_guide_linear.setVisibility(View.GONE);
                viewHolder1.cttour_chat_guideimg.setVisibility(View.VISIBLE);
                viewHolder.cttour_chat_guideimg.bringToFront();
            } else {
                viewHolder1.cttour_chat_guide_linear.setVisibility(View.GONE);
                viewHolder1.cttour_chat_guideimg.setVisibility(View.GONE);
                viewHolder.cttour_chat_guideimg.bringToFront();
            }
        }
        viewHolder.cttour_chat_guidebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden on every tap right away, before and regardless of any server
                // call.
                viewHolder1.cttour_chat_guide_linear.setVisibility(View.GONE);
                viewHolder1.cttour_chat_guideimg.setVisibility(View.GONE);
                viewHolder1.cttour_chat_guideimg.bringToFront();
                int BusinessType = toolBarDTO.getBusinessType();
                // Only entries with a positive business type send the view-time update, and its
                // result is ignored.
                if (BusinessType > 0) {
                    int DestCityId = toolBarDTO.getDestCityId();
                    int ViewType = toolBarDTO.getViewType();

                    vtmImTourGroupUpdateMessageViewTime(BusinessType, DestCityId, ViewType);//点击需要请求Url去清除消息
                }
                boolean needCheckBlackList = toolBarDTO.isNeedCheckBlackList();
                if (needCheckBlackList) {
                    // A stored refusal message short-circuits the check: the toast repeats it and
                    // no request or page open happens.
                    if (!TextUtils.isEmpty(message) && !message.equals("haverequest")) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // An earlier successful check that returned no data lets the page open
                        // without asking again.
                        if ("haverequest".equals(message)) {

                            CtripH5Manager.openUrl(context, toolBarDTO.getUrl(), null);
                        } else {
                            // No result cached yet, so ask the server; a failed request leaves
                            // message unchanged, so the next tap asks again.
                            VtmImGetUserDisabledInfoSend vtmImGetUserDisabledInfoSend = VtmImGetUserDisabledInfoSend.getInstance();
                            vtmImGetUserDisabledInfoSend.Send(new BaseSend.CallBackObject() {
                                @Override
                                public void CallbackFunction(final boolean success, final Object data) {
                                    if (success) {
                                        // Posted to the UI thread so the toast, page open and
                                        // message update happen there whatever thread delivers the
                                        // callback.
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Non-null data is taken as the user's refusal text
                                                // and cached; null data marks the user as allowed.
                                                if (data != null) {
                                                    //用户被加入到黑名单中
                                                    message = data.toString();
                                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                                                } else {
                                                    message = "haverequest";
                                                    CtripH5Manager.openUrl(context, toolBarDTO.getUrl(), null);
                                                }
                                            }
                                        });
                                    }

                                }
                            });

                        }
                    }
                } else {
                    CtripH5Manager.openUrl(context, toolBarDTO.getUrl(), null);//不需要查询是否黑名单的直接跳转web

                }
            }
        });
    }

    /**
     * Fire-and-forget request built from the entry's business type, destination city id and view
     * type; the empty callback discards success and data.
     */
    private void vtmImTourGroupUpdateMessageViewTime(int BusinessType, int DestCityId, int ViewType) {
        VtmImTourGroupUpdateMessageViewTimeSend vtmImTourGroupUpdateMessageViewTimeSend = VtmImTourGroupUpdateMessageViewTimeSend.getInstance(BusinessType, DestCityId, ViewType);
        vtmImTourGroupUpdateMessageViewTimeSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, Object data) {

            }
        });
    }

    @Override
    public GuideViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so the RecyclerView adds the row itself.
        View view = mInflater.inflate(R.layout.cttour_chat_group_guide, viewGroup, false);
        GuideViewHolder guideViewHolder = new GuideViewHolder(view);
        return guideViewHolder;
    }

    @Override
    public int getItemCount() {
        return toolBarDTOs.size();
    }

    /**
     * Holds the guide button and its badge parts: the count container with its text, and the dot
     * image.
     */
    public class GuideViewHolder extends RecyclerView.ViewHolder {
        public Button cttour_chat_guidebtn;
        public LinearLayout cttour_chat_guide_linear;
        public ImageView cttour_chat_guideimg;
        public TextView cttour_chat_guidetxt;

        public GuideViewHolder(View view) {
            super(view);
            cttour_chat_guidebtn = (Button) view.findViewById(R.id.cttour_chat_guidebtn);
            cttour_chat_guide_linear = (LinearLayout) view.findViewById(R.id.cttour_chat_guide_linear);
            cttour_chat_guideimg = (ImageView) view.findViewById(R.id.cttour_chat_guideimg);
            cttour_chat_guidetxt = (TextView) view.findViewById(R.id.cttour_chat_guidetxt);
        }


    }


}
