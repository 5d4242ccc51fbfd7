/*
 * Describes one offline package entry as protobuf-tagged public fields. It is the element type of
 * H5PackageServiceResponse.hybridPackageModels, and it can also be built from a string map.
 * getPkgId chooses between the two id fields and prefers packageInfoID. The download retry count
 * and error type have no protobuf tag, so they hold only local state and are not part of the
 * message.
 */
package ctrip.android.view.h5.service;

import ctrip.android.view.h5.pkg.H5Error;

import java.util.HashMap;

public class H5PackageModel extends ctrip.business.CtripBusinessBean {
	//offline-package-type
	public static final String pkgType_Hybrid = "Hybrid";
	public static final String pkgType_ReactNative = "ReactNative";
	public static final String pkgType_Plugin = "Plugin";
	public static final String pkgType_Bundle = "Bundle";
	public static final String pkgType_Hotfix = "Hotfix";

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 1, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.INT32)
	public int productId;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 5, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String productName;

	/**
	 * Tags do not follow declaration order: productNameCN is tag 12, and packageInfoID, declared
	 * before increFlag (13), is tag 14. The protobuf format matches fields by tag number, so an
	 * existing tag must keep its number even if fields move.
	 */
	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 12, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String productNameCN;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 2, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String pkgURL;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 3, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.INT32)
	public int priorityLevel;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 4, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.INT32)
	public int pkgDataVersion;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 6, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.INT32)
	public int pkgSize;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 7, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String pkgType;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 8, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String signCode;
	
	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 9, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String pkgDescription;
	
	/**
	 * This field is boxed, so it stays null after the no-argument constructor. The map constructor
	 * sets it to false unless the value is "true", in any letter case.
	 */
	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 10, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.BOOL)
	public Boolean isForce;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 11, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String pkgId;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 14, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String packageInfoID;  // instead of pkgId

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 13, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.INT32)
	public int increFlag;

	/**
	 * These two fields are untagged, so they are not serialized; they start at 0 and null.
	 */
	public int downloadRetryTimes;
	public H5Error downloadErrorType;

	public H5PackageModel() {}
	
	/**
	 * Returns packageInfoID when it is non-null and non-empty, otherwise pkgId, which may itself
	 * be null. For example, packageInfoID "" with pkgId "42" gives "42".
	 */
	public String getPkgId() {
		if(packageInfoID != null && packageInfoID.length() > 0) {
			return packageInfoID;
		}
		return pkgId;
	}
	
	/**
	 * Copies map entries by key. productId, priorityLevel, pkgDataVersion and pkgSize are parsed
	 * with no null check, so a missing or non-numeric value throws NumberFormatException, and a
	 * null map throws NullPointerException. Either way every field from the failing step onward
	 * keeps its default.
	 */
	public H5PackageModel(HashMap<String, String> item) {
		try {
			this.productId = Integer.parseInt(item.get("productId"));
			this.productName = item.get("productName");
			this.productNameCN = item.get("productNameCN");
			this.pkgURL = item.get("pkgURL");
			String tmpPkgType = item.get("pkgType");
			this.priorityLevel = Integer.parseInt(item.get("priorityLevel"));
			this.pkgDataVersion = Integer.parseInt(item.get("pkgDataVersion"));
			this.pkgSize = Integer.parseInt(item.get("pkgSize"));
			// pkgType is read before the numeric parses but assigned only after them. A bad
			// priorityLevel, pkgDataVersion or pkgSize therefore leaves pkgType null even when the
			// map holds it.
			this.pkgType = tmpPkgType;
			this.signCode = item.get("signCode");
			this.isForce = Boolean.parseBoolean(item.get("isForce"));
			this.pkgDescription = item.get("pkgDescription");
			this.packageInfoID = item.get("packageInfoID");
			this.pkgId = item.get("pkgId");
			String tmpIncreFlagStr = item.get("increFlag");
			// increFlag is optional: an absent key keeps 0. A present non-numeric value still
			// throws, but since this is the last step, all other fields are already set.
			if (tmpIncreFlagStr != null) {
				this.increFlag = Integer.parseInt(tmpIncreFlagStr);
			}
		} catch(Exception ex) {
			// The failure is only printed, so the caller gets a partly filled object with no sign
			// of the error.
			ex.printStackTrace();
		}
	}
}
