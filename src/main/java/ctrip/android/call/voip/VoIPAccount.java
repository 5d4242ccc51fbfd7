/*
 * Extends the pjsua2 Account and turns its callbacks into VoIPSipManager notifications for
 * registration results, incoming calls and instant messages. For an incoming call it wraps the
 * call ID in a VoIPCall and derives the remote address from the remote URI. It then scans the raw
 * SIP message for a User-to-User header and parses it as JSON partner info. The call and message
 * callbacks catch and log every exception, so none reaches the library.
 */
package ctrip.android.call.voip;

import android.text.TextUtils;

import ctrip.base.core.util.JsonUtils;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class VoIPAccount extends Account {
    /**
     * Stored as given; the constructor does not pass it to the base Account.
     */
    public AccountConfig cfg;
    public VoIPMessageUserInfo currentPartenerInfo;
    VoIPAccount(AccountConfig config) {
	super();
	cfg = config;
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        System.out.println("-----register state 1:"+prm.getReason()+","+prm.getCode()+", expiration:"+prm.getExpiration()+", thread:"+Thread.currentThread().getName());
        if(prm.getExpiration()!=0){//忽略expiration为0的回调
            // Integer division maps every code from 200 to 299 to 2: 200 counts as success, 401
            // gives 4 and counts as failure.
            boolean isSuccess = ((prm.getCode().swigValue() / 100) == 2);//2xx表示注册成功
            VoIPSipManager.instance().notifyRegState(isSuccess?VoIPSipManager.RegStatus.REG_SUCCESS: VoIPSipManager.RegStatus.REG_FAILED,prm.getReason());
        }
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
	    System.out.println("======== Incoming call ======== ");
	    try{
            // The call object is built first because the remote URI is read from its info.
            VoIPCall call = new VoIPCall(this, prm.getCallId());
            String remoteUri =call.getInfo().getRemoteUri();
            String wholeMsg = prm.getRdata().getWholeMsg();
            VoIPLogWriter.e("whole message:"+prm.getRdata().getWholeMsg()+","+prm.getRdata().getInfo());
            if(!TextUtils.isEmpty(remoteUri)){
                boolean partenerInfoFound=false;
                try{
                    // Expects a display name in quotes and a URI in angle brackets, e.g. "\"bob\"
                    // <sip:b@h>". That gives partner "bob" and remote "sip:b@h". With no space the
                    // whole URI, without angle brackets, is the remote and the partner is empty.
                    int uristartIndex=1;
                    int uriEndIndex=remoteUri.lastIndexOf(" ");
                    // If the URI does not have the expected shape, substring throws before
                    // setRemoteFull runs; partner info then ends up null.
                    String partenerUrl=uriEndIndex<0?"":remoteUri.substring(uristartIndex,uriEndIndex-1);
                    String remoteString = uriEndIndex<0?remoteUri.replace("<","").replace(">","").trim():remoteUri.substring(uriEndIndex + 2, remoteUri.length() - 1).trim();
                    call.setRemoteFull(remoteString);

                    // Header lines are split on CRLF, and the limit of 2 keeps any colons inside
                    // the value. The first line named exactly User-to-User wins.
                    String[] messagePieces = wholeMsg.split("\r\n");
                    if(messagePieces!=null){
                        for(String piece:messagePieces){
                            String[] infoPieces = piece.split(":",2);
                            if(infoPieces!=null && infoPieces.length==2 && TextUtils.equals(infoPieces[0].trim(),"User-to-User")){
                                VoIPLogWriter.e("find User-to-User:"+infoPieces[0].trim()+","+infoPieces[1].trim());
                                // If the JSON parse throws, the found flag stays false.
                                VoIPMessageUserInfo partenerInfo= JsonUtils.parse(infoPieces[1].trim(),VoIPMessageUserInfo.class);
                                call.setPartenerInfo(partenerInfo);
                                partenerInfoFound=true;
                                break;
                            }
                        }
                    }
                    // The partner URL is only logged and is not stored.
                    VoIPLogWriter.d("partener info:"+partenerUrl);
                }catch(Exception e){
                    VoIPLogWriter.e("error when parse user info",e);
                }
                // Missing or unparseable partner info is set explicitly to null.
                if(!partenerInfoFound){
                    call.setPartenerInfo(null);
                }
            }
            // The manager is notified even when the remote URI is empty, and in that case partner
            // info is never set.
            VoIPSipManager.instance().notifyIncomingCall(call);
        }catch(Exception e){
            VoIPLogWriter.e(e.getMessage(),e);
        }
    }
    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        try{
            VoIPLogWriter.d("======== Incoming pager ======== "+prm.getMsgBody());
            // The sender URI and message body are passed to the manager unchanged.
            VoIPSipManager.instance().notifyCommingData(prm.getFromUri(),prm.getMsgBody());
        }catch(Exception e){
            VoIPLogWriter.e(e.getMessage(),e);
        }
    }
    /**
     * This is not read anywhere in this class.
     */
    public void setCurrentPartenerInfo(VoIPMessageUserInfo currentPartenerInfo) {
        this.currentPartenerInfo = currentPartenerInfo;
    }
    public VoIPMessageUserInfo getCurrentPartenerInfo(){
        return this.currentPartenerInfo;
    }
}
