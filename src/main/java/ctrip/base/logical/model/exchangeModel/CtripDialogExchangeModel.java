package ctrip.base.logical.model.exchangeModel;

import java.io.Serializable;

import ctrip.android.activity.model.CtripDialogType;

/**
 * What a dialog shows (type, tag, title, text, button texts) and how it may be closed
 * (back key, touch outside, cancelling the business request behind it).
 */
public class CtripDialogExchangeModel {
    public CtripDialogExchangeModelBuilder ctripDialogExchangeModelBuilder;

    public CtripDialogExchangeModel(CtripDialogExchangeModelBuilder builder) {
        this.ctripDialogExchangeModelBuilder = builder;
    }

    public CtripDialogType getDialogType() {
        return ctripDialogExchangeModelBuilder.dialogType;
    }

    public String getTag() {
        return ctripDialogExchangeModelBuilder.tag;
    }

    public CharSequence getDialogContext() {
        return ctripDialogExchangeModelBuilder.dialogContext == null ? "" : ctripDialogExchangeModelBuilder.dialogContext;
    }

    public static class CtripDialogExchangeModelBuilder implements Serializable {
        public CtripDialogType dialogType = CtripDialogType.SINGLE;
        public CtripDialogType oldDialogType;
        public String tag = "";
        public String oldTag = "";
        public String dialogTitle = "";
        public CharSequence dialogContext = "";
        public String postiveText = "";
        public String negativeText = "";
        public String singleText = "";
        public String editHint = "";
        public boolean isBackable = true;
        public boolean isSpaceable = true;
        public boolean isBussinessCancleable = true;

        public CtripDialogExchangeModelBuilder(CtripDialogType dialogType, String tag) {
            this.dialogType = dialogType;
            this.tag = tag == null ? "" : tag;
        }

        public CtripDialogExchangeModelBuilder setDialogType(CtripDialogType dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        public CtripDialogExchangeModelBuilder setOldCtripDialogType(CtripDialogType oldDialogType) {
            this.oldDialogType = oldDialogType;
            return this;
        }

        public CtripDialogExchangeModelBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public CtripDialogExchangeModelBuilder setOldTag(String oldTag) {
            this.oldTag = oldTag;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogContext(CharSequence dialogContext) {
            this.dialogContext = dialogContext == null ? "" : dialogContext.toString();
            return this;
        }

        public CtripDialogExchangeModelBuilder setPostiveText(String postiveText) {
            this.postiveText = postiveText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSingleText(String singleText) {
            this.singleText = singleText;
            return this;
        }

        /** Hint of the input field of an EDIT dialog. */
        public CtripDialogExchangeModelBuilder setEditHint(String editHint) {
            this.editHint = editHint;
            return this;
        }

        /** Whether the back key closes the dialog. */
        public CtripDialogExchangeModelBuilder setBackable(boolean backable) {
            this.isBackable = backable;
            return this;
        }

        /** Whether a touch outside closes the dialog. */
        public CtripDialogExchangeModelBuilder setSpaceable(boolean spaceable) {
            this.isSpaceable = spaceable;
            return this;
        }

        /** Whether closing a progress dialog cancels the request behind it. */
        public CtripDialogExchangeModelBuilder setBussinessCancleable(boolean cancleable) {
            this.isBussinessCancleable = cancleable;
            return this;
        }

        public CtripDialogExchangeModel creat() {
            return new CtripDialogExchangeModel(this);
        }
    }
}
