/*
 * Collects the title, content, button texts, single-button flag and click listener through chained
 * setters, then create() hands the builder itself to the VbkConfirmDialog constructor, which can
 * read the values back through the getters. Set everything before calling create(); fields never
 * set stay null, or false for the flag.
 */
package ctrip.link.ctlocal.builder;

import android.content.Context;

import ctrip.link.ctlocal.component.VbkConfirmDialog;

public class vbkDialogBuilder {

    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private Context mCtx;
    private VbkConfirmDialog.ClickListenerInterface mListenerInterface;
    private boolean singleBtn;

    public vbkDialogBuilder(Context ctx) {
        this.mCtx = ctx;
    }

    public vbkDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public vbkDialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * The flag cannot be cleared once set, so a builder meant for two buttons must simply not call
     * this.
     */
    public vbkDialogBuilder setSingleBtn() {
        this.singleBtn = true;
        return this;
    }

    public vbkDialogBuilder setLeftText(String content) {
        this.leftText = content;
        return this;
    }

    public vbkDialogBuilder setRightText(String content) {
        this.rightText = content;
        return this;
    }

    public vbkDialogBuilder setClickListenerInterface(VbkConfirmDialog.ClickListenerInterface mInterface) {
        this.mListenerInterface = mInterface;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public boolean getSingleBtn() {
        return singleBtn;
    }

    public VbkConfirmDialog.ClickListenerInterface getListenerInterface() {
        return mListenerInterface;
    }


    /**
     * Each call returns a new dialog built from this builder and the context given to the
     * constructor.
     */
    public VbkConfirmDialog create() {
        return new VbkConfirmDialog(mCtx, this);
    }

}
