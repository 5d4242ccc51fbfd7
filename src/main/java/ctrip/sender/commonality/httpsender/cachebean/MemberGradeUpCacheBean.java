/*
 * Page cache bean holding a grade-up remark text and a logout flag.
 */
package ctrip.sender.commonality.httpsender.cachebean;

import ctrip.sender.models.PageCacheBean;

public class MemberGradeUpCacheBean extends PageCacheBean
{
	// 会员升级文案
	public String gradeUpRemark = "";

	public boolean needLoginOut = false;
}
