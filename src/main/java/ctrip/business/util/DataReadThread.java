/*
 * Waits on its own thread for the response to one token's request, then delivers it to an optional
 * handler and callback. Responses come from a blocking queue that ThreadPool maps to the token,
 * and the queue is polled with a timeout chosen from the token text; a timeout yields an error
 * response. Each result is stored in BusinessController before notification, and setWait can hold
 * delivery back. A task-type-2 response announces child responses, read from the same queue, and
 * the token's entries in ThreadPool are removed at the end.
 */
package ctrip.business.util;

import android.os.Handler;
import android.os.Message;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.ServerExceptionDefine;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.ExceptionUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DataReadThread extends Thread {


  private String token = "";
  /** 数据返回后，处理返回数据的handler */
  public Handler handler;

  private static final int timeOutValueDefult = 30;
  private Object lock = new Object();

  /**
   * Read under lock before each delivery; when true, the thread blocks in lock.wait() until
   * setWait(false) calls notify.
   */
  private boolean wait = false;

  private Message message;
  private DataReadThreadCallBack dataReadThreadCallBack;

  public DataReadThread(String tokenid, Handler h, Message message, DataReadThreadCallBack dataReadThreadCallBack) {
    this.token = tokenid;
    this.handler = h;
    this.message = message;
    this.dataReadThreadCallBack = dataReadThreadCallBack;
  }

  @Override
  public void run() {
    // With a null or empty token, run does nothing at all, not even the ThreadPool cleanup at the
    // end.
    if (!StringUtil.emptyOrNull(token)) {
      ResponseModel tempResponseModel = null;

      int timeOut = timeOutValueDefult;
      // Overrides apply in order, so later ones win: the test environment gives 86400 s (one day),
      // a verify-code payment token 50 s, and a token naming either check-in call 40 s, even in
      // the test environment.
      if (CtripConfig.isTestEnv()) {
        timeOut = 60 * 60 * 24;
      }
      /**
       * setGetVerifyCode 获取验证码的timeOut设为50s
       */
      if (token.startsWith("CtripPaymentSender.sendGetVerfiyCode")) {
        timeOut = 50;
      }
      if (token.contains("sendCheckInSubmit") || token.contains("sendCheckInCraftMapSearch")) {
        timeOut = 40;
      }
      Map<String, ArrayBlockingQueue<ResponseModel>> map = ThreadPool.getInstance().getNowExeNames();

      if (map.containsKey(token)) {
        try {
          if (CtripConfig.isTestEnv()) {
            LoginTraceInfoWriter.getInstence().writeLoginTrace(token);
          }

          long templong = System.currentTimeMillis();

          tempResponseModel = map.get(token).poll(timeOut, TimeUnit.SECONDS);

          if (CtripConfig.isTestEnv()) {
            LoginTraceInfoWriter.getInstence().writeLoginTrace(tempResponseModel == null, token);
          }

          if (tempResponseModel != null) {
            LogUtil.d(token + "**cancel**" + tempResponseModel.isCanceled());
          } else {
            if (CtripConfig.isTestEnv()) {
              long longinttemp = System.currentTimeMillis();
            }
          }
        } catch (InterruptedException e) {
          HashMap<String, String> mapSenderFailInfo = new HashMap<String, String>();
          mapSenderFailInfo.put("type", "1002");
          mapSenderFailInfo.put("error", e.getMessage());
          mapSenderFailInfo.put("token", token);
          mapSenderFailInfo.put("stack", ExceptionUtil.getExceptionDetailInfor(e));
          CtripActionLogUtil.logTrace("o_sender_task_fail_code", mapSenderFailInfo);
          LogUtil.d("Exception", e);
        }
        if (tempResponseModel == null) {
          // time out
          HashMap<String, String> mapSenderFailInfo = new HashMap<String, String>();
          mapSenderFailInfo.put("type", "1003");
          mapSenderFailInfo.put("token", token);
          CtripActionLogUtil.logTrace("o_sender_task_fail_code", mapSenderFailInfo);
          // Marks the token cancelled and replaces the missing result with an error model, so the
          // handler and callback are always given a response.
          ThreadStateManager.setThreadState(token, ThreadStateEnum.cancel);
          tempResponseModel = createRespsonseModelForError();
        }
        // Stored before the handler message, whose obj carries only the token, so the receiver can
        // fetch the result by that token.
        BusinessController.putResponseModel(token, tempResponseModel);
        synchronized (lock) {
          if (wait) {
            try {
              lock.wait();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
        if (handler != null && message != null) {
          message.obj = token;
          // Message.obtain(message) sends a copy, so the same template can be reused for each
          // child response.
          handler.sendMessage(Message.obtain(message));
        }
        if (dataReadThreadCallBack != null) {
          dataReadThreadCallBack.onBusinessFinish(tempResponseModel);
        }
        // In task type 2, the first response gives the count of child responses that follow; each
        // is polled with the same timeout and stored under its own business code rather than the
        // token. The error model has task type 1, so a timeout skips this loop.
        if (tempResponseModel != null && tempResponseModel.getTaskType() == 2) {
          int childTaskCount = tempResponseModel.getChildTaskCount();
          for (int i = 0; i < childTaskCount; i++) {
            long templong = System.currentTimeMillis();
            try {
              tempResponseModel = map.get(token).poll(timeOut, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
              tempResponseModel = null;
              Thread.currentThread().interrupt();
              LogUtil.d("Exception", e);
            }
            // A missing child cancels the token but the loop goes on; after an interrupt the flag
            // is restored, so later polls throw at once and those children end null quickly.
            if (tempResponseModel == null) {
              ThreadStateManager.setThreadState(token, ThreadStateEnum.cancel);
            } else {
              if (CtripConfig.isTestEnv()) {
                long tempint = System.currentTimeMillis();
              }
              BusinessController.putResponseModel(tempResponseModel.getBusinessCode(), tempResponseModel);
              synchronized (lock) {
                if (wait) {
                  try {
                    lock.wait();
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }
                }
              }
              if (handler != null && message != null) {
                message.obj = tempResponseModel.getBusinessCode();
                handler.sendMessage(Message.obtain(message));
              }
              if (dataReadThreadCallBack != null) {
                dataReadThreadCallBack.onBusinessFinish(tempResponseModel);
              }
            }
          }
        }

        if (handler != null) {
          handler = null;
        }
      }
      // Runs whether or not anything was delivered, releasing this token's queue and stored
      // response.
      ThreadPool.getInstance().getNowExeNames().remove(token);
      ThreadPool.getInstance().removeResponseModel(token);
    }
  }

  /**
   * Error response tied to the token, with task type 1, not cancelled, and error code 90003 with
   * its message from ServerExceptionDefine.
   */
  private ResponseModel createRespsonseModelForError() {
    ResponseModel responseModel = new ResponseModel();

    responseModel.setBusinessCode(token);
    responseModel.setTaskType(1);
    responseModel.setSuccess(false);
    responseModel.setCanceled(false);
    responseModel.setErrorCode(90003);
    responseModel.setErrorInfo(ServerExceptionDefine.getExceptionMsg(90003));

    return responseModel;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public Handler getHandler() {
    return handler;
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  public boolean isWait() {
    return wait;
  }

  /**
   * Clearing the flag wakes a delivery blocked in lock.wait(); setting it takes effect only at the
   * next check before a delivery.
   */
  public void setWait(boolean wait) {
    this.wait = wait;
    synchronized (lock) {
      if (!wait) {
        try {
          lock.notify();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

  }

}
