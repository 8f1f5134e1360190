/*
 * Provides eleven notice icons. Each is built by VectorIconBuilder.buildIcon from a name, a stroke
 * width and one or more SVG path strings, and is returned by its own getter. Every icon sits in a
 * static Lazy whose lambda calls the matching private builder, so building is deferred to the
 * getter's getValue call. The shared INSTANCE only routes getter calls to these static holders.
 * The builders differ only in their arguments: stroke widths range from 1.8 to 2.2, and path
 * counts range from one to seven.
 */
package app.ui.notices;

import p2.ImageVector;

import yo.Lazy;
import yo.LazyKt;

public final class NoticeIcons {

    public static final NoticeIcons INSTANCE = new NoticeIcons();
    public static final int padding = 8;
    /**
     * Each holder pairs with exactly one builder and one getter, so adding an icon needs all
     * three; each getter's cast to ImageVector relies on its builder returning one.
     */
    private static final Lazy noticeInfoIcon = LazyKt.lazy(() -> buildNoticeInfo());
    private static final Lazy noticeClockIcon = LazyKt.lazy(() -> buildNoticeClock());
    private static final Lazy noticeTriangleIcon = LazyKt.lazy(() -> buildNoticeTriangle());
    private static final Lazy noticeAlertCircleIcon = LazyKt.lazy(() -> buildNoticeAlertCircle());
    private static final Lazy noticeCloseIcon = LazyKt.lazy(() -> buildNoticeClose());
    private static final Lazy noticeMegaphoneIcon = LazyKt.lazy(() -> buildNoticeMegaphone());
    private static final Lazy noticeSparkleIcon = LazyKt.lazy(() -> buildNoticeSparkle());
    private static final Lazy noticeWrenchIcon = LazyKt.lazy(() -> buildNoticeWrench());
    private static final Lazy noticeArrowUpBarIcon = LazyKt.lazy(() -> buildNoticeArrowUpBar());
    private static final Lazy noticeRetryIcon = LazyKt.lazy(() -> buildNoticeRetry());
    private static final Lazy noticeWifiOffIcon = LazyKt.lazy(() -> buildNoticeWifiOff());

    private NoticeIcons() {
    }

    /**
     * Alert circle, clock and info start with the same first path string and differ only in the
     * paths after it.
     */
    private static final ImageVector buildNoticeAlertCircle() {
        return VectorIconBuilder.buildIcon("NoticeAlertCircle", 2.0F, "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z",
                "M12 7.5v5.5", "M12 16.5h.01");
    }

    private static final ImageVector buildNoticeArrowUpBar() {
        return VectorIconBuilder.buildIcon("NoticeArrowUpBar", 2.0F, "M12 20V6", "M6 12l6-6 6 6", "M5 4h14");
    }

    private static final ImageVector buildNoticeClock() {
        return VectorIconBuilder.buildIcon("NoticeClock", 2.0F, "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z",
                "M12 7v5l3 2");
    }

    /**
     * Close and retry use the heaviest stroke, 2.2; NoticeHostComposables reads this icon through
     * getNoticeClose.
     */
    private static final ImageVector buildNoticeClose() {
        return VectorIconBuilder.buildIcon("NoticeClose", 2.2F, "M6 6l12 12", "M18 6L6 18");
    }

    private static final ImageVector buildNoticeInfo() {
        return VectorIconBuilder.buildIcon("NoticeInfo", 2.0F, "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z",
                "M12 11v5", "M12 8h.01");
    }

    private static final ImageVector buildNoticeMegaphone() {
        return VectorIconBuilder.buildIcon("NoticeMegaphone", 1.9F, "M3 11v2l12 5V6z",
                "M15 9a3 3 0 0 1 0 6", "M6 14l1 5h3l-1-4");
    }

    private static final ImageVector buildNoticeRetry() {
        return VectorIconBuilder.buildIcon("NoticeRetry", 2.2F, "M20 11a8 8 0 1 0-2.3 5.7",
                "M20 5v6h-6");
    }

    private static final ImageVector buildNoticeSparkle() {
        return VectorIconBuilder.buildIcon("NoticeSparkle", 1.8F,
                "M12 3l1.8 5.2L19 10l-5.2 1.8L12 17l-1.8-5.2L5 10l5.2-1.8z");
    }

    private static final ImageVector buildNoticeTriangle() {
        return VectorIconBuilder.buildIcon("NoticeTriangle", 2.0F, "M12 4l9 16H3z",
                "M12 10v4", "M12 17h.01");
    }

    /**
     * Seven path strings, the most of any icon here; each becomes a separate stroked path in the
     * same ImageVector.
     */
    private static final ImageVector buildNoticeWifiOff() {
        return VectorIconBuilder.buildIcon("NoticeWifiOff", 1.9F, "M2 2l20 20",
                "M8.5 16.5a5 5 0 0 1 7 0", "M5 12.9a10 10 0 0 1 5.2-2.8",
                "M19 12.9a10 10 0 0 0-2.3-1.6", "M2 8.8a15 15 0 0 1 4.2-2.6",
                "M22 8.8a15 15 0 0 0-11.3-3.7", "M12 20h.01");
    }

    /**
     * Wrench and sparkle are each a single path string and use the lightest stroke, 1.8.
     */
    private static final ImageVector buildNoticeWrench() {
        return VectorIconBuilder.buildIcon("NoticeWrench", 1.8F,
                "M14.7 6.3a1 1 0 0 0 0 1.4l1.6 1.6a1 1 0 0 0 1.4 0l3.77-3.77a6 6 0 0 1-7.94 7.94l-6.91 6.91a2.12 2.12 0 0 1-3-3l6.91-6.91a6 6 0 0 1 7.94-7.94l-3.76 3.76z");
    }

    /**
     * The getters are instance methods on INSTANCE but read static holders, casting each getValue
     * result to ImageVector.
     */
    public ImageVector getNoticeClose() {
        return (ImageVector) noticeCloseIcon.getValue();
    }

    public ImageVector getNoticeInfo() {
        return (ImageVector) noticeInfoIcon.getValue();
    }

    public ImageVector getNoticeMegaphone() {
        return (ImageVector) noticeMegaphoneIcon.getValue();
    }

    public ImageVector getNoticeRetry() {
        return (ImageVector) noticeRetryIcon.getValue();
    }

    public ImageVector getNoticeSparkle() {
        return (ImageVector) noticeSparkleIcon.getValue();
    }

    public ImageVector getNoticeTriangle() {
        return (ImageVector) noticeTriangleIcon.getValue();
    }

    public ImageVector getNoticeWifiOff() {
        return (ImageVector) noticeWifiOffIcon.getValue();
    }

    public ImageVector getNoticeWrench() {
        return (ImageVector) noticeWrenchIcon.getValue();
    }

    public ImageVector getNoticeAlertCircle() {
        return (ImageVector) noticeAlertCircleIcon.getValue();
    }

    public ImageVector getNoticeArrowUpBar() {
        return (ImageVector) noticeArrowUpBarIcon.getValue();
    }

    /**
     * A getter must read its own holder; a mismatched holder would return a different icon without
     * any error.
     */
    public ImageVector getNoticeClock() {
        return (ImageVector) noticeClockIcon.getValue();
    }
}
