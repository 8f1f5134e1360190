/*
 * Defines a set of outline icons, each drawn from one SVG-style path string in a 0 to 24
 * coordinate space with its own stroke width. Each static field passes a private factory method to
 * o_2.a, and each public getter reads that field's getValue() and casts the result to d_2. Every
 * factory goes through buildIcon with a name, a path and a width, so all icons share the same
 * builder settings and differ only in those three values. No state is shared besides the singleton
 * and these fields, so getters can be called in any order.
 */
package app.icons;

import k2.s4_2;
import k2.t4_2;
import k2.u1_2;
import k2.u4_2;

import p2.d_2;
import p2.j_2;

import y3.h_2;

import yo.n_2;
import yo.o_2;

public final class StrokeIcons {
    public static final StrokeIcons INSTANCE = new StrokeIcons();
    /**
     * INSTANCE is declared above these fields and the factories call INSTANCE.buildIcon, so if
     * o_2.a ran a factory at once, moving INSTANCE below this line would leave it null at that
     * moment.
     */
    private static final n_2 heartLazy = o_2.a(StrokeIcons::createHeartIcon);
    private static final n_2 playCircleLazy =
        o_2.a(StrokeIcons::createPlayCircleIcon);
    private static final n_2 searchLazy = o_2.a(StrokeIcons::createSearchIcon);
    private static final n_2 peopleLazy = o_2.a(StrokeIcons::createPeopleIcon);
    private static final n_2 bellLazy = o_2.a(StrokeIcons::createBellIcon);
    private static final n_2 chatLazy = o_2.a(StrokeIcons::createChatIcon);
    private static final n_2 wifiOffLazy = o_2.a(StrokeIcons::createWifiOffIcon);
    private static final n_2 cloudAlertLazy =
        o_2.a(StrokeIcons::createCloudAlertIcon);
    private static final n_2 filmOffLazy = o_2.a(StrokeIcons::createFilmOffIcon);
    private static final n_2 warningLazy = o_2.a(StrokeIcons::createWarningIcon);
    private static final n_2 keyLazy = o_2.a(StrokeIcons::createKeyIcon);
    private static final n_2 devicesLazy = o_2.a(StrokeIcons::createDevicesIcon);
    private static final n_2 shieldOffLazy =
        o_2.a(StrokeIcons::createShieldOffIcon);
    private static final n_2 crownLazy = o_2.a(StrokeIcons::createCrownIcon);
    private static final n_2 clockLazy = o_2.a(StrokeIcons::createClockIcon);
    private static final n_2 retryLazy = o_2.a(StrokeIcons::createRetryIcon);
    public static final int STABILITY = 8;

    private static final d_2 createHeartIcon() {
        return INSTANCE.buildIcon("stHeart",
            "M12 20s-7-4.4-7-10a4 4 0 0 1 7-2.6A4 4 0 0 1 19 10c0 5.6-7 10-7 10z",
            1.9F);
    }

    private static final d_2 createPlayCircleIcon() {
        // Two subpaths in one string: a circle of radius 9 centred on (12, 12), drawn as two half
        // arcs from y 3 to y 21, and a closed triangle from (10, 8.5) down 7 units to (10, 15.5)
        // and across to (16, 12).
        return INSTANCE.buildIcon("stPlayCircle",
            "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18zM10 8.5v7l6-3.5z", 1.9F);
    }

    private static final d_2 createSearchIcon() {
        return INSTANCE.buildIcon("stSearch",
            "M11 4a7 7 0 1 0 0 14a7 7 0 1 0 0-14zM20 20l-4-4", 1.9F);
    }

    private static final d_2 createPeopleIcon() {
        return INSTANCE.buildIcon("stPeople",
            "M9 11a4 4 0 1 0 0-8a4 4 0 0 0 0 8zM2 21a7 7 0 0 1 14 0M17 11a3 3 0 1 0 0-6M22 21a6 6 0 0 0-4-5.6",
            1.9F);
    }

    private static final d_2 createBellIcon() {
        return INSTANCE.buildIcon("stBell",
            "M6 16V11a6 6 0 0 1 12 0v5l2 2H4zM10 20h4", 1.9F);
    }

    private static final d_2 createChatIcon() {
        return INSTANCE.buildIcon("stChat",
            "M21 12a8 8 0 0 1-11.5 7.2L4 20l1-4.5A8 8 0 1 1 21 12z", 1.9F);
    }

    private static final d_2 createWifiOffIcon() {
        // The first subpath, M2 2l20 20, is the diagonal from (2, 2) to (22, 22) laid over the
        // arcs; M12 20h.01 is a 0.01-unit segment, so its visible size comes from the stroke and
        // not from the path.
        return INSTANCE.buildIcon("stWifiOff",
            "M2 2l20 20M8.5 16.4a5 5 0 0 1 7 0M5 12.9a10 10 0 0 1 4.2-2.6M19 12.9a10 10 0 0 0-2.6-1.8M2 9.3a15 15 0 0 1 4.3-2.9M22 9.3A15 15 0 0 0 11 5.1M12 20h.01",
            1.9F);
    }

    private static final d_2 createCloudAlertIcon() {
        return INSTANCE.buildIcon("stCloudAlert",
            "M7 18a5 5 0 0 1-.9-9.9A6 6 0 0 1 17.7 9 4.5 4.5 0 0 1 17 18zM12 11v3M12 16.5h.01",
            1.9F);
    }

    private static final d_2 createFilmOffIcon() {
        return INSTANCE.buildIcon("stFilmOff",
            "M4 4h16v16H4zM4 9h16M9 4v5M15 4v5M9 13l6 4M15 13l-6 4",
            1.9F);
    }

    private static final d_2 createWarningIcon() {
        // Drawn 2.0 wide rather than the 1.9 used by most icons; the triangle runs from the apex
        // (12, 4) to (21, 20) and back along y 20 to (3, 20).
        return INSTANCE.buildIcon("stWarning",
            "M12 4l9 16H3zM12 10v4M12 17h.01", 2.0F);
    }

    private static final d_2 createKeyIcon() {
        return INSTANCE.buildIcon("stKey",
            "M15 7a4 4 0 1 1-3.9 5H9v2H7v2H4v-3l6.1-6.1A4 4 0 0 1 15 7zM16 8h.01",
            1.9F);
    }

    private static final d_2 createDevicesIcon() {
        return INSTANCE.buildIcon("stDevices",
            "M4 5h12v9H4zM2 18h16M19 8h3v11h-3z", 1.9F);
    }

    private static final d_2 createShieldOffIcon() {
        return INSTANCE.buildIcon("stShieldOff",
            "M12 3l8 3v6c0 4.5-3.4 8.3-8 9-4.6-.7-8-4.5-8-9V6zM9 9l6 6M15 9l-6 6",
            1.9F);
    }

    private static final d_2 createCrownIcon() {
        return INSTANCE.buildIcon("stCrown",
            "M3 8l4 4 5-7 5 7 4-4-2 11H5z", 1.9F);
    }

    private static final d_2 createClockIcon() {
        return INSTANCE.buildIcon("stClock",
            "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18zM12 7v5l3 2",
            1.9F);
    }

    private static final d_2 createRetryIcon() {
        // The widest stroke here at 2.2; the second subpath is the corner from (20, 5) down to
        // (20, 11) and left to (14, 11), placed at the open end of the arc.
        return INSTANCE.buildIcon("stRetry",
            "M20 11a8 8 0 1 0-2.3 5.7M20 5v6h-6", 2.2F);
    }

    private StrokeIcons() {
    }

    // Builds a 24x24 icon from a single stroked path.
    private final d_2 buildIcon(String name, String pathData, float strokeWidth) {
        // Both size pairs are 24, matching the 0 to 24 coordinates written in the path strings;
        // the play circle, for example, spans 3 to 21 on each axis.
        d_2.a_2 builder = new d_2.a_2(name, h_2.g((float) 24), h_2.g((float) 24),
            24.0F, 24.0F, 0L, 0, false, 224, null);
        // j_2.a parses the path string and d() yields the result passed to the builder; every
        // subpath in one string shares this single strokeWidth, so one icon cannot mix widths.
        d_2.a_2.d(builder,
                (new j_2()).a(pathData).d(), 0, null, null,
                0.0F,
                new s4_2(u1_2.b.g(), null),
                0.0F,
                strokeWidth, t4_2.a.b(), u4_2.a.c(), 0.0F, 0.0F,
                0.0F,
                0.0F, 15446, null);
        // f() completes the builder after exactly one d call, so each icon holds exactly one path.
        return builder.f();
    }

    public final d_2 getBellIcon() {
        // Each factory returns d_2, so this cast on getValue() matches what was built.
        return (d_2) bellLazy.getValue();
    }

    public final d_2 getChatIcon() {
        return (d_2) chatLazy.getValue();
    }

    public final d_2 getClockIcon() {
        return (d_2) clockLazy.getValue();
    }

    public final d_2 getCloudAlertIcon() {
        return (d_2) cloudAlertLazy.getValue();
    }

    public final d_2 getCrownIcon() {
        return (d_2) crownLazy.getValue();
    }

    public final d_2 getDevicesIcon() {
        return (d_2) devicesLazy.getValue();
    }

    public final d_2 getFilmOffIcon() {
        return (d_2) filmOffLazy.getValue();
    }

    public final d_2 getHeartIcon() {
        return (d_2) heartLazy.getValue();
    }

    public final d_2 getKeyIcon() {
        return (d_2) keyLazy.getValue();
    }

    public final d_2 getPeopleIcon() {
        return (d_2) peopleLazy.getValue();
    }

    public final d_2 getPlayCircleIcon() {
        return (d_2) playCircleLazy.getValue();
    }

    public final d_2 getRetryIcon() {
        return (d_2) retryLazy.getValue();
    }

    public final d_2 getSearchIcon() {
        return (d_2) searchLazy.getValue();
    }

    public final d_2 getShieldOffIcon() {
        return (d_2) shieldOffLazy.getValue();
    }

    public final d_2 getWarningIcon() {
        return (d_2) warningLazy.getValue();
    }

    public final d_2 getWifiOffIcon() {
        return (d_2) wifiOffLazy.getValue();
    }
}
