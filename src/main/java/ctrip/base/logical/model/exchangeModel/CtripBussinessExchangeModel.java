package ctrip.base.logical.model.exchangeModel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.sender.SenderResultModel;

/**
 * A business request on its way to a screen: the sender's result model (token), how to show it
 * (progress cover, its text, cancellable, error dialog) and the callbacks that get the answer.
 */
public class CtripBussinessExchangeModel {
    private final BussinessSendModelBuilder builder;
    private final ArrayList<BaseServerInterface> serverInterfaces = new ArrayList<BaseServerInterface>();

    private CtripBussinessExchangeModel(BussinessSendModelBuilder builder) {
        this.builder = builder;
        serverInterfaces.addAll(builder.serverInterfaces);
    }

    public SenderResultModel getResultModel() {
        return builder.resultModel;
    }

    public Bundle getExtraBundle() {
        return builder.extraBundle;
    }

    public boolean isJumpFirst() {
        return builder.jumpFirst;
    }

    /** Whether a progress dialog covers the screen while the request runs. */
    public boolean isShowCover() {
        return builder.bShowCover && builder.bShowProcess;
    }

    public boolean isCancleable() {
        return builder.bIsCancleable;
    }

    public boolean isShowErrorInfo() {
        return builder.bIsShowErrorInfo;
    }

    public String getProcessText() {
        return builder.processText;
    }

    public void addServerInterface(BaseServerInterface serverInterface) {
        if (serverInterface != null) {
            serverInterfaces.add(serverInterface);
        }
    }

    public void addServerInterfaces(ArrayList<BaseServerInterface> interfaces) {
        if (interfaces != null) {
            for (BaseServerInterface i : interfaces) {
                addServerInterface(i);
            }
        }
    }

    public ArrayList<BaseServerInterface> getServerInterfaces() {
        return serverInterfaces;
    }

    public static class BussinessSendModelBuilder implements Parcelable {
        private SenderResultModel resultModel;
        private boolean jumpFirst = false;
        private boolean bShowCover = true;
        private boolean bShowProcess = true;
        private boolean bIsCancleable = true;
        private boolean bIsShowErrorInfo = true;
        private String processText = "";
        private Bundle extraBundle;
        private final transient ArrayList<BaseServerInterface> serverInterfaces = new ArrayList<BaseServerInterface>();

        public BussinessSendModelBuilder(SenderResultModel resultModel) {
            this.resultModel = resultModel;
        }

        protected BussinessSendModelBuilder(Parcel in) {
            resultModel = (SenderResultModel) in.readSerializable();
            jumpFirst = in.readInt() == 1;
            bShowCover = in.readInt() == 1;
            bShowProcess = in.readInt() == 1;
            bIsCancleable = in.readInt() == 1;
            bIsShowErrorInfo = in.readInt() == 1;
            processText = in.readString();
            extraBundle = in.readBundle(getClass().getClassLoader());
        }

        /** Whether the next screen opens before the answer arrives. */
        public BussinessSendModelBuilder setJumpFirst(boolean jumpFirst) {
            this.jumpFirst = jumpFirst;
            return this;
        }

        /** Whether a progress dialog covers the screen while the request runs. */
        public BussinessSendModelBuilder setbShowCover(boolean showCover) {
            this.bShowCover = showCover;
            return this;
        }

        /** Whether the progress (with its text) is shown at all. */
        public BussinessSendModelBuilder setbShowProcess(boolean showProcess) {
            this.bShowProcess = showProcess;
            return this;
        }

        public BussinessSendModelBuilder setbIsCancleable(boolean cancleable) {
            this.bIsCancleable = cancleable;
            return this;
        }

        public BussinessSendModelBuilder setbIsShowErrorInfo(boolean showErrorInfo) {
            this.bIsShowErrorInfo = showErrorInfo;
            return this;
        }

        public BussinessSendModelBuilder setProcessText(String processText) {
            this.processText = processText;
            return this;
        }

        public BussinessSendModelBuilder setExtraBundle(Bundle extraBundle) {
            this.extraBundle = extraBundle;
            return this;
        }

        public BussinessSendModelBuilder addServerInterface(BaseServerInterface serverInterface) {
            if (serverInterface != null) {
                serverInterfaces.add(serverInterface);
            }
            return this;
        }

        public CtripBussinessExchangeModel create() {
            return new CtripBussinessExchangeModel(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(resultModel);
            dest.writeInt(jumpFirst ? 1 : 0);
            dest.writeInt(bShowCover ? 1 : 0);
            dest.writeInt(bShowProcess ? 1 : 0);
            dest.writeInt(bIsCancleable ? 1 : 0);
            dest.writeInt(bIsShowErrorInfo ? 1 : 0);
            dest.writeString(processText);
            dest.writeBundle(extraBundle);
        }

        public static final Creator<BussinessSendModelBuilder> CREATOR = new Creator<BussinessSendModelBuilder>() {
            @Override
            public BussinessSendModelBuilder createFromParcel(Parcel in) {
                return new BussinessSendModelBuilder(in);
            }

            @Override
            public BussinessSendModelBuilder[] newArray(int size) {
                return new BussinessSendModelBuilder[size];
            }
        };
    }
}
