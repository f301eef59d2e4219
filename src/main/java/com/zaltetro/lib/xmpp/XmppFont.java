/*
 * Holds a font family and a colour as strings and renders them as a style-like declaration.
 * fontFamily and color are set only through the constructors.
 */
package com.zaltetro.lib.xmpp;

/** 
 * 表示XMPP消息中的字体对象，包含字体类型和显示颜色
 */

public class XmppFont {
    
    String fontFamily = null;
    String color = null;
    String style = null;
    
    /**
     * 构造函数，使用默认字体类型
     */
    public XmppFont(){
        
    }
    
    /**
     * 构造函数，使用指定字体类型，默认颜色
     */
    public XmppFont(String font){
        this.fontFamily = font; 
    }
    
    /**
     * 构造函数，使用指定字体类型和显示颜色
     */
    public XmppFont(String font, String color){
        this.fontFamily = font; 
        this.color = color;
    }
    
    /**
     * 转换为字符串，输出结果为："font-family:font; color:color"
     */
    @Override
    public String toString()
    {
        String resultString = "";
        
        // Each null combination has its own form: family only gives "font-family:Arial", both give
        // "font-family:Arial; color:red", colour only gives "color:red", and neither gives
        // "font-family:null".
        if(fontFamily!=null && color==null){
            resultString = "font-family:" + fontFamily;
        }
        else if(fontFamily!=null && color!=null){
            resultString = "font-family:" + fontFamily + "; color:" + color;
        }
        else if(fontFamily==null && color==null){
            resultString = "font-family:null";
        }
        else if(fontFamily==null && color!=null){
            resultString = "color:" + color;
        }
        
        return resultString;
    }
}
