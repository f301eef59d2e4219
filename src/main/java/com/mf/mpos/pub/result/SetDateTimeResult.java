package com.mf.mpos.pub.result;

/**设置时间返回结果
 */
public class SetDateTimeResult extends CommResult {

}
