/*
 * Flattens a MenuRoot tree into a byte payload for a menu-selection request and records every menu
 * by its padded eCode. The constructor first walks the tree with addMenuItem, which fills
 * container in depth-first order and menucontext by eCode. Only then does it count and serialize
 * container, since both steps read container alone. MenuSelectResult returns the chosen eCode and
 * whether the cancel key was pressed, and getMenuContext lets a caller map that eCode back to a
 * Menu.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.module.common.lcd.menu.Menu;
import com.newland.me11.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.me11.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Message(codes = {-95, 15}, resultClass = MenuRequest.MenuSelectResult.class)
public class MenuRequest extends PlainRequest {

    private static final int HASNOCHILD = 0;
    private static final int HASCHILD = 1;

    // Non-root items in depth-first pre-order; its size becomes menuNum and its order is the
    // payload order.
    private List<MenuItem> container = new ArrayList<MenuItem>();
    // Maps each eCode, left-padded with zeros to five characters, to its Menu; that width matches
    // the five-character eCode in MenuSelectResult.
    private HashMap<String, Menu> menucontext = new HashMap<String, Menu>();

    @Field(index = 0, maxLength = 1, fixedLength = 1, name = "超时时间", serializer = IntegerSerializer.class)
    private int timeout;

    @Field(index = 1, maxLength = 1, fixedLength = 1, name = "菜单个数", serializer = IntegerSerializer.class)
    private int menuNum;

    @Field(index = 2, maxLength = 1024, name = "菜单包", serializer = ByteArraySerializer.class)
    private byte[] menuPayload;

    public MenuRequest(MenuRoot root, long time, TimeUnit unit) {
        this.addMenuItem(new MenuItem(null, root));
        // Converts to whole seconds with truncation, so 1500 milliseconds gives 1.
        this.timeout = (int) unit.toSeconds(time);
        this.menuNum = container.size();
        this.menuPayload = this.serialize();
    }

    // Does not store the root itself, only visits its children. Each child's level appends its
    // position among its siblings to the parent's level: children of the root get "0" and "1", and
    // the children of "1" get "10" and "11".
    private void addMenuItem(MenuItem item) {
        if (!item.menu.isRoot()) {
            container.add(item);
            String key = item.menu.getECode();
            // Pads, for example, "12" to "00012"; a null eCode skips the loop and is stored as a
            // null map key.
            while (key != null && key.length() < 5) {
                key = "0" + key;
            }
            menucontext.put(key, item.menu);
        }

        if (item.hasChild) {
            int counter = 0;
            for (Menu subMenu : item.menu.getSubMenu()) {
                String subLevelStr = (null == item.level ? "" : item.level) + counter;
                this.addMenuItem(new MenuItem(subLevelStr, subMenu));
                counter++;
            }
        }
    }

    // Writes each item as follows: the level padded to four digits and packed by str2bcd, one
    // hasChild byte, the GBK name length via intToBCD, the name bytes, then the eCode padded to
    // five characters. A name over 20 GBK bytes or an eCode over five characters raises
    // DeviceRTException -105.
    private byte[] serialize() {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            for (MenuItem item : container) {
                //level
                os.write(ISOUtils.str2bcd(ISOUtils.padleft(item.level, 4, '0'), true));
                //hasChild
                os.write(item.hasChild ? HASCHILD : HASNOCHILD);
                //menuName
                byte[] menunameBytes;
                try {
                    menunameBytes = item.menuName.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    throw new DeviceRTException(-100, "not support GBK?",
                            e);
                }
                // Checked on the encoded bytes, so ten Chinese characters at two GBK bytes each
                // already reach the 20-byte limit.
                if (menunameBytes.length > 20) {
                    throw new DeviceRTException(-105,
                            "conotent length should be below to 20!" +
                                    menunameBytes.length);
                }
                os.write(ISOUtils.intToBCD(menunameBytes.length, 4, true));
                os.write(menunameBytes);
                //eCode
                if (item.eCode.length() > 5) {
                    throw new DeviceRTException(-105,
                            "eCode length be below to 5!" + item.eCode.length());
                }
                os.write(ISOUtils.padleft(item.eCode, 5, '0').getBytes());
            }
            return os.toByteArray();
        } catch (DeviceRTException rte) {
            throw rte;
        } catch (Exception e) {
            throw new DeviceRTException(-105, "failed to serialze menu!", e);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }

    // Returns a shallow HashMap clone: callers can change the map without affecting this request,
    // but the Menu objects are shared.
    public Map<String, Menu> getMenuContext() {
        return (Map<String, Menu>) menucontext.clone();
    }

    @Response
    public static class MenuSelectResult extends FinalResult {
        private static final int KEY_CANCEL = 0x1B;

        @Field(index = 0, maxLength = 1, fixedLength = 1, name = "返回按键",
                serializer = IntegerSerializer.class)
        private int keycode;

        @Field(index = 1, maxLength = 5, fixedLength = 5, name = "返回的处理码",
                serializer = StringSerializer.class)
        private String eCode;

        /**
         * Compares the returned key with KEY_CANCEL; any other key gives false.
         */
        public boolean isCancel() {
            return keycode == KEY_CANCEL;
        }

        public String getECode() {
            return eCode;
        }
    }

    // Copies a Menu's name, eCode and leaf state at construction and adds its level string;
    // serialize reads these copies, not the Menu.
    static class MenuItem {
        private String level;
        private Menu menu;
        private String menuName;
        private String eCode;
        private boolean hasChild;

        MenuItem(String level, Menu menu) {
            this.level = level;
            this.menu = menu;
            this.menuName = menu.getMenuName();
            this.eCode = menu.getECode();
            // The negation of isLeaf; it decides both whether addMenuItem recurses and which
            // hasChild byte is written.
            this.hasChild = menu.isLeaf() ? false : true;
        }

        @Override
        public String toString() {
            String levelStr = level + ",";
            String menuStr = menu + "]";

            return "menuref:[level:" + levelStr + "menu:" + menuStr;
        }
    }
}
