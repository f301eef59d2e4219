/*
 * Prints bitmaps and text on the device's printer and forwards its settings commands. A bitmap is
 * first reduced to pure black and white, then cut into row chunks sized by rowBudget. Each chunk
 * is packed as a six-byte header (width, height and left margin) followed by one bit per dot, most
 * significant bit first, and is sent as its own print command with the caller's timeout. Text,
 * pre-encoded content and each setting go out as a single command.
 */
package com.newland.mobjack;

import android.graphics.Bitmap;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.module.common.printer.FontSettingScope;
import com.newland.me11.mtype.module.common.printer.FontType;
import com.newland.me11.mtype.module.common.printer.LiteralType;
import com.newland.me11.mtype.module.common.printer.PrintContext;
import com.newland.me11.mtype.module.common.printer.Printer;
import com.newland.me11.mtype.module.common.printer.PrinterStatus;
import com.newland.me11.mtype.module.common.printer.ThrowType;
import com.newland.me11.mtype.module.common.printer.WordStockType;
import com.newland.me11.mtype.util.Dump;
import com.newland.me11.mtype.util.ISOUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 打印模块：位图先二值化，再按块以单色点阵数据发送
 */
public class BitmapPrinterModule extends BaseModule implements Printer {


    /**
     * 构造方法，传入该模块的直接父设备，也就是通讯设备
     *
     * @param device 通讯设备
     */
    public BitmapPrinterModule(AbstractDevice device) {
        super(device);
    }

    /**
     * Only the RGB bits are compared, so any pixel that is not exactly white (0xFFFFFF) sets a
     * dot, and alpha is ignored.
     */
    private int transparentColor = 0xFFFFFF;

    /**
     * Byte budget per print command; each chunk carries rowBudget / bytesPerRow(width) rows, but
     * at least one, so a 384-dot row (48 bytes) gives 12 rows per chunk.
     */
    private int rowBudget = 600;

    /**
     * Dots are packed most significant bit first: column 0 maps to bit 7, and column 9 maps to bit
     * 6 of the second byte.
     */
    private int bitIndex(int n) {
        int i = n % 8;
        return 7 - i;
    }

    /**
     * Allocates the whole chunk, header plus zeroed dot data, so encodeBitmap only has to set
     * bits. Width, height and margin are each written as a four-digit zero-padded decimal packed
     * by str2bcd into two bytes; for example, width 384 becomes "0384".
     */
    private byte[] buildHeader(int rowCount, int colCount, int left_margin) {

        byte[] header = new byte[bytesPerRow(colCount) * rowCount + 6];
        Arrays.fill(header, (byte) 0x00);

        byte[] widthBytes = ISOUtils.str2bcd(ISOUtils.padleft(colCount + "", 4, '0'), true);

        byte[] heightBytes = ISOUtils.str2bcd(ISOUtils.padleft(rowCount + "", 4, '0'), true);

        byte[] gapBytes = ISOUtils.str2bcd(ISOUtils.padleft(left_margin + "", 4, '0'), true);

        System.arraycopy(widthBytes, 0, header, 0, 2);
        System.arraycopy(heightBytes, 0, header, 2, 2);
        System.arraycopy(gapBytes, 0, header, 4, 2);
        return header;
    }

    /**
     * Encodes rows o_r to o_r + rowCount - 1 of the bitmap, with dot rows numbered from zero
     * inside the chunk, and writes a hex dump of the result to standard output.
     */
    private byte[] encodeBitmap(Bitmap bitmap, int o_r, int rowCount, int colCount, int left_margin) {

        byte[] result = buildHeader(rowCount, colCount, left_margin);
        for (int i = o_r; i < o_r + rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                int offset_g = byteOffset(j, i - o_r, colCount);
                int bitOffset = bitIndex(j);
                if ((bitmap.getPixel(j, i) & transparentColor) != transparentColor) {
                    result[offset_g] = (byte) ((result[offset_g] | (1 << bitOffset)) & 0xFF);
                }
            }
        }
        System.out.println(Dump.getHexDump(result));
        return result;
    }

    /**
     * Rounds up to whole bytes: 384 dots need 48 bytes and 100 dots need 13.
     */
    private int bytesPerRow(int w) {
        return w % 8 == 0 ? w / 8 : w / 8 + 1;
    }

    /**
     * The 6 skips the header; for width 384, dot (10, 2) lands at 48 * 2 + 1 + 6 = 103.
     */
    private int byteOffset(int x, int y, int w) {
        return bytesPerRow(w) * y + x / 8 + 6;
    }

    /**
     * Works on a mutable ARGB copy, so the caller's bitmap is left untouched.
     */
    public Bitmap binarize(Bitmap raw) {
        int srcWidth = raw.getWidth();  //获取位图的宽
        int srcHeight = raw.getHeight();
        Bitmap result = raw.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < srcWidth; i++) {
            for (int j = 0; j < srcHeight; j++) {
                int color = result.getPixel(i, j);
                int tran = 0xFFFFFF & color;
                tran = ~tran;
                tran = tran & color;
                int G = (color & 0x0000FF00) >> 8;
                int R = (color & 0x00FF0000) >> 16;
                int B = color & 0x000000FF;
                double dmG = 0.59;
                double dmR = 0.3;
                double dmB = 0.11;
                // Weighted luminance; pure red 0xFFFF0000 gives 255 * 0.3 = 76, which is at most
                // 95 and so becomes black.
                int dmCF = (int) ((float) G * dmG + (float) R * dmR + (float) B * dmB);
                color = dmCF <= 95 ? 0 : 255;
                // tran holds only the original alpha byte, so alpha survives while 0 or 255 is
                // copied into the red, green and blue bytes; the shifts push the alpha byte out of
                // range.
                color |= tran;
                color = color | color << 16 | color << 8;
                result.setPixel(i, j, color);
            }
        }
        return result;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_PRINTER;
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public void checkThenPrint(PrintContext ctx, byte[] gbContent, long timeout, TimeUnit tu) {
        print(ctx, gbContent, timeout, tu);
    }

    @Override
    public PrinterStatus getStatus() {

        PrinterStatusCommand printerStatusRequest = new PrinterStatusCommand();
        PrinterStatusCommand.PrinterStatusResponse response = (PrinterStatusCommand.PrinterStatusResponse) $(printerStatusRequest);
        return response.getPrinterStatus();
    }

    @Override
    public void init() {
        DeviceInitCommand request = new DeviceInitCommand();
        $(request);
    }

    @Override
    public void paperThrow(ThrowType throwType, int param) {
        PaperThrowCommand ptr = new PaperThrowCommand(throwType, param);
        $(ptr);
    }

    @Override
    public void print(int gap, Bitmap bitmap, long timeout, TimeUnit timeUnit) {
        // Binarizing first means encodeBitmap only has to tell white from non-white.
        Bitmap binarizedBitmap = binarize(bitmap);
        int h = binarizedBitmap.getHeight();
        int w = binarizedBitmap.getWidth();
        // Rows per chunk; at least one row, even when a single row needs more than rowBudget
        // bytes.
        int t_r = Math.max(1, rowBudget / bytesPerRow(w));
        // Example with height 30 and width 384: the chunk size is 12 rows, so chunks of 12, 12 and
        // 6 rows are sent. Once i + t_r reaches h, the remaining rows go out in one last chunk and
        // the loop stops. A zero-height bitmap still sends one chunk with no rows.
        for (int i = 0; i <= h; i = i + t_r) {
            if ((i + t_r) >= h) {
                byte[] content = encodeBitmap(binarizedBitmap, i, h - i, w, gap);
                PrintCommand request = new PrintCommand(true, content);
                $(request, timeout, timeUnit);
                break;
            } else {
                byte[] content = encodeBitmap(binarizedBitmap, i, t_r, w, gap);
                PrintCommand request = new PrintCommand(true, content);
                $(request, timeout, timeUnit);
            }
        }
    }

    @Override
    public void print(Bitmap bitmap, long timeout, TimeUnit timeUnit) {

        int width = bitmap.getWidth();
        // Centers the image on a 384-dot line: a 200-dot bitmap gets a left margin of 92.
        int left_margin = (384 - width) / 2;
        print(left_margin, bitmap, timeout, timeUnit);
    }


    @Override
    public void print(PrintContext ctx, byte[] gbContent, long timeout, TimeUnit tu) {

        PrintCommand request = new PrintCommand(ctx, gbContent);
        $(request, timeout, tu);
    }


    @Override
    public void print(String text, long timeout, TimeUnit timeunit) {

        PrintCommand cmd = new PrintCommand(text);
        this.$(cmd, timeout, timeunit);
    }


    @Override
    public void setDensity(int density) {
        DensityCommand request = new DensityCommand(density);
        $(request);
    }

    @Override
    public void setFontType(LiteralType literalType, FontSettingScope fontSettingScope, FontType fontType) {
        FontSettingCommand request = new FontSettingCommand(literalType, fontSettingScope, fontType);
        $(request);
    }

    @Override
    public void setLineSpace(int currLineSpace) {
        LineSpaceCommand request = new LineSpaceCommand(currLineSpace);
        $(request);
    }


    @Override
    public void setWordStock(WordStockType type) {
        WordStockCommand request = new WordStockCommand(type);
        $(request);
    }
}
