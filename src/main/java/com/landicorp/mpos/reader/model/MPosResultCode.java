package com.landicorp.mpos.reader.model;

/**
 * Text for the result codes the reader layer reports through onError: small numbers are raised by
 * the SDK itself, four-hex-digit values are status words returned by the reader.
 */
public class MPosResultCode {

    public static String getDescription(int code) {
        switch (code) {
            case 0:
                return "成功";
            case 1:
                return "设备未连接";
            case 2:
                return "设备厂商代码不匹配";
            case 3:
                return "通讯超时";
            case 4:
                return "通讯失败";
            case 16:
                return "设备未打开";
            case 17:
                return "设备打开失败";
            case 18:
                return "数据发送失败";
            case 19:
                return "返回数据格式错误";
            case 20:
                return "参数错误";
            case 21:
                return "交易终止";
            case 22:
                return "指令组包失败";
            case 0x6700:
                return "指令长度错误";
            case 0x6A80:
                return "指令数据错误";
            case 0x6A82:
                return "未找到文件或应用";
            case 0x6D00:
                return "不支持的指令";
            case 0x6E00:
                return "不支持的指令类别";
            case 0x8E11:
                return "交易已取消";
            case 0x8E12:
                return "用户取消";
            case 0x8E13:
                return "操作超时";
            case 0x8E14:
                return "未检测到卡片";
            case 0x8E15:
                return "密钥未加载";
            case 0x8E16:
                return "读卡失败";
            case 4095:
                return "未知错误";
            default:
                return "未知错误(" + Integer.toHexString(code).toUpperCase() + ")";
        }
    }
}
