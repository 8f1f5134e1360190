/*
 * Resolves named icon slots to d_2 icon values through one shared instance that keeps no state of
 * its own. Most slots delegate to a getter on the VectorIcons singleton and a smaller group to the
 * AppIcons singleton. Two slots skip both and pass c1.a_2.a to a static factory in package d1.
 * Several slots call the same getter as another slot, so they show the same icon and change
 * together. Nothing is stored between calls, so slots can be read in any order and each read goes
 * back to its source.
 */
package app.icons;

import d1.b_2;

import p2.d_2;

/// IconCatalog maps each icon slot to the vector icon shown for it.
public final class IconCatalog {
    /**
     * Sole instance of the catalog; every slot method is an instance method, so callers reach all
     * of them through this field.
     */
    public static final IconCatalog INSTANCE = new IconCatalog();

    /**
     * Private so INSTANCE stays the only instance; the class has no fields, so a second instance
     * would add nothing.
     */
    private IconCatalog() {
    }

    /**
     * Slots resolve at call time: nothing is cached here, so whatever AppIcons or VectorIcons
     * returns on a given call is passed straight through to the caller.
     */
    public final d_2 iconSlotA() {
        return AppIcons.INSTANCE.getDownload();
    }

    public final d_2 iconSlotA0() {
        return VectorIcons.INSTANCE.getSlotA0Icon();
    }

    public final d_2 iconSlotB() {
        return VectorIcons.INSTANCE.getSlotBIcon();
    }

    public final d_2 iconSlotB0() {
        return VectorIcons.INSTANCE.getSlotB0Icon();
    }

    public final d_2 iconSlotC() {
        return VectorIcons.INSTANCE.getSlotCIcon();
    }

    public final d_2 iconSlotC0() {
        return VectorIcons.INSTANCE.getSlotC0Icon();
    }

    public final d_2 iconSlotD() {
        return VectorIcons.INSTANCE.getSlotDIcon();
    }

    public final d_2 iconSlotD0() {
        return VectorIcons.INSTANCE.getSlotD0Icon();
    }

    /**
     * Calls the same getter as iconSlotLm0, so both slots show the exit icon and change together
     * if getExitToApp changes.
     */
    public final d_2 iconSlotE() {
        return AppIcons.INSTANCE.getExitToApp();
    }

    public final d_2 iconSlotE0() {
        return VectorIcons.INSTANCE.getSlotE0Icon();
    }

    public final d_2 iconSlotF() {
        return VectorIcons.INSTANCE.getSlotFIcon();
    }

    /**
     * One of two slots that bypass AppIcons and VectorIcons, passing c1.a_2.a to the static b_2.a
     * from package d1; iconSlotP passes the same argument to d1.a_2.a instead.
     */
    public final d_2 iconSlotF0() {
        return b_2.a(c1.a_2.a);
    }

    public final d_2 iconSlotG() {
        return VectorIcons.INSTANCE.getSlotGIcon();
    }

    public final d_2 iconSlotG0() {
        return VectorIcons.INSTANCE.getSlotG0Icon();
    }

    public final d_2 iconSlotH() {
        return VectorIcons.INSTANCE.getSlotHIcon();
    }

    public final d_2 iconSlotH0() {
        return VectorIcons.INSTANCE.getSlotH0Icon();
    }

    public final d_2 iconSlotI() {
        return AppIcons.INSTANCE.getExploreOutlined();
    }

    public final d_2 iconSlotI0() {
        return AppIcons.INSTANCE.getSearch();
    }

    public final d_2 iconSlotJ() {
        return VectorIcons.INSTANCE.getSlotJIcon();
    }

    public final d_2 iconSlotJ0() {
        return VectorIcons.INSTANCE.getSlotJ0Icon();
    }

    public final d_2 iconSlotK() {
        return VectorIcons.INSTANCE.getSlotKIcon();
    }

    public final d_2 iconSlotK0() {
        return AppIcons.INSTANCE.getSettings();
    }

    public final d_2 iconSlotL() {
        return AppIcons.INSTANCE.getFavoriteBorder();
    }

    public final d_2 iconSlotL0() {
        return AppIcons.INSTANCE.getShare();
    }

    /**
     * Unlike most slot-named getters, this one is read from AppIcons, as are those for Ld, Lj0 and
     * Lw, so edits to these slots belong in that class rather than VectorIcons.
     */
    public final d_2 iconSlotM() {
        return AppIcons.INSTANCE.getSlotMIcon();
    }

    public final d_2 iconSlotM0() {
        return VectorIcons.INSTANCE.getSlotM0Icon();
    }

    public final d_2 iconSlotN() {
        return VectorIcons.INSTANCE.getSlotNIcon();
    }

    public final d_2 iconSlotN0() {
        return VectorIcons.INSTANCE.getSlotN0Icon();
    }

    public final d_2 iconSlotO() {
        return VectorIcons.INSTANCE.getSlotOIcon();
    }

    public final d_2 iconSlotO0() {
        return VectorIcons.INSTANCE.getSlotO0Icon();
    }

    /**
     * Same argument as iconSlotF0 but a different d1 factory, so the two slots are built by
     * different code even though they start from one value.
     */
    public final d_2 iconSlotP() {
        return d1.a_2.a(c1.a_2.a);
    }

    public final d_2 iconSlotP0() {
        return AppIcons.INSTANCE.getSmartDisplay();
    }

    public final d_2 iconSlotQ() {
        return VectorIcons.INSTANCE.getSlotQIcon();
    }

    public final d_2 iconSlotQ0() {
        return AppIcons.INSTANCE.getSmartDisplayOutlined();
    }

    public final d_2 iconSlotR() {
        return VectorIcons.INSTANCE.getSlotRIcon();
    }

    public final d_2 iconSlotR0() {
        return VectorIcons.INSTANCE.getSlotR0Icon();
    }

    public final d_2 iconSlotS() {
        return AppIcons.INSTANCE.getGroup();
    }

    public final d_2 iconSlotS0() {
        return VectorIcons.INSTANCE.getSlotS0Icon();
    }

    public final d_2 iconSlotT() {
        return VectorIcons.INSTANCE.getSlotTIcon();
    }

    public final d_2 iconSlotT0() {
        return VectorIcons.INSTANCE.getSlotT0Icon();
    }

    public final d_2 iconSlotU() {
        return VectorIcons.INSTANCE.getSlotUIcon();
    }

    public final d_2 iconSlotU0() {
        return VectorIcons.INSTANCE.getSlotU0Icon();
    }

    public final d_2 iconSlotV() {
        return AppIcons.INSTANCE.getHelpOutline();
    }

    public final d_2 iconSlotV0() {
        return VectorIcons.INSTANCE.getSlotV0Icon();
    }

    public final d_2 iconSlotW() {
        return VectorIcons.INSTANCE.getSlotWIcon();
    }

    public final d_2 iconSlotW0() {
        return VectorIcons.INSTANCE.getSlotW0Icon();
    }

    public final d_2 iconSlotX() {
        return AppIcons.INSTANCE.getHomeOutlined();
    }

    /**
     * Calls the same getDevices getter as iconSlotLz, so the two slots share one icon.
     */
    public final d_2 iconSlotX0() {
        return AppIcons.INSTANCE.getDevices();
    }

    public final d_2 iconSlotY() {
        return VectorIcons.INSTANCE.getSlotYIcon();
    }

    public final d_2 iconSlotY0() {
        return VectorIcons.INSTANCE.getSlotY0Icon();
    }

    public final d_2 iconSlotZ() {
        return VectorIcons.INSTANCE.getSlotZIcon();
    }

    public final d_2 iconSlotZ0() {
        return VectorIcons.INSTANCE.getSlotZ0Icon();
    }

    public final d_2 iconSlotLa() {
        return VectorIcons.INSTANCE.getSlotLaIcon();
    }

    public final d_2 iconSlotLa0() {
        return VectorIcons.INSTANCE.getSlotLa0Icon();
    }

    public final d_2 iconSlotLa1() {
        return VectorIcons.INSTANCE.getSlotLa1Icon();
    }

    public final d_2 iconSlotLb() {
        return VectorIcons.INSTANCE.getSlotLbIcon();
    }

    /**
     * Reuses getSlotGIcon rather than a getter of its own, so this slot shows what iconSlotG
     * shows.
     */
    public final d_2 iconSlotLb0() {
        return VectorIcons.INSTANCE.getSlotGIcon();
    }

    public final d_2 iconSlotLb1() {
        return VectorIcons.INSTANCE.getSlotLb1Icon();
    }

    public final d_2 iconSlotLc() {
        return VectorIcons.INSTANCE.getSlotLcIcon();
    }

    public final d_2 iconSlotLc0() {
        return VectorIcons.INSTANCE.getSlotLc0Icon();
    }

    public final d_2 iconSlotLc1() {
        return VectorIcons.INSTANCE.getSlotLc1Icon();
    }

    public final d_2 iconSlotLd() {
        return AppIcons.INSTANCE.getSlotLdIcon();
    }

    /**
     * Reuses getSlotFIcon, the getter behind iconSlotF, so editing that getter changes both slots.
     */
    public final d_2 iconSlotLd0() {
        return VectorIcons.INSTANCE.getSlotFIcon();
    }

    public final d_2 iconSlotLd1() {
        return VectorIcons.INSTANCE.getSlotLd1Icon();
    }

    public final d_2 iconSlotLe() {
        return VectorIcons.INSTANCE.getSlotLeIcon();
    }

    public final d_2 iconSlotLe0() {
        return VectorIcons.INSTANCE.getSlotLe0Icon();
    }

    public final d_2 iconSlotLe1() {
        return VectorIcons.INSTANCE.getSlotLe1Icon();
    }

    public final d_2 iconSlotLf() {
        return VectorIcons.INSTANCE.getSlotLfIcon();
    }

    public final d_2 iconSlotLf0() {
        return VectorIcons.INSTANCE.getSlotLf0Icon();
    }

    public final d_2 iconSlotLf1() {
        return VectorIcons.INSTANCE.getSlotLf1Icon();
    }

    public final d_2 iconSlotLg() {
        return VectorIcons.INSTANCE.getSlotLgIcon();
    }

    public final d_2 iconSlotLg0() {
        return VectorIcons.INSTANCE.getSlotLg0Icon();
    }

    /**
     * Reuses getSlotLf1Icon, shared with iconSlotLf1, so the two slots change together.
     */
    public final d_2 iconSlotLg1() {
        return VectorIcons.INSTANCE.getSlotLf1Icon();
    }

    public final d_2 iconSlotLh() {
        return VectorIcons.INSTANCE.getSlotLhIcon();
    }

    public final d_2 iconSlotLh0() {
        return VectorIcons.INSTANCE.getSlotLh0Icon();
    }

    public final d_2 iconSlotLh1() {
        return VectorIcons.INSTANCE.getSlotLh1Icon();
    }

    public final d_2 iconSlotLi() {
        return VectorIcons.INSTANCE.getSlotLiIcon();
    }

    public final d_2 iconSlotLi0() {
        return VectorIcons.INSTANCE.getSlotLi0Icon();
    }

    public final d_2 iconSlotLi1() {
        return VectorIcons.INSTANCE.getSlotLi1Icon();
    }

    public final d_2 iconSlotLj() {
        return VectorIcons.INSTANCE.getSlotLjIcon();
    }

    public final d_2 iconSlotLj0() {
        return AppIcons.INSTANCE.getSlotLj0Icon();
    }

    public final d_2 iconSlotLk() {
        return VectorIcons.INSTANCE.getSlotLkIcon();
    }

    public final d_2 iconSlotLk0() {
        return VectorIcons.INSTANCE.getSlotLk0Icon();
    }

    public final d_2 iconSlotLl() {
        return VectorIcons.INSTANCE.getSlotLlIcon();
    }

    public final d_2 iconSlotLl0() {
        return VectorIcons.INSTANCE.getSlotLl0Icon();
    }

    public final d_2 iconSlotLm() {
        return VectorIcons.INSTANCE.getSlotLmIcon();
    }

    /**
     * Shares getExitToApp with iconSlotE.
     */
    public final d_2 iconSlotLm0() {
        return AppIcons.INSTANCE.getExitToApp();
    }

    public final d_2 iconSlotLn() {
        return VectorIcons.INSTANCE.getSlotLnIcon();
    }

    public final d_2 iconSlotLn0() {
        return VectorIcons.INSTANCE.getSlotLn0Icon();
    }

    public final d_2 iconSlotLo() {
        return VectorIcons.INSTANCE.getSlotLoIcon();
    }

    public final d_2 iconSlotLo0() {
        return VectorIcons.INSTANCE.getSlotLo0Icon();
    }

    /**
     * Reuses getSlotOIcon, the getter behind iconSlotO.
     */
    public final d_2 iconSlotLp() {
        return VectorIcons.INSTANCE.getSlotOIcon();
    }

    /**
     * Reuses getSlotLh0Icon, the getter behind iconSlotLh0.
     */
    public final d_2 iconSlotLp0() {
        return VectorIcons.INSTANCE.getSlotLh0Icon();
    }

    public final d_2 iconSlotLq() {
        return VectorIcons.INSTANCE.getSlotLqIcon();
    }

    public final d_2 iconSlotLq0() {
        return VectorIcons.INSTANCE.getSlotLq0Icon();
    }

    public final d_2 iconSlotLr() {
        return VectorIcons.INSTANCE.getSlotLrIcon();
    }

    public final d_2 iconSlotLr0() {
        return VectorIcons.INSTANCE.getSlotLr0Icon();
    }

    /**
     * Reuses getSlotLc0Icon, so this slot matches iconSlotLc0.
     */
    public final d_2 iconSlotLs() {
        return VectorIcons.INSTANCE.getSlotLc0Icon();
    }

    public final d_2 iconSlotLs0() {
        return VectorIcons.INSTANCE.getSlotLs0Icon();
    }

    public final d_2 iconSlotLt() {
        return VectorIcons.INSTANCE.getSlotLtIcon();
    }

    public final d_2 iconSlotLt0() {
        return VectorIcons.INSTANCE.getSlotLt0Icon();
    }

    public final d_2 iconSlotLu() {
        return VectorIcons.INSTANCE.getSlotLuIcon();
    }

    public final d_2 iconSlotLu0() {
        return VectorIcons.INSTANCE.getSlotLu0Icon();
    }

    public final d_2 iconSlotLv() {
        return VectorIcons.INSTANCE.getSlotLvIcon();
    }

    public final d_2 iconSlotLv0() {
        return VectorIcons.INSTANCE.getSlotLv0Icon();
    }

    public final d_2 iconSlotLw() {
        return AppIcons.INSTANCE.getSlotLwIcon();
    }

    public final d_2 iconSlotLw0() {
        return VectorIcons.INSTANCE.getSlotLw0Icon();
    }

    public final d_2 iconSlotLx() {
        return VectorIcons.INSTANCE.getSlotLxIcon();
    }

    /**
     * Reuses getSlotLw0Icon, so this slot matches iconSlotLw0.
     */
    public final d_2 iconSlotLx0() {
        return VectorIcons.INSTANCE.getSlotLw0Icon();
    }

    public final d_2 iconSlotLy() {
        return VectorIcons.INSTANCE.getSlotLyIcon();
    }

    public final d_2 iconSlotLy0() {
        return VectorIcons.INSTANCE.getSlotLy0Icon();
    }

    /**
     * Shares getDevices with iconSlotX0.
     */
    public final d_2 iconSlotLz() {
        return AppIcons.INSTANCE.getDevices();
    }

    public final d_2 iconSlotLz0() {
        return VectorIcons.INSTANCE.getSlotLz0Icon();
    }
}
