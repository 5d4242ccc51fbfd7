/*
 * Masks personal data by overwriting part of a string with asterisks. Each public method picks a
 * range suited to one kind of value, then masks it directly through doMask or passes it to
 * maskRange, which masks only the middle of that range. A null input yields null, and maskRange
 * leaves strings or ranges shorter than three characters unchanged.
 */
package ctrip.base.logical.util;

import java.util.ArrayList;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaskHelper {

	 /**
	  * Only the last eleven characters are considered. For "13812345678", maskRange turns start 0
	  * and length 11 into start 3 and length 4, giving "138****5678".
	  */
	 public static String maskMobile(String appId) {
		 String result = null;
		
		 if(appId == null) {
			 // application sending null
		 }
		 else if(appId.length() > 11) {
			 int nStart = appId.length() - 11;
			 int nRangeLength = 11;
			 result = maskRange(appId,nStart,nRangeLength);
		 }
		 else {
			 result = maskRange(appId,0,appId.length());
		 }
		 return result;
	 }


	 /**
	  * 找到座机号码,并且加密掉数字超过一般的
	  * @param appId
	  * @return
	  */
	 public static String maskLandline(String appId) {
		 String result = appId;
		
		 if(appId == null) {
			 // application sending null
			 result = null;
		 }
		 else {
			 // Collects every run of digits and masks the middle of the longest. For
			 // "021-87654321" the run "87654321" wins, giving "021-87***321". Text without digits
			 // is returned unchanged.
			 Pattern p = Pattern.compile("\\d+");   
			 Matcher m = p.matcher(appId); 
			 
			 ArrayList<MatchResult> matchList = new ArrayList<MatchResult>();
			 while(m.find()) {
				 MatchResult groups = m.toMatchResult();//Group的内容
				 matchList.add(groups);
			 }
			 if (matchList.size() >= 1) {
				 int i = findMaxLength(matchList);
				 int nStart = matchList.get(i).start();
				 result = maskRange(appId,nStart,matchList.get(i).group().length());
			 }
			 
		 }
		 return result;
	 }
	 
	 
	 /**
	  * 邮箱掩码，对@之前的部分做掩码；若没有@就不做了
	  * @param appId
	  * @return
	  */
	 public static String maskEmail(String appId) {
		 String result = null;
		
		 if(appId == null) {
			 // application sending null
		 }
		 else {
			  
			 int nIndex = appId.indexOf('@');//应该只有一个@
			 if (nIndex>=0) {
				 result = maskRange(appId,0,nIndex);
			 } else {
				 result = appId;
			 }
		 }
		 return result;
	 }
	
	
	 public static String maskIDNumber(String appId){
		 String  result = null;
		
		 if(appId == null) {
			 // application sending null
		 }
		 else if(appId.length() > 3) {
			 // Keeps the first third and the last two characters. An 18-character number keeps 6
			 // in front and 2 at the end, and masks the 10 between.
			 int nStart = appId.length()/3;
			 int nRangeLength = appId.length() - appId.length()/3 - 2;
			 result = doMask(appId, nStart, nRangeLength);
		 }
		 else {
			 result = maskRange(appId,0,appId.length());
		 }
		 return result;
	 }
	
	
	 public static String maskBankCard(String appId){
		 String result = null;
		
		 if(appId == null) {
			 // application sending null
		 }
		 else if(appId.length() > 10){
			 // Keeps the first six and last four characters and masks everything between, which is
			 // 6 stars on a 16-digit card.
			 int nStart = 6;
			 int nRangeLength = appId.length() - 6 - 4;
			 result = doMask(appId, nStart, nRangeLength);
		 }
		 else {
			 result = maskRange(appId,0,appId.length());
		 }
		 return result;
	 }
	
	 // ? 目前的算法我们的判断还是比较谨慎，省-市-区-街道。。。。。。。
	 public static String maskAddress(String appId){
		 String  result = null;
		
		 if(appId == null) {
			 // application sending null
		 }
		 else {
			 int nMid = appId.length()/2;
			 // Each marker character named in the trailing comments is tried only if the previous
			 // one is absent. A marker in the first half masks the middle of the text after it. A
			 // marker at or past the midpoint falls through to masking the middle of the second
			 // half.
			 int nIndex = appId.indexOf(21306);//区
			 if(nIndex > -1){
				 if(nIndex < nMid){
					 int nStart = nIndex+1;
					 int nRangeLength = appId.length() - nIndex - 1;
					 result = maskRange(appId, nStart, nRangeLength);
					 return result;
				 }
			 }
			 else{
				 nIndex = appId.indexOf(24066);//市
				 if(nIndex > -1){
					 if(nIndex < nMid){
						 int nStart = nIndex+1;
						 int nRangeLength = appId.length() - nIndex - 1;
						 result = maskRange(appId, nStart, nRangeLength);
						 return result;
					 }
				 }
				 else{
					 nIndex = appId.indexOf(30465);//省
					 if(nIndex > -1)
						 if(nIndex < nMid){
							 int nStart = nIndex+1;
							 int nRangeLength = appId.length() - nIndex - 1;
							 result = maskRange(appId, nStart, nRangeLength);
							 return result;
						 }
								  	
				 }
			 }
			 result = maskRange(appId, nMid, appId.length() - nMid);
		 }
		 
		 return result;
	 }
	
	
	 
	 public static String maskCommon(String appId){
		 String result = null;
		
		 if(appId != null) {
			 result = maskRange(appId,0,appId.length());
		 }
		 return result;
	 }
	
	

	 /*
	  * 这里在内部做了长度限制，以确保不出现运行时异常
	  */
	 private static String maskRange(String appId, int nStart, int nRangeLength){
		 String result = null;
		 
		 if(appId == null) {
			 // application sending null
		 } else if (appId.length()<3 || nRangeLength<3) {
			 result = appId;
		 } else{
			 // The range shrinks to its middle: start moves by a third of the length, and the
			 // length becomes a third plus one. A range of 9 starting at 0 becomes indices 3 to 6.
			 nStart += (nRangeLength/3);
			 nRangeLength = (nRangeLength/3 +1);
			 result = doMask(appId, nStart, nRangeLength);
		 }
		 return result;
	 }
	 
	 
	 private static String doMask(String appId, int nStart, int nRangeLength){
		 String result = null;
		
		 if(appId == null) {
			 // application sending null
		 }
		 else{
			 char[] chrArray = new char[appId.length()];
			 appId.getChars(0, appId.length(), chrArray, 0);
			 for(int i=nStart; i<nStart+nRangeLength;i++){
				 chrArray[i] = '*';
			 }
			 result = new String(chrArray);
		 }
		 return result;
	 }

	private static int findMaxLength(ArrayList<MatchResult> matchList) {
		int nLength = -1;
		if (matchList == null) {
			nLength = -1;
		} else {
			int nMaxNum=0;
			int nMaxLength=0;
			int nMaxCount=0;
			int nResultNum=0;
			// nTempGroup records, in order, the index of each run that is at least as long as the
			// longest seen so far. nMaxCount counts how many at the end share the final maximum.
			// For lengths 3, 8, 8, 2, 8 it holds 0, 1, 2, 4 with a count of 3, so index 2, the
			// middle of the last three, is returned.
			int[] nTempGroup = new int[matchList.size()];
			for (MatchResult strTip : matchList) {
				int nStrLen=strTip.group().length();
				if (nStrLen>nMaxLength) {
					nMaxLength=nStrLen;
					nMaxCount=1;
					nTempGroup[nResultNum++]=nMaxNum;
				} else if (nStrLen==nMaxLength) {
					nMaxCount++;
					nTempGroup[nResultNum++]=nMaxNum;
				}
				nMaxNum++;
			}
			
			// 最后nMaxCount个下标都是最长的数字串，取其中居中的一个
			nLength =  nTempGroup[nResultNum - nMaxCount + nMaxCount/2];
		}
		return nLength;
	}
	
}
