package ctrip.android.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.bus.CtripPayProxy;
import ctrip.android.pay.bus.initpay.ICtripPayCallBack;
import ctrip.android.pay.bus.model.PayOrderAdditionalInfoModel;
import ctrip.android.tour.TourScreens;
import ctrip.crn.coreplugin.CRNPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment through the payment bus: billing is not rebuilt, so every payment ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @After
    public void letStartUpFinish() throws InterruptedException {
        TourScreens.startupAnswered();
    }

    @Test
    public void paymentAnswersUnpaid() throws Exception {
        final List<String> results = new ArrayList<>();
        Activity activity = Robolectric.setupActivity(Activity.class);
        CtripPayProxy.initPay(new Bundle(), new ICtripPayCallBack() {
            public void thirdPayCancel(Activity a, Bundle o) { results.add("thirdCancel"); }
            public void thirdPaySuccess(Activity a, Bundle o) { results.add("thirdSuccess"); }
            public void thirdPayFail(Activity a, Bundle o) { results.add("thirdFail"); }
            public void ctripPayCancel(Activity a, int reason) { results.add("cancel"); }
            public void ctripPaySuccess(Activity a, Bundle o) { results.add("success"); }
            public boolean ctripPayFailed(Activity a, Bundle response, int errorCode, String error) {
                results.add("failed " + errorCode);
                return true;
            }
        }).commit(activity);
        assertEquals("[failed -1]", results.toString());

        CtripPayProxy.initFastPay("{\"orderId\":1}", 1, 2, (a, result) -> results.add(result)).commit(activity);
        assertEquals(2, results.size());
        assertTrue(results.get(1), results.get(1).contains("\"resultStatus\":\"6001\""));
    }

    /** A CRN page's openAlipay: the payment runs on its own thread and its unpaid answer comes back on the UI thread. */
    @Test
    public void crnAlipayAnswersUnpaid() throws Exception {
        WritableNativeMap param = new WritableNativeMap();
        param.putString("payInfo", "out_trade_no=\"1001\"&total_fee=\"10.00\"");
        final List<Object> answers = new ArrayList<>();
        CRNPlugin.callNative("Business", "openAlipay", param, new Callback() {
            public void invoke(Object... args) { answers.add(args[0]); }
            public void invokeEvent(String eventName, WritableNativeMap nativeMap) { }
        });
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertEquals(1, answers.size());
        assertTrue(String.valueOf(answers.get(0)), String.valueOf(answers.get(0)).startsWith("resultStatus={6001}"));
    }

    /** An order's additional info keeps its description title and content when serialized and read back. */
    @Test
    public void orderAdditionalInfoKeepsItsTextWhenSerialized() throws Exception {
        PayOrderAdditionalInfoModel model = new PayOrderAdditionalInfoModel();
        model.setDescriptionTitle(new SpannableString("退改说明"));
        model.setDectriptionContent(new SpannableString("出行前一天可免费取消"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(model);
        out.close();
        PayOrderAdditionalInfoModel copy = (PayOrderAdditionalInfoModel) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("退改说明", copy.getDescriptionTitle().toString());
        assertEquals("出行前一天可免费取消", copy.getDescriptionContent().toString());
    }
}
