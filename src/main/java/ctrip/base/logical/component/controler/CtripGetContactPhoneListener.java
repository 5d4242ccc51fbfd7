/*
 * Callback that hands over a contact's id, name and phone number.
 */
package ctrip.base.logical.component.controler;

public interface CtripGetContactPhoneListener {
	public void readContactPhone(String contactsID, String name, String phoneNum);
}
