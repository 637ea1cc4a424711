/*
 * Checks caller-supplied strings (phone numbers, digit strings, decimals and file extensions) and
 * splits a scanned code string into three parts. Every check first rejects any input that
 * StrTool.strNotNull rejects.
 */
package com.ft.cloudsign.util;

/**
 * 参数工具类
 */
public class ParamUtil {
	
	/**
	 * 检查手机号
	 * @param phone
	 * @return true 符合手机号规则
	 */
	public static boolean checkPhone(String phone){
		if(!StrTool.strNotNull(phone)){
			return false;
		}
		// A phone passes with any length up to 20 as long as all of its characters are digits.
		if(phone.length() > 20){
			return false;
		}
		return checkNumber(phone);
	}
	
	/**
	 * 检测是否全是有效的数字
	 * @param info
	 * @return true 全是有效数字
	 */
	public static boolean checkNumber(String info){
		if(!StrTool.strNotNull(info)){
			return false;
		}
		for(int i = 0; i < info.length(); ++i){
			// Character.isDigit also accepts digits from non-Latin scripts, not only 0 to 9.
			if(!Character.isDigit(info.charAt(i))){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 检测小数数字
	 * @return true 全是有效数字
	 */
	public static boolean checkDouble(String info){
		if(!StrTool.strNotNull(info)){
			return false;
		}
		try {
			// Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity".
			Double.parseDouble(info);
		}catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 解析扫码CODE
	 * @param scanCode 二维码CODE
	 * @return UAI/ContractNumber/Hash，格式不符时为null
	 */
	public static String[] paseScanCode(String scanCode){
		String[] info = new String[3];
		if(!StrTool.strNotNull(scanCode) || !scanCode.toLowerCase().startsWith("cloud")){
			return null;
		}
		int index = scanCode.lastIndexOf("/");
		if(index < 0){
			return null;
		}else{
			int prevIndex = scanCode.substring(0, index).lastIndexOf("/");
			if(prevIndex < 8){
				return null;
			}else{
				String UAI = scanCode.substring(8, prevIndex);
				String ContractNumber = scanCode.substring(0, scanCode.lastIndexOf("/")).substring(prevIndex + 1);
				String Hash = scanCode.substring(scanCode.lastIndexOf("/") + 1);
				info[0] = UAI;
				info[1] = ContractNumber;
				info[2] = Hash;
				return info;
			}
		}
	}
	/**
	 * 检测合同文件类型
	 * @param info
	 * @return true 为有效规范
	 */
	public static boolean checkFileType(String info){
		// The match is exact and case-sensitive with no dot, so "PDF" and ".pdf" fail.
		if(StrTool.strNotNull(info)
				&& (info.equals("doc") || info.equals("docx") 
						|| info.equals("txt") || info.equals("pdf")
						|| info.equals("xls") || info.equals("xlsx")
						|| info.equals("ppt") || info.equals("pptx"))){
			
			return true;
		}else{
			return false;
		}
	}
	
}
