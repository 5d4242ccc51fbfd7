/*
 * Name and integer key accessors; DepositCardSelectUtil treats an item keyed -1 as a group header.
 */
package ctrip.android.pay.business.model;

public interface IDepositCardDataModel {

    public String getName();
    public void setName(String name);
    public int getKey();
    public void setKey(int key);
}
