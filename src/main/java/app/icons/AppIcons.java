/*
 * Supplies a fixed set of named vector icons through one shared instance. Each private static
 * holder is assigned once in the static initializer by handing o_2.a a lambda that calls the
 * matching create method. Each create method passes an icon name plus SVG path strings laid out on
 * a 24-unit grid to PathIconKt.createIcon. The public getters read a holder's getValue and cast it
 * to d_2, so outside code reaches the icons only through the getters, since the holders and create
 * methods are private.
 */
package app.icons;

import p2.d_2;

import yo.n_2;
import yo.o_2;

public final class AppIcons {
   public static final AppIcons INSTANCE = new AppIcons();
   /**
    * Holders whose getValue result the getters cast to d_2; the field name need not match the
    * icon's own name string, for example homeOutlined holds the icon named HomeOutlined and group
    * holds GroupOutlined.
    */
   private static final n_2 helpOutline;
   private static final n_2 crown;
   private static final n_2 settings;
   private static final n_2 download;
   private static final n_2 homeOutlined;
   private static final n_2 exploreOutlined;
   private static final n_2 movie;
   private static final n_2 smartDisplayOutlined;
   private static final n_2 localOffer;
   private static final n_2 group;
   private static final n_2 favorite;
   private static final n_2 favoriteBorder;
   private static final n_2 search;
   private static final n_2 share;
   private static final n_2 smartDisplay;
   private static final n_2 arrowBack;
   private static final n_2 devices;
   private static final n_2 exitToApp;
   public static final int baseUnit = 8;

   // Each icon is built lazily on first access.
   static {
      helpOutline = o_2.a(() -> createHelpOutline());
      crown = o_2.a(() -> createCrown());
      settings = o_2.a(() -> createSettings());
      download = o_2.a(() -> createDownload());
      homeOutlined = o_2.a(() -> createHome());
      exploreOutlined = o_2.a(() -> createExploreOutlined());
      movie = o_2.a(() -> createMovie());
      smartDisplayOutlined = o_2.a(() -> createSmartDisplayOutlined());
      localOffer = o_2.a(() -> createLocalOffer());
      group = o_2.a(() -> createGroup());
      // The favorite holder is filled from createFavoriteOutlined, so its icon carries the name
      // FavoriteOutlined.
      favorite = o_2.a(() -> createFavoriteOutlined());
      favoriteBorder = o_2.a(() -> createFavoriteBorder());
      search = o_2.a(() -> createSearch());
      share = o_2.a(() -> createShare());
      smartDisplay = o_2.a(() -> createSmartDisplay());
      arrowBack = o_2.a(() -> createArrowBack());
      devices = o_2.a(() -> createDevices());
      exitToApp = o_2.a(() -> createExitToApp());
   }

   /**
    * Private and empty, so INSTANCE is the only instance; because the constructor reads no
    * holders, creating INSTANCE before the static block runs is harmless.
    */
   private AppIcons() {
   }

   /**
    * Each string is one SVG path; the last one starts at (5, 7), arcs with radius 4 to (13, 7) and
    * back, which traces a full circle centred at (9, 7).
    */
   private static final d_2 createGroup() {
      return PathIconKt.createIcon(
         "GroupOutlined",
         "M16 21v-2a4 4 0 0 0-4-4H6a4 4 0 0 0-4 4v2",
         "M16 3.128a4 4 0 0 1 0 7.744",
         "M22 21v-2a4 4 0 0 0-3-3.87",
         "M5 7a4 4 0 1 0 8 0a4 4 0 1 0 -8 0"
      );
   }

   /**
    * The first path uses the same two-arc idiom to draw a circle of radius 10 around the grid
    * centre (12, 12); the last path is a horizontal segment only 0.01 units long at (12, 17).
    */
   private static final d_2 createHelpOutline() {
      return PathIconKt.createIcon(
         "HelpOutline",
         "M2 12a10 10 0 1 0 20 0a10 10 0 1 0 -20 0",
         "M9.09 9a3 3 0 0 1 5.83 1c0 2-3 3-3 3",
         "M12 17h.01"
      );
   }

   /**
    * The second path ends with z, closing the shape back to its start at (3, 10), while the first
    * path is left open.
    */
   private static final d_2 createHome() {
      return PathIconKt.createIcon(
         "HomeOutlined",
         "M15 21v-8a1 1 0 0 0-1-1h-4a1 1 0 0 0-1 1v8",
         "M3 10a2 2 0 0 1 .709-1.528l7-6a2 2 0 0 1 2.582 0l7 6A2 2 0 0 1 21 10v9a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2z"
      );
   }

   private static final d_2 createLocalOffer() {
      return PathIconKt.createIcon(
         "LocalOfferOutlined",
         "M12.586 2.586A2 2 0 0 0 11.172 2H4a2 2 0 0 0-2 2v7.172a2 2 0 0 0 .586 1.414l8.704 8.704a2.426 2.426 0 0 0 3.42 0l6.58-6.58a2.426 2.426 0 0 0 0-3.42z",
         "M7 7.5a0.5 0.5 0 1 0 1 0a0.5 0.5 0 1 0 -1 0"
      );
   }

   private static final d_2 createMovie() {
      return PathIconKt.createIcon(
         "MovieOutlined",
         "m12.296 3.464 3.02 3.956",
         "M20.2 6 3 11l-.9-2.4c-.3-1.1.3-2.2 1.3-2.5l13.5-4c1.1-.3 2.2.3 2.5 1.3z",
         "M3 11h18v8a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2z",
         "m6.18 5.276 3.1 3.899"
      );
   }

   /**
    * A lowercase m at the start of a path is taken as absolute, so the first path runs from (21,
    * 21) to (16.66, 16.66); the second is a circle of radius 8 centred at (11, 11).
    */
   private static final d_2 createSearch() {
      return PathIconKt.createIcon(
         "Search", "m21 21-4.34-4.34", "M3 11a8 8 0 1 0 16 0a8 8 0 1 0 -16 0"
      );
   }

   private static final d_2 createSettings() {
      return PathIconKt.createIcon(
         "Settings",
         "M9.671 4.136a2.34 2.34 0 0 1 4.659 0 2.34 2.34 0 0 0 3.319 1.915 2.34 2.34 0 0 1 2.33 4.033 2.34 2.34 0 0 0 0 3.831 2.34 2.34 0 0 1-2.33 4.033 2.34 2.34 0 0 0-3.319 1.915 2.34 2.34 0 0 1-4.659 0 2.34 2.34 0 0 0-3.32-1.915 2.34 2.34 0 0 1-2.33-4.033 2.34 2.34 0 0 0 0-3.831A2.34 2.34 0 0 1 6.35 6.051a2.34 2.34 0 0 0 3.319-1.915",
         "M9 12a3 3 0 1 0 6 0a3 3 0 1 0 -6 0"
      );
   }

   /**
    * Three circles of radius 3 centred at (18, 5), (6, 12) and (18, 19), then two segments drawn
    * with uppercase L, whose end points are absolute.
    */
   private static final d_2 createShare() {
      return PathIconKt.createIcon(
         "Share",
         "M15 5a3 3 0 1 0 6 0a3 3 0 1 0 -6 0",
         "M3 12a3 3 0 1 0 6 0a3 3 0 1 0 -6 0",
         "M15 19a3 3 0 1 0 6 0a3 3 0 1 0 -6 0",
         "M8.59 13.51L15.42 17.49",
         "M15.41 6.51L8.59 10.49"
      );
   }

   /**
    * The first path is an 18-unit square from (3, 3) to (21, 21) with corner radius 2, closed with
    * Z.
    */
   private static final d_2 createSmartDisplayOutlined() {
      return PathIconKt.createIcon(
         "SmartDisplayOutlined",
         "M5 3h14a2 2 0 0 1 2 2v14a2 2 0 0 1 -2 2h-14a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2Z",
         "M9 9.003a1 1 0 0 1 1.517-.859l4.997 2.997a1 1 0 0 1 0 1.718l-4.997 2.997A1 1 0 0 1 9 14.996z"
      );
   }

   private static final d_2 createSmartDisplay() {
      return PathIconKt.createIcon(
         "SmartDisplay",
         "M5 3h14a2 2 0 0 1 2 2v14a2 2 0 0 1 -2 2h-14a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2Z",
         "M9 9.003a1 1 0 0 1 1.517-.859l4.997 2.997a1 1 0 0 1 0 1.718l-4.997 2.997A1 1 0 0 1 9 14.996z"
      );
   }

   /**
    * The chevron runs from (12, 19) to (5, 12) to (12, 5) through implicit relative line segments,
    * and the second path uses absolute H to reach x=5 on row 12.
    */
   private static final d_2 createArrowBack() {
      return PathIconKt.createIcon(
         "ArrowBack", "m12 19-7-7 7-7", "M19 12H5"
      );
   }

   /**
    * Numbers may run together, as in 1-.957, which SVG path syntax reads as the two values 1 and
    * -.957.
    */
   private static final d_2 createCrown() {
      return PathIconKt.createIcon(
         "Crown",
         "M11.562 3.266a.5.5 0 0 1 .876 0L15.39 8.87a1 1 0 0 0 1.516.294L21.183 5.5a.5.5 0 0 1 .798.519l-2.834 10.246a1 1 0 0 1-.956.734H5.81a1 1 0 0 1-.957-.734L2.02 6.02a.5.5 0 0 1 .798-.519l4.276 3.664a1 1 0 0 0 1.516-.294z",
         "M5 21h14"
      );
   }

   private static final d_2 createDevices() {
      return PathIconKt.createIcon(
         "Devices", "m17 2-5 5-5-5", "M4 7h16a2 2 0 0 1 2 2v11a2 2 0 0 1 -2 2h-16a2 2 0 0 1 -2 -2v-11a2 2 0 0 1 2 -2Z"
      );
   }

   /**
    * Absolute V draws a vertical line from (12, 15) up to (12, 3); the last path goes from (7, 10)
    * down to (12, 15) and back up to (17, 10).
    */
   private static final d_2 createDownload() {
      return PathIconKt.createIcon(
         "Download",
         "M12 15V3",
         "M21 15v4a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-4",
         "m7 10 5 5 5-5"
      );
   }

   private static final d_2 createExitToApp() {
      return PathIconKt.createIcon(
         "ExitToApp",
         "m16 17 5-5-5-5",
         "M21 12H9",
         "M9 21H5a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2h4"
      );
   }

   /**
    * Reuses the radius-10 circle around (12, 12) from createHelpOutline as its first path.
    */
   private static final d_2 createExploreOutlined() {
      return PathIconKt.createIcon(
         "ExploreOutlined",
         "M2 12a10 10 0 1 0 20 0a10 10 0 1 0 -20 0",
         "m16.24 7.76-1.804 5.411a2 2 0 0 1-1.265 1.265L7.76 16.24l1.804-5.411a2 2 0 0 1 1.265-1.265z"
      );
   }

   /**
    * The run .56.56 holds two numbers, .56 and .56, because a second decimal point starts a new
    * number in SVG path data.
    */
   private static final d_2 createFavoriteBorder() {
      return PathIconKt.createIcon(
         "FavoriteBorder",
         "M2 9.5a5.5 5.5 0 0 1 9.591-3.676.56.56 0 0 0 .818 0A5.49 5.49 0 0 1 22 9.5c0 2.29-1.5 4-3 5.5l-5.492 5.313a2 2 0 0 1-3 .019L5 15c-1.5-1.5-3-3.2-3-5.5"
      );
   }

   private static final d_2 createFavoriteOutlined() {
      return PathIconKt.createIcon(
         "FavoriteOutlined",
         "M2 9.5a5.5 5.5 0 0 1 9.591-3.676.56.56 0 0 0 .818 0A5.49 5.49 0 0 1 22 9.5c0 2.29-1.5 4-3 5.5l-5.492 5.313a2 2 0 0 1-3 .019L5 15c-1.5-1.5-3-3.2-3-5.5"
      );
   }

   /**
    * Returns the holder's value cast to d_2; a new icon follows the same steps: a holder field, an
    * assignment in the static block, a create method and a getter.
    */
   public final d_2 getArrowBack() {
      return (d_2) arrowBack.getValue();
   }

   public final d_2 getCrown() {
      return (d_2) crown.getValue();
   }

   public final d_2 getDevices() {
      return (d_2) devices.getValue();
   }

   public final d_2 getDownload() {
      return (d_2) download.getValue();
   }

   public final d_2 getExitToApp() {
      return (d_2) exitToApp.getValue();
   }

   public final d_2 getExploreOutlined() {
      return (d_2) exploreOutlined.getValue();
   }

   public final d_2 getFavoriteBorder() {
      return (d_2) favoriteBorder.getValue();
   }

   public final d_2 getFavorite() {
      return (d_2) favorite.getValue();
   }

   public final d_2 getGroup() {
      return (d_2) group.getValue();
   }

   public final d_2 getHelpOutline() {
      return (d_2) helpOutline.getValue();
   }

   public final d_2 getHomeOutlined() {
      return (d_2) homeOutlined.getValue();
   }

   public final d_2 getLocalOffer() {
      return (d_2) localOffer.getValue();
   }

   public final d_2 getSearch() {
      return (d_2) search.getValue();
   }

   public final d_2 getSettings() {
      return (d_2) settings.getValue();
   }

   public final d_2 getShare() {
      return (d_2) share.getValue();
   }

   public final d_2 getSmartDisplay() {
      return (d_2) smartDisplay.getValue();
   }

   public final d_2 getSmartDisplayOutlined() {
      return (d_2) smartDisplayOutlined.getValue();
   }
}
