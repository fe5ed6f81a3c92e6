/*
 * Static helpers for hex-string message fields: error ids to localized text, a null-or-empty test,
 * reversal of hex byte pairs, integer and hex conversions, GB2312 text to and from hex,
 * right-padding to a byte size, and substring replacement. Multi-byte fields are reversed pair by
 * pair before parsing (hexto10) or after formatting (tenTo16_2).
 */
package com.norvidor.remotecontrol.udpcommunication;

import android.content.Context;

import com.norvidor.remotecontrol.R;

import java.io.UnsupportedEncodingException;

public class Other {
/**
 * Ids -1 to -4 map to specific strings; any other id, including 0 or positive values, gets the
 * default message.
 */
public static String returnError(Context context,int errorId){
String re="";
switch (errorId) {
case -1:
	re=context.getString(R.string.err_auth_fail);
	break;
case -2:
	re=context.getString(R.string.err_not_auth);
	break;
case -3:
	re=context.getString(R.string.err_not_access);
	break;
case -4:
	re=context.getString(R.string.err_not_support);
	break;
default:
	re=context.getString(R.string.err_default);
	break;
}
return re;
}
public static boolean isNull(String data){
	//得到数据并解析
		boolean re=false;
		// Concatenation turns null into the text "null", so the first test misses null and the
		// second catches it; the method is true only for null or "".
		String data_s=data+"";
		if(data_s.equals("")||data ==null){		
			re=true;
		}
		return re;
}
/**
 * 16进制到10进制
 */
public static int hexto10(String b){
    //反转
     String h=Hexbackrow(b);
	 // For example, "3412" becomes "1234" and parses to 4660.
	 return Integer.parseInt(h, 16);
 }
/**
 * 10到16进制
 */
public static String to16(int b){
	String s=Integer.toHexString(b); 
	int lenth=s.length();
	if(lenth==1){
		s="0"+s;
	}
	// Keeps only the low byte: 300 gives "12c", then "2c", and -1 gives "ffffffff", then "ff".
	if(lenth>2){
	s=s.substring(lenth-2, lenth);
	}
	return s;
}
/**
 * 16进制反转
 */
public static String Hexbackrow(String b){
	String c="";
	String d="";
	int b_len=b.length();
	int pairCount=b_len/2;
	// With an odd length the first digit becomes a padded pair placed last; "abcde" becomes
	// "debc0a".
	if(b_len%2!=0){
		d="0"+b.substring(0,1);
	}
	for(int i=0;i<pairCount;i++){
		c+=b.substring(b_len-2,b_len);
		b_len-=2; 
	}
	c+=d;
	return c;
}
 /**
 * 这里是字符串到16进制的转换，如果需要返回原来的字符串，需要另外写一个转换方法
 * @param str  需要进行转换的字符串
 * @return 返回转换为16进制的字符串
 */
 public static String encode(String str) {
		String ret = "";
		byte[] b = null;
		try {
			b = str.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < b.length; i++) {
			// The mask turns a negative byte such as -1 into "ff" rather than "ffffffff".
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex;
		}
		return ret;
	}
 /**
  * 将16进制的数据转换成字符串
  */
 public static String decode(String bytes) {
	 String data="";
	 try{
			
			int count=0;
			
			// Hex after the first "00" pair is dropped. The first pass only counts bytes to size
			// the array. An odd length or invalid digit throws inside the try, so "" is returned.
			for (int i = 0; i < bytes.length(); i += 2) {
				
				 if(bytes.substring(i, i+2).equals("00")){
					 break;
				 }else{
					 count+=1;
				 }
			}
		  int index=0;
		  byte[] bt = new byte[count]; 
		  
			for (int i = 0; i < bytes.length(); i += 2) {
				String b=bytes.substring(i, i+2);
				if(b.equals("00")){
					break;
				}else{
					 int g=Integer.parseInt(b, 16);
					 bt[index]=(byte)g;
					 index+=1;
				}
			}
	
			data=new String (bt,"GB2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	 return data;
 }
 /**
  * 将一个16进制字符串补齐至指定大小，用0补齐后面，而不是前面
  * @param str
  * @param size
  * @return
  */
public static String sendToSize(String str,int size){
	String s=str;
	// An odd length gets a leading zero, then zeros are appended up to size*2 characters; "abc"
	// with size 3 becomes "0abc00". Longer input is returned unshortened, as padLength is then
	// negative.
	if(s.length()%2 !=0){
		s="0"+s;
	}
	 int leng=s.length();
	 int padLength=size*2-leng;
	 for(int j=0;j<padLength;j++){
		 s+="0";
	 }
	 return s;
}
/**
 * 把十进制数据转换成16进制字符串，不进行逆序
 */
public static String tenTo16(int i){
	String re=Integer.toHexString(i);
	// 255 gives "ff", and 256 gives "100", padded to "0100".
	if(re.length()%2!=0){
		re="0"+re;
	}
	return re;
}
/**
 * 把十进制数据转换成16进制字符串,会进行逆序
 */
public static String tenTo16_2(int i){
	String re=Integer.toHexString(i);
	if(re.length()%2!=0){
		re="0"+re;
	}
	// 256 gives "0100", reversed to "0001".
	return Hexbackrow(re);
}
/**
 * 将字符串转成当前数据包大小并把字符串转换成16进制的字符串
 * @param deviceName
 * @return
 */
public static String deviceNameTo(String deviceName){
	String name=encode(deviceName);
	// 63 bytes means 126 hex characters.
	return sendToSize(name,63);
}
/**
 * 将insert字符串插入到原字符串str中,将str字符串start-end替换成insert字符串
 * @param insert 要插入进去的字符串
 * @param start 要替换原字符串的开始位置
 * @param end 要替换原字符串的结束位置
 * @param data 源数据字符串
 * @return
 */
public static String insertData(String insert,int start ,int end,String data){
	 // The insert need not match end minus start, so the length can change:
	 // insertData("zz",1,3,"abcd") gives "azzd".
	 String newData = data.substring(0, start)+insert;
	 		return newData+data.substring(end, data.length());
}
}
