/*
 * Lists the six kinds of dialog the app tells apart.
 */
package ctrip.android.activity.model;

public enum CtripDialogType {
    SINGLE, EXCUTE, CUSTOMER, PROGRESS, UPGRADE, EDIT;
}
