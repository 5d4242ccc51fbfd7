/*
 * Wraps a pjsua2 call so that its state and media events reach VoIPSipManager and lost audio is
 * detected. onCallState copies the status code and invite state and parses the remote number. It
 * then posts a runnable to the sip thread that notifies the manager and starts heatCheck when the
 * call is confirmed. heatCheck polls the RTCP received-packet count about once a second and
 * reports stalls, timeouts and errors until the call is deleted or times out. onCallMediaState
 * links the capture device to the call's audio and the call's audio to playback, and setMute
 * removes or restores the first of those links. makeCall keeps its arguments so reCall can dial
 * again.
 */
package ctrip.android.call.voip;

import android.text.TextUtils;

import ctrip.android.call.util.VoIPThreadUtils;
import ctrip.base.core.util.JsonUtils;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.StreamStat;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class VoIPCall extends Call {

    /**
     * Last mute state applied by setMute; it changes only when setMute finds an active audio
     * stream.
     */
    private boolean isMute = false;

    private String number;
    private String numberFull;
    private String remoteFull;
    private String data;
    /**
     * Copies of the last status code and invite state seen in onCallState, read back through
     * getCallStatus and getInviteCode.
     */
    private pjsip_status_code code = pjsip_status_code.PJSIP_SC_OK;
    private pjsip_inv_state inviteCode = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    /**
     * Set by delete(); once true, onCallState returns at once and the heatCheck loop stops at its
     * next run.
     */
    private boolean delete = false;

    /**
     * Number of one-second polls in a row without new received packets before heatCheck reports a
     * timeout and stops; setHeatTime changes it.
     */
    private int rtpTimeout = 20;
    /**
     * Stall count at which heatCheck reports bad RTP, before the full timeout is reached.
     */
    private int rtpBadTimeout = 10;
    /**
     * Current run of polls with an unchanged packet count; reset to 0 whenever the count moves.
     */
    private int currentRtpTimeout = 0;

    /**
     * Received packet count seen at the previous poll; it starts at 0, so a call that never
     * receives packets counts as stalled from the first poll.
     */
    private long rtpPackageSize = 0;

    /**
     * Destination and user info from the last makeCall, reused by reCall.
     */
    private String lastUrl;
    private VoIPMessageUserInfo myInfo;
    /**
     * Audio device manager taken in onCallMediaState and released in delete().
     */
    private AudDevManager manager;

    private VoIPMessageUserInfo partenerInfo;

    VoIPCall(VoIPAccount acc, int call_id) {
        super(acc, call_id);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {

        try{
            if(delete){
                VoIPLogWriter.d("call already deleted!");
                return;
            }

            VoIPLogWriter.d("VoIPCall:" + getId());

            VoIPLogWriter.d("VoIPCall:" + getId() + ":" + getInfo().getLastStatusCode() +":"+ getInfo().getLastReason());

            // The runnable on the sip thread sets these fields again from its own copies before
            // notifying, so a later callback cannot change what it reports.
            code = getInfo().getLastStatusCode();
            inviteCode = getInfo().getState();
            final pjsip_status_code stateCode = code;
            final pjsip_inv_state stateInvite = inviteCode;

            numberFull =  getInfo().getRemoteContact();
            // Requiring '@' at index 5 or later keeps substring(5, at) from getting an end before
            // its start.
            if(!TextUtils.isEmpty(numberFull) && numberFull.indexOf("@") >= 5){
                // Skips the first five characters and stops at '@', e.g. "<sip:1001@host>" gives
                // "1001". If there is no '@' there, number keeps its previous value.
                number =  numberFull.substring(5, numberFull.indexOf("@"));
            }
            /*
            * 主要做两件事：
            * 1.注册超时检测
            * 2.将状态回调返回UI层
            * */
            VoIPThreadUtils.runOnSipThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        code = stateCode;
                        inviteCode = stateInvite;
                        // Each callback that reports CONFIRMED starts a heatCheck loop from here,
                        // on the sip thread.
                        if(stateInvite == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                            heatCheck();
                        }
                        VoIPSipManager.instance().notifyCallState(VoIPCall.this);
                    } catch (Exception e) {
                        VoIPLogWriter.e("onCallState failed:" + e.getMessage(), e);
                    }
                }
            });
        } catch (Exception e) {
            VoIPLogWriter.e("onCallState failed:" + e.getMessage(), e);
        }

    }

    public pjsip_status_code getCallStatus(){
        return code;
    }

    public void setData(String data){
        this.data = data;
    }

    public String getData(){
        return data;
    }

    public String getNumber(){
        return number;
    }

    public String getNumberFull(){
        return numberFull;
    }

    public pjsip_inv_state getInviteCode(){
        return inviteCode;
    }

    /* onCallMediaState()
     * 1. 查找音频媒体通道
     * 2. 对麦克风通道注册模组（编码器，传输器）
     * 3. 对扬声器通道注册模组（解码器，接收器）
     * */
    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        try {
            CallInfo ci = getInfo();
            CallMediaInfoVector cmiv = ci.getMedia();
            for (int i = 0; i < cmiv.size(); i++) {
                CallMediaInfo cmi = cmiv.get(i);

                System.out.println("-------media call back" + cmi.getType().toString());

                //判断 media 的类型是否为 audio
                if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                        (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE || cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                    // get the media in that call
                    Media m = getMedia(i);
                    AudioMedia am = AudioMedia.typecastFromMedia(m);
                    try {

                        // connect call to sound device
                        manager = VoIPSipManager.instance().getEp().audDevManager();
                        /* 麦克风与编码器模块(encoder/device)的连接
                         * Capture：捕获设备 capture device
                         * */
                        manager.getCaptureDevMedia().startTransmit(am);

                        /* 编码器/解码器 与 扬声器模块(Codec port/Device)的连接
                         * Playback：播放设备 playback device
                         * */
                        am.startTransmit(VoIPSipManager.instance().getEp().audDevManager().getPlaybackDevMedia());

                    }catch (Exception e){
                        // A failure on one stream is printed and the loop moves on to the next
                        // stream.
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e){
            // If the call info or media list cannot be read, the method returns without notifying
            // the manager; failures on single streams above still end in a notification.
            e.printStackTrace();
            return;
        }

        VoIPSipManager.instance().notifyCallMediaState(this);
    }

    /**
     * Dials again with the destination and user info saved by the last makeCall; failures are
     * logged, not thrown.
     */
    public void reCall(){
        try {
            makeCall(lastUrl,myInfo);
        }
        catch (Exception e){
            e.printStackTrace();
            VoIPLogWriter.e(e.getMessage(),e);
        }
    }

    public void setHeatTime(int heatTime)
    {
        rtpTimeout = heatTime;
    }

    /**
     * Saves the destination and user info before dialing, so reCall can repeat them even if this
     * attempt fails. With a non-null userInfo, its JSON form is sent in a User-to-User header;
     * with null, no header is added.
     */
    public void makeCall(String dst_uri,VoIPMessageUserInfo userInfo) throws Exception{

        lastUrl = dst_uri;
        myInfo = userInfo;
        // The true argument asks for the library's default call settings.
        CallOpParam prm = new CallOpParam(true);
        if(userInfo != null) {

            SipHeaderVector sipHeaderVector = prm.getTxOption().getHeaders();
            // Starts a new header list when the transmit options have none.
            if (sipHeaderVector == null) {
                sipHeaderVector = new SipHeaderVector();
            }
            SipHeader sipHeader = new SipHeader();
            sipHeader.setHName("User-to-User");
            sipHeader.setHValue(JsonUtils.toJson(userInfo));
            sipHeaderVector.add(sipHeader);
            prm.getTxOption().setHeaders(sipHeaderVector);
        }

        super.makeCall(dst_uri,prm);
    }

    /**
     * Sends a 180 Ringing provisional answer on the manager's current call, which need not be this
     * object; errors are logged and not rethrown.
     */
    public void ringCall() throws Exception{

        try{
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            VoIPSipManager.instance().getCurrentCall().answer(prm);
        }
        catch (Exception e){
            VoIPLogWriter.e("Error when accept call",e);
        }
    }

    /**
     * Answers the manager's current call with 200 OK; as in ringCall, failures are only logged.
     */
    public void acceptCall() throws Exception{
        try {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            VoIPSipManager.instance().getCurrentCall().answer(prm);
        }
        catch (Exception e){
            VoIPLogWriter.e("Error when accept call",e);
        }
    }

    /**
     * Ends the call with 486 Busy Here.
     */
    public void hungupCallWhenBusy() {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
        try{
            this.hangup(prm);
        }
        catch (Exception e){
            VoIPLogWriter.e("Error when hangup when busy",e);
        }
    }

    /**
     * Rejects the call with 603 Decline.
     */
    public void refuseCall(){
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
        try{
            this.hangup(prm);
        }
        catch (Exception e){
            VoIPLogWriter.e("Error when hangup when busy",e);
        }
    }

    /**
     * Hangs up with a default CallOpParam and leaves the status code to the library; hungupCall
     * does the same with a different log message.
     */
    public void hungupCallTimeout(){
        CallOpParam prm = new CallOpParam();
        try{
            this.hangup(prm);
        }
        catch (Exception e){
            VoIPLogWriter.e("Error when hungupCallTimeout when timeout",e);
        }
    }

    public void hungupCall(){
        CallOpParam prm = new CallOpParam();
        try{
            this.hangup(prm);
        }
        catch (Exception e){
            VoIPLogWriter.e("Error when hungupCall by user ",e);
        }
    }


    /**
     * Starts a loop on the sip thread that compares each audio stream's RTCP received packet count
     * with the previous poll and counts the polls with no change. With the defaults, ten stalled
     * polls in a row (about 10 s) give notifyRtpBad, and the twentieth gives notifyRtpState(true)
     * and ends the loop. Every other poll reports notifyRtpState(false) and reposts the loop 1000
     * ms later.
     */
    private void heatCheck()
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The loop ends at its next run once delete() has set the flag.
                if(!delete) {

                    try {
                        CallInfo ci = getInfo();
                        CallMediaInfoVector cmiv = ci.getMedia();
                        for (int i = 0; i < cmiv.size(); i++) {
                            CallMediaInfo cmi = cmiv.get(i);
                            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
                                StreamStat streamStat = getStreamStat(i);

                                if(streamStat.getRtcp().getRxStat().getPkt() != rtpPackageSize){
                                    currentRtpTimeout = 0;
                                }
                                else{
                                    currentRtpTimeout++;
                                }
                                rtpPackageSize = streamStat.getRtcp().getRxStat().getPkt();
                                VoIPLogWriter.d("rtp package size:" + rtpPackageSize);
                            }

                            // Compared with == after each media entry, so it fires on the poll
                            // where the stall count reaches exactly rtpBadTimeout and not on later
                            // polls.
                            if(currentRtpTimeout == rtpBadTimeout){
                                VoIPSipManager.instance().notifyRtpBad(rtpPackageSize);
                            }
                        }
                    }
                    catch (Exception e){
                        VoIPLogWriter.e("rtp check exception:" + e.getMessage(), e);
                    }

                    try {
                        if(currentRtpTimeout >= rtpTimeout) {
                            VoIPLogWriter.d("rtp time out: current:" + currentRtpTimeout + ", total:" + rtpTimeout);
                            VoIPSipManager.instance().notifyRtpState(true, rtpPackageSize);
                            // 超时后不再继续检测
                            return;
                        }
                        else{
                            VoIPLogWriter.d("rtp time ok:" + currentRtpTimeout);
                            VoIPSipManager.instance().notifyRtpState(false, rtpPackageSize);
                        }
                    }
                    catch (Exception e)
                    {
                        // If notifying fails, notifyRtpError is sent instead and the loop is still
                        // reposted below.
                        VoIPLogWriter.e("rtp check exception notify :" + e.getMessage(), e);
                        VoIPSipManager.instance().notifyRtpError();
                    }

                    // Reposts this same runnable, so polling goes on until deletion or timeout.
                    VoIPThreadUtils.runOnSipThread(this, 1000);
                }
            }
        };

        VoIPThreadUtils.runOnSipThread(runnable);
    }

    /* setMute()
     * 通过断开/连接麦克风与通话音频的传输来实现静音
     * */
    public void setMute(boolean mute){

        // Does nothing while the call is not active; isMute keeps its old value.
        if(! isActive()) {
            return;
        }

        CallInfo info;
        try {
            info = getInfo();
        } catch (Exception e) {
            // If the call info cannot be read, the microphone link and isMute are left unchanged.
            return;
        }

        for(int j = 0; j < info.getMedia().size(); j++){
            Media media = getMedia(j);

            CallMediaInfo mediaInfo = info.getMedia().get(j);
            // Only active audio is switched; unlike in onCallMediaState, streams on remote hold
            // are skipped, and isMute stays unchanged when no stream matches.
            if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && media != null &&
                    mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {

                AudioMedia audioMedia = AudioMedia.typecastFromMedia(media);

                // connect ports
                try {
                    AudDevManager mgr = VoIPSipManager.instance().getEp().audDevManager();
                    if (mute) {
                        mgr.getCaptureDevMedia().stopTransmit(audioMedia);
                        this.isMute = true;
                    } else {
                        this.isMute = false;
                        mgr.getCaptureDevMedia().startTransmit(audioMedia);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean isMute(){
        return isMute;
    }

    public void setPartenerInfo(VoIPMessageUserInfo info)
    {
        partenerInfo = info;
    }

    public VoIPMessageUserInfo getPartenerInfo()
    {
        return  partenerInfo;
    }

    /**
     * Sets the delete flag before freeing anything, so the heat-check loop and later onCallState
     * callbacks stop, then releases the stored audio device manager and the native call.
     */
    @Override
    public synchronized void delete()
    {
        delete = true;

        if(manager != null)
        {
            manager.delete();
            manager = null;
        }

        super.delete();
    }

    public void setRemoteFull(String remote)
    {
        remoteFull = remote;
    }

    public String getRemoteFull(){
       return remoteFull;
    }
}
