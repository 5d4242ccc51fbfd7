/*
 * Base class for request and response beans, carrying the real service code that CtripBusiness
 * routes on, a charset name and a JSON body, each starting as an empty string. clone is a shallow
 * copy straight from Object.clone. isValidate accepts every instance unless a subclass overrides
 * it.
 */
package ctrip.business;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

import java.io.Serializable;

public class CtripBusinessBean implements Serializable, Cloneable {

	@NO_PERSISTENCE
	private static final long serialVersionUID = 1L;

    @NO_PERSISTENCE
    protected String realServiceCode = "";
    @NO_PERSISTENCE
    protected String charsetName = "";
    @NO_PERSISTENCE
    protected String jsonBody = "";

    public int pk ;

    public CtripBusinessBean(){
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }


	/**
	 * This does nothing here, so calling it on the base class leaves all fields unchanged.
	 */
	public void clean() {

	}

	public boolean isValidate() {
		return (true);
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getRealServiceCode() {
        return realServiceCode;
    }

    public void setRealServiceCode(String realServiceCode) {
        this.realServiceCode = realServiceCode;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }
    
    
    public int cachedSerializedSize = -1;
    
}
