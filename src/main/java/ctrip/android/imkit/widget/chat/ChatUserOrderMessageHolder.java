/*
 * Shows an order card parsed from a custom message, with "ext" as the JSON object inside the
 * content. setData fills the title, the price with a smaller currency symbol, the status, either a
 * product image with an item count or the order date, the business type and the order ID. A tap on
 * the card posts an OrderMessageClickEvent carrying the parsed order and the side, then passes the
 * tap to the base class too. The long-press popup offers only delete.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.implus.OrderMessage;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.utils.ViewUtils;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.OrderMessageClickEvent;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.utils.CommonUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUserOrderMessageHolder extends BaseChatUserMessageHolder<CTChatCustomMessage> {

    private CTChatCustomMessage messageContent;
    private View orderCard;
    /**
     * The last successfully parsed order, sent with the click event.
     */
    private OrderMessage orderDetail;
    private TextView orderTitle;
    private TextView orderDate;
    private TextView orderPrice;
    private TextView orderStatus;
    private ImageView orderImg;
    private ImageView orderTypeImg;
    private TextView orderTypeBU;
    private TextView orderID;

    /**
     * Recomputed on every bind from whether the order has a product image URL.
     */
    private boolean needOrderImg = false;

    public ChatUserOrderMessageHolder(Context context, boolean self) {
        super(context, self);
        orderCard = itemView.findViewById(R.id.order_layout);
        orderTitle = itemView.findViewById(R.id.order_title);
        orderDate = itemView.findViewById(R.id.order_date);
        orderPrice = itemView.findViewById(R.id.order_price);
        orderStatus = itemView.findViewById(R.id.order_status);
        orderTypeBU = itemView.findViewById(R.id.order_type_bu);
        orderID = itemView.findViewById(R.id.order_id);
        orderImg = itemView.findViewById(R.id.order_img);
        orderTypeImg = itemView.findViewById(R.id.order_type_img);
        orderCard.setOnClickListener(this);
        orderCard.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override
    public void setData(ImkitChatMessage baseMessage, CTChatCustomMessage baseMessageContent) {
        super.setData(baseMessage,baseMessageContent);
        messageContent = baseMessageContent;
        // With null content none of the steps below run.
        if (messageContent != null) {
            String contentStr = messageContent.getContent();
            try {
                orderDetail = OrderMessage.parseJson(new JSONObject(contentStr).optJSONObject("ext"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            if (orderDetail != null) {
                needOrderImg = !TextUtils.isEmpty(orderDetail.getOrderProductImgUrl());
                orderTitle.setText(orderDetail.getOrderTitle());
               //给文字分段显示样式（币种缩小）：
                SpannableString price = new SpannableString(orderDetail.getOrderCurrency() + orderDetail.getOrderPrice());
                // The span lengths split the joined text. For example, currency "¥" and price
                // "128" give "¥128", with the 13-size style on the range 0 to 1 and the 16-size
                // style on the range 1 to 4.
                int currSize = TextUtils.isEmpty(orderDetail.getOrderCurrency()) ? 0 : orderDetail.getOrderCurrency().length();
                int priceSize = TextUtils.isEmpty(orderDetail.getOrderPrice()) ? 0 : orderDetail.getOrderPrice().length();
                // The text styles are resolved against CommonUtil.getContext(), not the item
                // view's context.
                Context context = CommonUtil.getContext();
                price.setSpan(new TextAppearanceSpan(context, R.style.imkit_text_13_ff7d13), 0, currSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                price.setSpan(new TextAppearanceSpan(context, R.style.imkit_text_16_ff7d13), currSize, currSize + priceSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                orderPrice.setText(price);
                orderStatus.setText(orderDetail.getOrderStatus());
                // With a product image, the date view shows the product count in a fixed pattern;
                // without one, it shows the order date and the image view is hidden.
                if (needOrderImg) {
                    orderImg.setVisibility(View.VISIBLE);
                    ViewUtils.displayImage(orderDetail.getOrderProductImgUrl(), orderImg, R.drawable.common_home_sale_default_loading, R.drawable.common_home_sale_default_loading);
                    orderDate.setText(String.format("共%s件", orderDetail.getOrderProductNum()));
                } else {
                    orderImg.setVisibility(View.GONE);
                    orderDate.setText(orderDetail.getOrderDate());
                }
                // The business type name is followed by a fixed suffix.
                orderTypeBU.setText(orderDetail.getOrderBizTypeCN() + "订单");
                orderID.setText(orderDetail.getOrderID());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The card tap posts the event and then also falls through to super.onClick, as every
        // other view does.
        if (v != null && v.equals(orderCard)) {
            EventBusManager.post(new OrderMessageClickEvent(orderDetail, isSelf));
        }
        super.onClick(v);
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.DELETE);
    }

    @Override
    protected int contentResId() {
        return isSelf? R.layout.imkit_chat_item_order_right : R.layout.imkit_chat_item_order_left;
    }
}
