/*
 * Percent-encodes and decodes paths when the global pathTranslate property equals "enable" (any
 * case), and otherwise returns them unchanged. encode escapes only characters from U+2E80 to
 * U+9FFF and '%', leaving '+' and spaces literal, and decode protects a literal '+', so a path
 * survives encode followed by decode.
 */
package cn.net.dalnenex.applet.trans.client.impl;

import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 路径信息转换类<br>
 * 用于在解决windows在被编码字符为<b>+</b><br>
 * 在通过URLEncoder.encode 编码成<b>%2b</b>导致编码解码后最终结果会变成<b>' '</b><br>
 *
 */
public class PathEncodingUtil implements Serializable {
	private static final long serialVersionUID = 7007394886927757425L;

	/**
	 * 标准的字符编码
	 */
	private static final String STANDARD_ENCODING = "UTF-8";
    
    /**
     * 解码将'+'进行预处理,其作用在于修复Windows编码'+'将会被编码成'%2B ',Basic FTP被编码为'+','+'除了在编码过程中其他情况'+'都将被解码成' '
     * @param path 需解码String路径
     * @return  解码结果
     */
    public static String decode(String path){
        // The setting is looked up on each call.
        if(!PropertiesWork.getGlobalPropertyEntity().getPathTranslate().equalsIgnoreCase("enable")){
        	return path;
        }
    	try {
            // URLDecoder turns '+' into a space, so '+' is first rewritten as %2B; e.g. "a+b%20c"
            // becomes "a%2Bb%20c" and decodes to "a+b c".
            String npath = path.replace("+", "%2B");
            return URLDecoder.decode(npath,STANDARD_ENCODING); //默认使用UTF-8解码
        } catch (UnsupportedEncodingException e) {
            return path;
        }
    }
    
    /**
     * 编码中如果检测到有中文需要进行编码,<b>首先需要进行过滤</b>
     * 因为 quickly & easy ->>>->> quickly+%26+easy    把&转换中文之后变成 -> %26 <- 所以这个一定要处理不然在发送去服务器端无法反解则显示错误
     * @param path 需编码String路径
     * @return  编码结果
     */
    public static String encode(String path){
    	if(!PropertiesWork.getGlobalPropertyEntity().getPathTranslate().equalsIgnoreCase("enable")){
        	return path;
        }
    	try {
    		String result = "";
    		//过滤中文 以及URL字符
    		String regex="[[\u2e80-\u9fff][%]]";//中文以及`%`需要编码
    		
            //复杂的字符将逐个处理
    		char[] temp = path.toCharArray();
            for (char c : temp) {
            	String cs = String.valueOf(c);
            	// Each matching character is encoded on its own as UTF-8, e.g. '%' becomes %25;
            	// every other character, including '+', '&' and spaces, is copied unchanged.
            	if(cs.matches(regex)){
            		result = result.concat(URLEncoder.encode(cs,STANDARD_ENCODING));
            	}else{
            		result = result.concat(cs);
            	}
			}
            return result;
        } catch (UnsupportedEncodingException e) {
            return path;
        }
    }
}
