/*
 * LCD module that turns each display call into one request object sent through the inherited
 * execute. Setters and drawing calls discard the result. The cursor, font-size and LCD-class
 * queries cast the returned TaskResult to the matching result type and convert it. showMenu waits
 * for the user's choice and maps the returned code back to a Menu through the request's menu
 * context.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.module.common.lcd.Color;
import com.newland.me11.mtype.module.common.lcd.DispType;
import com.newland.me11.mtype.module.common.lcd.FlushType;
import com.newland.me11.mtype.module.common.lcd.FontSize;
import com.newland.me11.mtype.module.common.lcd.LCD;
import com.newland.me11.mtype.module.common.lcd.LCDClass;
import com.newland.me11.mtype.module.common.lcd.PicBitmap;
import com.newland.me11.mtype.module.common.lcd.PicLine;
import com.newland.me11.mtype.module.common.lcd.PicRectangle;
import com.newland.me11.mtype.module.common.lcd.Picture;
import com.newland.me11.mtype.module.common.lcd.Point;
import com.newland.me11.mtype.module.common.lcd.menu.Menu;
import com.newland.me11.mtype.module.common.lcd.menu.MenuRoot;

import java.util.concurrent.TimeUnit;

public class LcdModule extends BaseModule implements LCD
{

    public LcdModule(AbstractDevice device)
    {
        super(device);
    }

    @Override
    public void clearScreen()
    {
        execute(new ClearRequest());
    }

    @Override
    public void disableBackgroundLight()
    {
        execute(new BacklightRequest(false));
    }

    @Override
    public void draw(Picture pic)
    {
        // Only bitmaps, lines and rectangles are handled; any other Picture subtype, or null,
        // sends nothing.
        if (pic instanceof PicBitmap)
        {
            PicBitmap bitmap = (PicBitmap) pic;
            execute(new PicBitmapRequest(bitmap));
        }
        else if (pic instanceof PicLine)
        {
            PicLine line = (PicLine) pic;
            execute(new PicLineRequest(line));
        }
        else if (pic instanceof PicRectangle)
        {
            PicRectangle rect = (PicRectangle) pic;
            execute(new PicRectRequest(rect));
        }

    }

    @Override
    public void draw(String text)
    {
        execute(new TextRequest(text));
    }

    @Override
    public void drawWithinTime(String text, int duration)
    {
        execute(new TimedTextRequest(text, duration));
    }

    @Override
    public void enableBackgroundLight()
    {
        execute(new BacklightRequest(true));
    }

    @Override
    public void flush()
    {
        // flush sends a BlankRequest, not the FlushRequest used by setFlushType.
        execute(new BlankRequest());
    }

    @Override
    public Point getCursorPosition()
    {
        // The cast expects execute to return a PointQueryResult for this request; any other result
        // type throws ClassCastException.
        PointQueryRequest.PointQueryResult result = (PointQueryRequest.PointQueryResult) execute(new PointQueryRequest());
        return result.toPoint();
    }

    @Override
    public String getExModuleType()
    {
        return null;
    }

    @Override
    public FontSize getFontSize()
    {
        FontSizeRequest.FontSizeResult result = (FontSizeRequest.FontSizeResult) execute(new FontSizeRequest());
        return result.toFontSize();
    }

    @Override
    public LCDClass getLCDClass()
    {
        LcdRequest.LcdInfo info = (LcdRequest.LcdInfo) execute(new LcdRequest());
        return info.toLcdClass();
    }

    @Override
    public ModuleType getStandardModuleType()
    {
        return ModuleType.COMMON_LCD;
    }

    @Override
    public boolean isStandardModule()
    {
        return true;
    }

    @Override
    public void setCursorPosition(Point p)
    {
        execute(new PointRequest(p));
    }

    @Override
    public void setDisplayType(DispType type)
    {
        execute(new DispTypeRequest(type));
    }

    @Override
    public void setFlushType(FlushType flushType)
    {
        execute(new FlushRequest(flushType));
    }

    @Override
    public void setNormalWordsColor(Color color)
    {
        // The second argument selects which colour is set: 0 for normal words here, 0x01 for
        // reversal words and 0x02 for reversal background.
        execute(new FontColorRequest(color, (byte) 0));
    }

    @Override
    public void setReversalBackgroundColor(Color color)
    {
        execute(new FontColorRequest(color, (byte) 0x02));
    }

    @Override
    public void setReversalWordsColor(Color color)
    {
        execute(new FontColorRequest(color, (byte) 0x01));
    }

    @Override
    public Menu showMenu(MenuRoot root, long timeout, TimeUnit unit)
    {
        MenuRequest request = new MenuRequest(root, timeout, unit);
        MenuRequest.MenuSelectResult result = (MenuRequest.MenuSelectResult) execute(request);
        // A cancelled menu gives null. Otherwise the result's code is looked up in the context
        // kept by this same request object, so the lookup must use the request that was executed.
        return result.isCancel() ? null : (Menu) request.getMenuContext().get(
                result.getECode());
    }

}
