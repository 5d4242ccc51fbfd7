package ctrip.android.pay.bus.model;

import android.text.Spannable;
import android.text.SpannableString;

import ctrip.business.ViewModel;

import java.io.Serializable;
import java.util.ArrayList;

public class PayOrderAdditionalInfoModel extends ViewModel{

    public ArrayList<PayOrderAdditionalDetailInfoModel> detailInfoList;
    private Spannable dectriptionContent;
    private Spannable descriptionTitle;

    /**
     * A null value is ignored and the previous content is kept. A non-null value is copied into a
     * Serializable subclass.
     */
    public void setDectriptionContent(SpannableString value) {
        if (value != null) {
            this.dectriptionContent = new SpannableStringForSerialize(value);
        }
    }

    public Spannable getDescriptionTitle() {
        return descriptionTitle;
    }

    public void setDescriptionTitle(SpannableString value) {
        if (value != null) {
            this.descriptionTitle = new SpannableStringForSerialize(value);
        }
    }

    public Spannable getDescriptionContent() {
        return dectriptionContent;
    }

    /**
     * SpannableString is not Serializable by itself. This subclass is written as its text (spans
     * are not kept) and read back as a new instance, so the fields above can be serialized with
     * the model.
     */
    private static class SpannableStringForSerialize extends SpannableString implements Serializable {

        public SpannableStringForSerialize(CharSequence source) {
            super(source);
        }

        private Object writeReplace() {
            return new SerializedText(toString());
        }

    }

    private static class SerializedText implements Serializable {

        private final String text;

        SerializedText(String text) {
            this.text = text;
        }

        private Object readResolve() {
            return new SpannableStringForSerialize(text);
        }

    }
}
