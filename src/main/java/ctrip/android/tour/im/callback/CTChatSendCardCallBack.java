/*
 * Receives chat card taps: a message, one menu entry, a robot menu list with its platform, or
 * order content with its message.
 */
package ctrip.android.tour.im.callback;

import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.im.model.MenuInfoDTO;

import java.util.List;

public interface CTChatSendCardCallBack {
    void myOnClick(CTChatMessage chatMessage);

    void menuOnClick(MenuInfoDTO menuInfoDTO);

    void robotOnClick(int platform, List<MenuInfoDTO> menuInfoDTOs);

    void orderOnClick(String Content, ImkitChatMessage chatMessage);
}
