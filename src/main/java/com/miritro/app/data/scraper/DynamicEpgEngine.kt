/*
 * Fills in the now-playing fields of live TV channels from fixed daily timetables kept in code,
 * reading the clock in the Asia/Kolkata zone. Each channel gets a timetable by its id, else by its
 * category, else the Entertainment one. enrich walks that timetable for the first slot covering
 * the current minute of the day. It returns a copy of the channel with that slot's title, the
 * following slot's title, the slot's start and end as HH:mm, and a clamped fraction of the slot
 * already elapsed. If no slot covers the minute, it builds an hour-long window around the current
 * hour instead, and enrichList runs enrich over a whole list.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.LiveTvChannel
import java.util.Calendar
import java.util.TimeZone

/**
 * Keeps two read-only lookup tables built once with the object: per-channel timetables keyed by
 * channel id, and category timetables keyed by category name. Nothing here changes after
 * initialisation, so the only varying input to enrich is the wall clock. Each slot list is read in
 * its written order: the first slot covering a minute wins, and the next entry (wrapping to the
 * first) becomes the upcoming program. Lists are therefore kept sorted by start time. The
 * "Entertainment" category key must stay in the category table, because enrich asserts it exists.
 */
object DynamicEpgEngine {

    // Slot times are in IST; an end hour past 24 means the slot runs past midnight.
    private val CHANNEL_SCHEDULES = mapOf(

        // ─────────────────────────────────────────────
        // GENERAL ENTERTAINMENT
        // ─────────────────────────────────────────────
        "ch_star_plus_hd" to listOf(
            EpgSlot(1, 0, 6, 0, "Star Plus Retro Classics"),
            EpgSlot(6, 0, 8, 30, "Devon Ke Dev Mahadev"),
            EpgSlot(8, 30, 11, 0, "Yeh Rishta Kya Kehlata Hai (Morning Special)"),
            EpgSlot(11, 0, 13, 30, "Ghum Hai Kisikey Pyaar Meiin"),
            EpgSlot(13, 30, 16, 0, "Jhanak - Special Telecast"),
            EpgSlot(16, 0, 18, 30, "Udne Ki Aasha"),
            EpgSlot(18, 30, 20, 0, "Advocate Anjali Awasthi"),
            EpgSlot(20, 0, 21, 0, "Ghum Hai Kisikey Pyaar Meiin Live"),
            EpgSlot(21, 0, 22, 0, "Yeh Rishta Kya Kehlata Hai Prime"),
            EpgSlot(22, 0, 23, 0, "Anupamaa (Mega Episode)"),
            EpgSlot(23, 0, 25, 0, "Star Parivaar Highlights")
        ),
        "ch_colors_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Colors Night Marathon"),
            EpgSlot(6, 0, 9, 0, "Shiv Shakti - Tap Tyaag Tandav"),
            EpgSlot(9, 0, 12, 0, "Parineetii Highlights"),
            EpgSlot(12, 0, 15, 0, "Suhaagan Daily"),
            EpgSlot(15, 0, 18, 0, "Doree Special"),
            EpgSlot(18, 0, 19, 30, "Mera Balam Thanedaar"),
            EpgSlot(19, 30, 21, 0, "Parineetii Live"),
            EpgSlot(21, 0, 22, 30, "Bigg Boss Highlights & Unseen"),
            EpgSlot(22, 30, 24, 0, "Shiv Shakti Prime Repeat")
        ),
        "ch_sony_set_hd" to listOf(
            EpgSlot(1, 30, 6, 0, "CID All Night Mysteries"),
            EpgSlot(6, 0, 9, 0, "Shrimad Ramayan"),
            EpgSlot(9, 0, 12, 0, "CID Classic Investigation"),
            EpgSlot(12, 0, 15, 0, "Crime Patrol Dastak"),
            EpgSlot(15, 0, 18, 0, "The Kapil Sharma Show Highlights"),
            EpgSlot(18, 0, 20, 0, "Punya Shlok Ahilyabai"),
            EpgSlot(20, 0, 21, 30, "Kaun Banega Crorepati Live"),
            EpgSlot(21, 30, 23, 0, "Indian Idol / Super Dancer Special"),
            EpgSlot(23, 0, 25, 30, "Crime Patrol 2.0")
        ),
        "ch_sony_sab_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Taarak Mehta Non-Stop Laughs"),
            EpgSlot(6, 0, 9, 0, "Taarak Mehta Ka Ooltah Chashmah (Gokuldham Classics)"),
            EpgSlot(9, 0, 12, 0, "Wagle Ki Duniya Rewind"),
            EpgSlot(12, 0, 15, 0, "Pushpa Impossible"),
            EpgSlot(15, 0, 18, 0, "Taarak Mehta Afternoon Special"),
            EpgSlot(18, 0, 20, 0, "Badall Pe Paon Hai"),
            EpgSlot(20, 0, 21, 0, "Taarak Mehta Ka Ooltah Chashmah (Fresh Episode)"),
            EpgSlot(21, 0, 22, 0, "Wagle Ki Duniya - Nayi Peedhi Naye Kissey"),
            EpgSlot(22, 0, 23, 30, "Pushpa Impossible (Prime)"),
            EpgSlot(23, 30, 24, 0, "Taarak Mehta Late Night Repeat")
        ),
        "ch_zee_tv_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Zee Golden Era Superhits"),
            EpgSlot(6, 0, 9, 0, "Kumkum Bhagya Morning Special"),
            EpgSlot(9, 0, 12, 0, "Bhagya Lakshmi Highlights"),
            EpgSlot(12, 0, 15, 0, "Kundali Bhagya Flashback"),
            EpgSlot(15, 0, 18, 0, "Pyaar Ka Pehla Adhyaya Shiv Shakti"),
            EpgSlot(18, 0, 20, 0, "Rab Se Hai Dua"),
            EpgSlot(20, 0, 21, 0, "Bhagya Lakshmi Prime"),
            EpgSlot(21, 0, 22, 0, "Kundali Bhagya Live"),
            EpgSlot(22, 0, 23, 30, "Kumkum Bhagya Mega Telecast"),
            EpgSlot(23, 30, 24, 0, "Zee Night Serials")
        ),
        "ch_and_tv_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "&TV Night Comedy Specials"),
            EpgSlot(6, 0, 9, 0, "Santoshi Maa - Sunayein Vrat Kathayein"),
            EpgSlot(9, 0, 12, 0, "Bhabiji Ghar Par Hai! (Classic Laughs)"),
            EpgSlot(12, 0, 15, 0, "Happu Ki Ultan Paltan Marathon"),
            EpgSlot(15, 0, 18, 0, "Bhabiji Ghar Par Hai! Afternoon Special"),
            EpgSlot(18, 0, 20, 30, "Doosri Maa & Bal Shiv"),
            EpgSlot(20, 30, 21, 30, "Bhabiji Ghar Par Hai! (New Episode)"),
            EpgSlot(21, 30, 22, 30, "Happu Ki Ultan Paltan Prime"),
            EpgSlot(22, 30, 24, 0, "Bhabiji Ghar Par Hai! Uncut Late Night")
        ),
        "ch_star_bharat_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Savdhaan India Midnight Alert"),
            EpgSlot(6, 0, 9, 0, "Devon Ke Dev Mahadev"),
            EpgSlot(9, 0, 12, 0, "RadhaKrishn Rewind"),
            EpgSlot(12, 0, 15, 0, "Savdhaan India - Darr Kar Nahi Dat Kar"),
            EpgSlot(15, 0, 18, 0, "Shaitani Rasmein"),
            EpgSlot(18, 0, 21, 0, "RadhaKrishn Superhit"),
            EpgSlot(21, 0, 22, 0, "Savdhaan India Live Crime Stories"),
            EpgSlot(22, 0, 23, 30, "Shaitani Rasmein Mega Episode"),
            EpgSlot(23, 30, 24, 0, "Savdhaan India Late Night")
        ),
        "ch_sony_pal" to listOf(
            EpgSlot(0, 0, 6, 0, "CID Night Investigation"),
            EpgSlot(6, 0, 9, 0, "Baalveer Returns"),
            EpgSlot(9, 0, 12, 0, "Taarak Mehta Ka Ooltah Chashmah Classics"),
            EpgSlot(12, 0, 15, 0, "CID Super Cases"),
            EpgSlot(15, 0, 18, 0, "Adaalat Investigation"),
            EpgSlot(18, 0, 20, 30, "Taarak Mehta Golden Episodes"),
            EpgSlot(20, 30, 22, 0, "CID Special Files"),
            EpgSlot(22, 0, 24, 0, "Adaalat with KD Pathak")
        ),
        "ch_dangal" to listOf(
            EpgSlot(0, 0, 6, 0, "Dangal Night Superhits"),
            EpgSlot(6, 0, 9, 0, "Mahima Shanidev Ki"),
            EpgSlot(9, 0, 12, 0, "Palkon Ki Chhaon Mein"),
            EpgSlot(12, 0, 15, 0, "Ranju Ki Betiyaan"),
            EpgSlot(15, 0, 18, 0, "Crime Alert Investigation"),
            EpgSlot(18, 0, 20, 30, "Kaisa Hai Yeh Rishta Anjaana"),
            EpgSlot(20, 30, 21, 30, "Mann Sundar Superhit"),
            EpgSlot(21, 30, 22, 30, "Nath Zewar Ya Zanjeer"),
            EpgSlot(22, 30, 24, 0, "Crime Alert Late Night")
        ),
        "ch_dangal_2" to listOf(
            EpgSlot(0, 0, 6, 0, "Dangal 2 Action Night"),
            EpgSlot(6, 0, 9, 0, "Alif Laila Classics"),
            EpgSlot(9, 0, 12, 0, "Mahima Shanidev Ki"),
            EpgSlot(12, 0, 15, 0, "Crime Alert High Voltage"),
            EpgSlot(15, 0, 18, 0, "Dwarkadheesh Bhagwan Shree Krishna"),
            EpgSlot(18, 0, 21, 0, "Mahima Shanidev Ki Superhit"),
            EpgSlot(21, 0, 22, 0, "Crime Alert Superhit"),
            EpgSlot(22, 0, 24, 0, "South Action Dhamaka Hindi")
        ),

        // ─────────────────────────────────────────────
        // MOVIES & CINEMA
        // ─────────────────────────────────────────────
        "ch_sony_max_hd" to listOf(
            EpgSlot(1, 0, 6, 0, "Midnight Action Cinema"),
            EpgSlot(6, 0, 9, 0, "Morning Blockbuster: Munna Bhai M.B.B.S."),
            EpgSlot(9, 0, 12, 30, "Superhit Cinema: KGF Chapter 1 (Hindi)"),
            EpgSlot(12, 30, 16, 0, "Matinee Special: Sooryavansham"),
            EpgSlot(16, 0, 19, 30, "Action Dhamaka: Bahubali 2 The Conclusion"),
            EpgSlot(19, 30, 23, 0, "Blockbuster Premiere: Jawan"),
            EpgSlot(23, 0, 25, 0, "Late Night Movie: KGF Chapter 2")
        ),
        "ch_sony_max2" to listOf(
            EpgSlot(0, 0, 6, 0, "Evergreen Golden Cinema"),
            EpgSlot(6, 0, 9, 0, "Classic Movie: Don (Amitabh Bachchan)"),
            EpgSlot(9, 0, 12, 30, "Superhit Classic: Anand"),
            EpgSlot(12, 30, 16, 0, "Matinee Special: Deewaar"),
            EpgSlot(16, 0, 19, 30, "Blockbuster Cinema: Amar Akbar Anthony"),
            EpgSlot(19, 30, 23, 0, "Evergreen Blockbuster: Sholay"),
            EpgSlot(23, 0, 24, 0, "Retro Classic: Muqaddar Ka Sikandar")
        ),
        "ch_zee_cinema_hd" to listOf(
            EpgSlot(1, 0, 6, 0, "Zee Night Blockbusters"),
            EpgSlot(6, 0, 9, 0, "Morning Movie: Chennai Express"),
            EpgSlot(9, 0, 12, 30, "Superhit Action: Simmba"),
            EpgSlot(12, 30, 16, 0, "Blockbuster Premiere: Gadar 2"),
            EpgSlot(16, 0, 19, 30, "Action Dhamaka: Rowdy Rathore"),
            EpgSlot(19, 30, 23, 0, "Mega Premiere: Main Hoon Na Special"),
            EpgSlot(23, 0, 25, 0, "Late Night Action: Commando 3")
        ),
        "ch_colors_cineplex_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Cineplex Non-Stop Movies"),
            EpgSlot(6, 0, 9, 0, "Morning Comedy: Hera Pheri"),
            EpgSlot(9, 0, 12, 30, "Superhit Hindi Premiere: Drishyam"),
            EpgSlot(12, 30, 16, 0, "Matinee Special: Golmaal Again"),
            EpgSlot(16, 0, 19, 30, "Action Dhamaka: Vikram Vedha Hindi"),
            EpgSlot(19, 30, 23, 0, "Superhit Premiere: Drishyam 2"),
            EpgSlot(23, 0, 24, 0, "Late Night Comedy: Welcome")
        ),
        "ch_b4u_movies" to listOf(
            EpgSlot(0, 0, 6, 0, "B4U Midnight Bollywood"),
            EpgSlot(6, 0, 9, 0, "Morning Melodies & Cinema"),
            EpgSlot(9, 0, 12, 30, "Superhit Action: Ghatak"),
            EpgSlot(12, 30, 16, 0, "Matinee Cinema: Ghayal Once Again"),
            EpgSlot(16, 0, 19, 30, "South Hindi Dubbed: Sarrainodu"),
            EpgSlot(19, 30, 23, 0, "B4U Mega Movie: Karan Arjun"),
            EpgSlot(23, 0, 24, 0, "Action Non-Stop Superhit")
        ),
        "ch_b4u_kadak" to listOf(
            EpgSlot(0, 0, 6, 0, "Kadak South Dhamaka Night"),
            EpgSlot(6, 0, 9, 0, "Morning Action: Rebel"),
            EpgSlot(9, 0, 12, 30, "South Action Dubbed: Mirchi"),
            EpgSlot(12, 30, 16, 0, "Kadak Matinee: DJ Duvvada Jagannadham"),
            EpgSlot(16, 0, 19, 30, "Action Non-Stop: Race Gurram Hindi"),
            EpgSlot(19, 30, 23, 0, "South Action Dhamaka: Pushpa The Rise"),
            EpgSlot(23, 0, 24, 0, "Kadak Late Action: Mass")
        ),
        "ch_zee_cine_classic" to listOf(
            EpgSlot(0, 0, 6, 0, "Classic Melodies & Retro"),
            EpgSlot(6, 0, 9, 0, "Golden Era: Guide"),
            EpgSlot(9, 0, 12, 30, "Classic Superhit: Pakeezah"),
            EpgSlot(12, 30, 16, 0, "Matinee Classic: Waqt"),
            EpgSlot(16, 0, 19, 30, "Retro Drama: Chupke Chupke"),
            EpgSlot(19, 30, 23, 0, "Golden Era Bollywood: Kati Patang"),
            EpgSlot(23, 0, 24, 0, "Retro Superstars Special")
        ),
        "ch_sony_wah" to listOf(
            EpgSlot(0, 0, 6, 0, "Wah Action Cinema"),
            EpgSlot(6, 0, 9, 0, "Morning Dubbed: Vikram"),
            EpgSlot(9, 0, 12, 30, "Action Hit: Businessman Hindi Dubbed"),
            EpgSlot(12, 30, 16, 0, "Matinee Movie: Magadheera"),
            EpgSlot(16, 0, 19, 30, "Action Special: Saaho (Hindi)"),
            EpgSlot(19, 30, 23, 0, "South Action Dubbed: Pushpa"),
            EpgSlot(23, 0, 24, 0, "Wah Late Night: Robot")
        ),
        "ch_sony_pix_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Hollywood Night Thrillers"),
            EpgSlot(6, 0, 9, 0, "Morning Cinema: The Karate Kid"),
            EpgSlot(9, 0, 12, 30, "Hollywood Action: Transformers"),
            EpgSlot(12, 30, 16, 0, "Matinee Sci-Fi: Jurassic World"),
            EpgSlot(16, 0, 19, 30, "Hollywood Hit: Jumanji The Next Level"),
            EpgSlot(19, 30, 22, 30, "Hollywood Movie: Spider-Man No Way Home"),
            EpgSlot(22, 30, 24, 0, "Venom Let There Be Carnage")
        ),

        // ─────────────────────────────────────────────
        // SPORTS
        // ─────────────────────────────────────────────
        "ch_sony_ten_3_hd" to listOf(
            EpgSlot(1, 30, 6, 0, "World Sports Action Highlights (Hindi)"),
            EpgSlot(6, 0, 9, 0, "Morning Cricket Digest & Scores"),
            EpgSlot(9, 0, 12, 0, "Cricket Highlights Rewind: India Special"),
            EpgSlot(12, 0, 15, 0, "UEFA Champions League Hindi Rewind"),
            EpgSlot(15, 0, 18, 0, "WWE SmackDown & Raw Hindi Highlights"),
            EpgSlot(18, 0, 20, 30, "Live Studio & Pre-Match Analysis"),
            EpgSlot(20, 30, 23, 30, "Live Cricket & Football Commentary Hindi"),
            EpgSlot(23, 30, 25, 30, "Match Analysis & Post-Game Show")
        ),
        "ch_sony_ten_1_hd" to listOf(
            EpgSlot(1, 0, 6, 0, "WWE All Night Superstars"),
            EpgSlot(6, 0, 9, 0, "Morning Sports Center"),
            EpgSlot(9, 0, 12, 0, "WWE SmackDown Live Telecast"),
            EpgSlot(12, 0, 15, 0, "UEFA Champions League Rewind"),
            EpgSlot(15, 0, 18, 0, "WWE Raw Encore Telecast"),
            EpgSlot(18, 0, 21, 0, "WWE Main Event & Action"),
            EpgSlot(21, 0, 23, 30, "WWE Raw / SmackDown Live"),
            EpgSlot(23, 30, 25, 0, "UEFA Champions League Highlights")
        ),
        "ch_sony_ten_2_hd" to listOf(
            EpgSlot(1, 0, 6, 0, "European Football Classics"),
            EpgSlot(6, 0, 9, 0, "Morning Football Show"),
            EpgSlot(9, 0, 12, 0, "Serie A & Bundesliga Highlights"),
            EpgSlot(12, 0, 15, 0, "UEFA Europa League Rewind"),
            EpgSlot(15, 0, 18, 0, "Football Legends & Top 50 Goals"),
            EpgSlot(18, 0, 21, 30, "Football Pre-Game Studio"),
            EpgSlot(21, 30, 23, 30, "European Football Live Coverage"),
            EpgSlot(23, 30, 25, 0, "Sports Extra Hour & Highlights")
        ),
        "ch_sony_ten_5_hd" to listOf(
            EpgSlot(1, 0, 6, 0, "Grand Slam Tennis Action"),
            EpgSlot(6, 0, 9, 0, "Morning Racquet & Turf"),
            EpgSlot(9, 0, 12, 0, "Australian Open / French Open Highlights"),
            EpgSlot(12, 0, 15, 0, "Live ATP Tour & WTA Matches"),
            EpgSlot(15, 0, 18, 0, "Badminton World Tour Highlights"),
            EpgSlot(18, 0, 20, 30, "Grand Slam Daily Review"),
            EpgSlot(20, 30, 23, 0, "Grand Slam Tennis & Sports 2026"),
            EpgSlot(23, 0, 25, 0, "Match Point & Evening Summary")
        ),
        "ch_dd_sports_hd" to listOf(
            EpgSlot(1, 0, 6, 0, "National Sports Archives"),
            EpgSlot(6, 0, 9, 0, "Morning Yoga & Sports Bulletin"),
            EpgSlot(9, 0, 12, 0, "National Games & Athletics Rewind"),
            EpgSlot(12, 0, 15, 0, "Domestic Cricket: Ranji Trophy Live"),
            EpgSlot(15, 0, 18, 0, "Kabaddi Premier League Special"),
            EpgSlot(18, 0, 20, 30, "Sports India Daily Roundup"),
            EpgSlot(20, 30, 22, 30, "National Games & Cricket Live"),
            EpgSlot(22, 30, 25, 0, "Sports News Headlines & Analysis")
        ),

        // ─────────────────────────────────────────────
        // INDIAN NEWS CHANNELS
        // ─────────────────────────────────────────────
        "ch_aaj_tak_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Overnight News 50 & World Wire"),
            EpgSlot(6, 0, 8, 0, "Subah Ki Pehli Khabar"),
            EpgSlot(8, 0, 10, 0, "Morning Express 100 Bulletin"),
            EpgSlot(10, 0, 12, 0, "Desh Tak with Special Correspondents"),
            EpgSlot(12, 0, 14, 0, "Dophar 100: Midday Breaking"),
            EpgSlot(14, 0, 17, 0, "Vishesh: Special Investigative Reports"),
            EpgSlot(17, 0, 19, 0, "Dangal with Chitra Tripathi"),
            EpgSlot(19, 0, 20, 0, "Khabardar with Sweta Singh"),
            EpgSlot(20, 0, 21, 0, "Dastak With Sweta Singh"),
            EpgSlot(21, 0, 22, 30, "Black & White with Sudhir Chaudhary"),
            EpgSlot(22, 30, 24, 0, "Aaj Ki Baat / Late Night Wrap")
        ),
        "ch_abp_news_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "ABP News Night Express"),
            EpgSlot(6, 0, 8, 30, "Namaste Bharat Morning Show"),
            EpgSlot(8, 30, 11, 0, "Desh Ka Mood & Top 100 News"),
            EpgSlot(11, 0, 13, 0, "Matrabhumi Special Bulletin"),
            EpgSlot(13, 0, 15, 0, "Khabar Filmy Hai & Breaking News"),
            EpgSlot(15, 0, 17, 0, "Seedha Sawal Debate"),
            EpgSlot(17, 0, 19, 0, "Kaun Banega Mukhyamantri / National Debate"),
            EpgSlot(19, 0, 20, 30, "Ghanti Bajao Bulletin"),
            EpgSlot(20, 30, 22, 0, "Master Stroke Live with Rubika Liyaquat"),
            EpgSlot(22, 0, 23, 30, "Sansani Crime Special"),
            EpgSlot(23, 30, 24, 0, "Late Night Top 50")
        ),
        "ch_zee_news_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Zee News Night Headlines"),
            EpgSlot(6, 0, 8, 30, "Morning Zee Express"),
            EpgSlot(8, 30, 11, 0, "News 100 Non-Stop"),
            EpgSlot(11, 0, 14, 0, "Badi Khabar: National Roundup"),
            EpgSlot(14, 0, 17, 0, "Desh Hit Bulletin"),
            EpgSlot(17, 0, 19, 0, "Taal Thok Ke Live Debate"),
            EpgSlot(19, 0, 20, 30, "Khabrein Superfast"),
            EpgSlot(20, 30, 22, 0, "DNA: Daily News & Analysis"),
            EpgSlot(22, 0, 23, 30, "Taal Thok Ke Special Edition"),
            EpgSlot(23, 30, 24, 0, "Midnight Khabrein")
        ),
        "ch_news18_india" to listOf(
            EpgSlot(0, 0, 6, 0, "News18 Night Superfast"),
            EpgSlot(6, 0, 8, 30, "Desh Ki Pehli Awaz"),
            EpgSlot(8, 30, 11, 0, "Morning 50 News"),
            EpgSlot(11, 0, 14, 0, "Hamara Bharat: Live Ground Reports"),
            EpgSlot(14, 0, 17, 0, "Bhaybheet Bharat Investigation"),
            EpgSlot(17, 0, 19, 0, "Desh Ki Behas"),
            EpgSlot(19, 0, 20, 30, "Sau Baat Ki Ek Baat"),
            EpgSlot(20, 30, 22, 0, "Aar Paar with Amish Devgan"),
            EpgSlot(22, 0, 23, 30, "Lapete Mein Netaji"),
            EpgSlot(23, 30, 24, 0, "News18 Night Wrap")
        ),
        "ch_tv9_bharatvarsh" to listOf(
            EpgSlot(0, 0, 6, 0, "TV9 Night Bulletins"),
            EpgSlot(6, 0, 8, 30, "Subah Ki Superfast Khabrein"),
            EpgSlot(8, 30, 11, 0, "Super 100 Headlines"),
            EpgSlot(11, 0, 14, 0, "Desh Parivartan Report"),
            EpgSlot(14, 0, 17, 0, "War Zone: Global Geopolitics"),
            EpgSlot(17, 0, 19, 0, "Aamne Samne Debate"),
            EpgSlot(19, 0, 20, 30, "Rashtrawad Live"),
            EpgSlot(20, 30, 22, 0, "Fikr Aapki Live with Nishant Chaturvedi"),
            EpgSlot(22, 0, 23, 30, "Super Prime News"),
            EpgSlot(23, 30, 24, 0, "Top 25 Midnight")
        ),
        "ch_cnbc_awaaz" to listOf(
            EpgSlot(0, 0, 6, 0, "Market Night Rewind & Global Indices"),
            EpgSlot(6, 0, 8, 30, "Awaaz Morning Call"),
            EpgSlot(8, 30, 10, 0, "Bazaar Ki Shuruat: Market Opening Bell"),
            EpgSlot(10, 0, 13, 0, "Pehla Sauda: Stock Recommendations"),
            EpgSlot(13, 0, 15, 30, "Kamai Ka Adda & Closing Bell"),
            EpgSlot(15, 30, 18, 0, "Bazaar Ki Baat: Market Live Wrap"),
            EpgSlot(18, 0, 20, 0, "Commodity Khiladi & Personal Finance"),
            EpgSlot(20, 0, 22, 0, "Awaaz Overdrive & Tech Guru"),
            EpgSlot(22, 0, 24, 0, "Big Story: Global Economic Wrap")
        ),

        // ─────────────────────────────────────────────
        // MUSIC
        // ─────────────────────────────────────────────
        "ch_9xm_hd" to listOf(
            EpgSlot(1, 0, 6, 0, "Midnight Chillout & Lo-Fi Beats"),
            EpgSlot(6, 0, 9, 0, "Subah Ka Tadka: Morning Fresh Hits"),
            EpgSlot(9, 0, 12, 0, "9XM Smash Hits & Hakke Bakke"),
            EpgSlot(12, 0, 15, 0, "Dophar Dhamaal: Party Hits"),
            EpgSlot(15, 0, 18, 0, "Campus Beats & Romance Special"),
            EpgSlot(18, 0, 21, 0, "Bheegi Bheegi Hits Non-Stop"),
            EpgSlot(21, 0, 23, 30, "Blockbuster DJ Mix & Dance Hits"),
            EpgSlot(23, 30, 25, 0, "Bheegi Bheegi Hits Late Night")
        ),
        "ch_9x_jalwa_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Golden Melodies All Night"),
            EpgSlot(6, 0, 9, 0, "Subah Ki Dhun: 90s Melodies"),
            EpgSlot(9, 0, 12, 0, "Evergreen 90s & 2000s Melodies"),
            EpgSlot(12, 0, 15, 0, "Retro Romance Jalwa"),
            EpgSlot(15, 0, 18, 0, "Jalwa Superstars: Kumar Sanu & Udit Narayan"),
            EpgSlot(18, 0, 21, 0, "Shaam Ki Dhun: Evergreen Classics"),
            EpgSlot(21, 0, 23, 30, "Retro Romance Jalwa Mega Mix"),
            EpgSlot(23, 30, 24, 0, "Golden Era Hits")
        ),
        "ch_zoom_tv" to listOf(
            EpgSlot(0, 0, 6, 0, "Zoom Night Chillout"),
            EpgSlot(6, 0, 9, 0, "Morning Planet Bollywood"),
            EpgSlot(9, 0, 12, 0, "Planet Bollywood & Music Mix"),
            EpgSlot(12, 0, 15, 0, "Bollywood Insider & Celebrity Gossip"),
            EpgSlot(15, 0, 18, 0, "Top 20 Chartbusters"),
            EpgSlot(18, 0, 21, 0, "Zoom Star Screen: Trending Music"),
            EpgSlot(21, 0, 23, 0, "Planet Bollywood Superhit Telecast"),
            EpgSlot(23, 0, 24, 0, "Late Night Bollywood Rewind")
        ),
        "ch_9x_tashan" to listOf(
            EpgSlot(0, 0, 6, 0, "Punjabi Night Beats"),
            EpgSlot(6, 0, 9, 0, "Chardi Kala Morning Bhangra"),
            EpgSlot(9, 0, 12, 0, "Tashan Da Peg Punjabi Beats"),
            EpgSlot(12, 0, 15, 0, "Bhangra Blast: Top Punjabi Songs"),
            EpgSlot(15, 0, 18, 0, "Tashan Top 10 Countdown"),
            EpgSlot(18, 0, 21, 0, "Gedi Route: Punjabi Party Melodies"),
            EpgSlot(21, 0, 23, 30, "Tashan Da Peg Live Session"),
            EpgSlot(23, 30, 24, 0, "Punjabi Chill Out Hits")
        ),

        // ─────────────────────────────────────────────
        // INFOTAINMENT, KIDS & REGIONAL SCHEDULES
        // ─────────────────────────────────────────────
        "ch_history_tv18_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Mysteries of the Unknown"),
            EpgSlot(6, 0, 9, 0, "Ancient Aliens Hindi"),
            EpgSlot(9, 0, 12, 0, "Pawn Stars Hindi Live"),
            EpgSlot(12, 0, 15, 0, "Forged in Fire Hindi Dhamaka"),
            EpgSlot(15, 0, 18, 0, "Storage Wars & Counting Cars"),
            EpgSlot(18, 0, 21, 0, "OMG! Yeh Mera India Special"),
            EpgSlot(21, 0, 22, 30, "Pawn Stars Hindi Special Edition"),
            EpgSlot(22, 30, 24, 0, "Forged in Fire Champion Edition")
        ),
        "ch_sony_bbc_earth_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Wild Wonders All Night"),
            EpgSlot(6, 0, 9, 0, "Earth's Great Seasons"),
            EpgSlot(9, 0, 12, 0, "Planet Earth: The Journey"),
            EpgSlot(12, 0, 15, 0, "Blue Planet Deep Mysteries"),
            EpgSlot(15, 0, 18, 0, "Seven Worlds, One Planet"),
            EpgSlot(18, 0, 20, 30, "Dynasties: Animal Kingdoms"),
            EpgSlot(20, 30, 22, 0, "Planet Earth III: Nature Wonder"),
            EpgSlot(22, 0, 24, 0, "Frozen Planet Spectacular")
        ),
        "ch_nat_geo_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Explorer: Deep Oceans & Skies"),
            EpgSlot(6, 0, 9, 0, "Wild India: National Geographic"),
            EpgSlot(9, 0, 12, 0, "Science of Stupid Hindi"),
            EpgSlot(12, 0, 15, 0, "Air Crash Investigation"),
            EpgSlot(15, 0, 18, 0, "Mega Factories & Superstructures"),
            EpgSlot(18, 0, 21, 0, "Snake City & Wild Predators"),
            EpgSlot(21, 0, 22, 30, "Mega Icons: India Special"),
            EpgSlot(22, 30, 24, 0, "Air Crash Investigation Prime")
        ),
        "ch_sony_yay" to listOf(
            EpgSlot(0, 0, 6, 0, "Night Cartoons & Sweet Dreams"),
            EpgSlot(6, 0, 8, 30, "Kicko & Super Speedo"),
            EpgSlot(8, 30, 11, 30, "Oggy and the Cockroaches Special"),
            EpgSlot(11, 30, 14, 30, "Honey Bunny Ka Jholmaal"),
            EpgSlot(14, 30, 17, 30, "Oggy Mania Non-Stop"),
            EpgSlot(17, 30, 20, 0, "Honey Bunny Fun Marathon"),
            EpgSlot(20, 0, 21, 30, "Oggy and the Cockroaches Prime"),
            EpgSlot(21, 30, 24, 0, "Honey Bunny Ka Jholmaal Bedtime")
        ),
        "ch_colors_gujarati" to listOf(
            EpgSlot(0, 0, 6, 0, "Gujarati Golden Hits"),
            EpgSlot(6, 0, 9, 0, "Bhakti Ras & Prabhatiya"),
            EpgSlot(9, 0, 12, 0, "Rasoi Show Live"),
            EpgSlot(12, 0, 15, 0, "Moti Baa Ni Nani Vahu"),
            EpgSlot(15, 0, 18, 0, "Sorath Ni Saraswani"),
            EpgSlot(18, 0, 20, 0, "Kahu Chhu Sambhlo Chho"),
            EpgSlot(20, 0, 21, 0, "Moti Baa Ni Nani Vahu Prime"),
            EpgSlot(21, 0, 22, 0, "Rasoi Show Special"),
            EpgSlot(22, 0, 24, 0, "Gujarati Natak & Drama")
        ),
        "ch_colors_kannada_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Kannada Classic Hits"),
            EpgSlot(6, 0, 9, 0, "Subhodhaya & Bhakti"),
            EpgSlot(9, 0, 12, 0, "Bhagyalakshmi Morning Special"),
            EpgSlot(12, 0, 15, 0, "Kendasampige Flashback"),
            EpgSlot(15, 0, 18, 0, "Geetha Kannada Serial"),
            EpgSlot(18, 0, 20, 0, "Ramachari Superhit"),
            EpgSlot(20, 0, 21, 0, "Kendasampige Superhit Serial"),
            EpgSlot(21, 0, 22, 0, "Bhagyalakshmi Live"),
            EpgSlot(22, 0, 24, 0, "Maja Talkies Comedy")
        ),
        "ch_colors_marathi_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Marathi Sangeet Night"),
            EpgSlot(6, 0, 9, 0, "Prabhat Geet & Aartis"),
            EpgSlot(9, 0, 12, 0, "Sundara Manamadhe Bharli Highlights"),
            EpgSlot(12, 0, 15, 0, "Raja Ranichi Ga Jodi"),
            EpgSlot(15, 0, 18, 0, "Punyashlok Ahilyabai Marathi"),
            EpgSlot(18, 0, 20, 0, "Balumama Chya Navan Changbhala"),
            EpgSlot(20, 0, 21, 30, "Sundara Manamadhe Bharli"),
            EpgSlot(21, 30, 22, 30, "Bigg Boss Marathi Highlights"),
            EpgSlot(22, 30, 24, 0, "Kavyanjali Marathi")
        ),
        "ch_colors_tamil_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Tamil Superhits All Night"),
            EpgSlot(6, 0, 9, 0, "Bakthi Paadalgal & Morning Show"),
            EpgSlot(9, 0, 12, 0, "Idhayathai Thirudathe Highlights"),
            EpgSlot(12, 0, 15, 0, "Valli Thirumanam Special"),
            EpgSlot(15, 0, 18, 0, "Amman Tamil Drama"),
            EpgSlot(18, 0, 20, 0, "Sillunu Oru Kaadhal"),
            EpgSlot(20, 0, 21, 0, "Valli Thirumanam Prime"),
            EpgSlot(21, 0, 22, 0, "Idhayathai Thirudathe Special"),
            EpgSlot(22, 0, 24, 0, "Tamil Cinema Highlights")
        ),
        "ch_zee_bangla_hd" to listOf(
            EpgSlot(0, 0, 6, 0, "Bangla Golden Tunes"),
            EpgSlot(6, 0, 9, 0, "Prabhati & Devotional Songs"),
            EpgSlot(9, 0, 12, 0, "Mithai Morning Telecast"),
            EpgSlot(12, 0, 15, 0, "Jagaddhatri Highlights"),
            EpgSlot(15, 0, 18, 0, "Neem Phuler Modhu"),
            EpgSlot(18, 0, 20, 0, "Gouri Elo Serial"),
            EpgSlot(20, 0, 21, 0, "Jagaddhatri Prime Live"),
            EpgSlot(21, 0, 22, 0, "Mithai Bengali Serial"),
            EpgSlot(22, 0, 23, 30, "Dadagiri Unlimited with Sourav Ganguly"),
            EpgSlot(23, 30, 24, 0, "Bangla Cinema Classics")
        ),
        "ch_sony_aath" to listOf(
            EpgSlot(0, 0, 6, 0, "Gopal Bhar Midnight Special"),
            EpgSlot(6, 0, 9, 0, "Morning Cartoons: Nut Boltu"),
            EpgSlot(9, 0, 12, 0, "Gopal Bhar Comedy Non-Stop"),
            EpgSlot(12, 0, 15, 0, "CID Bangla Dubbed Investigation"),
            EpgSlot(15, 0, 18, 0, "Gopal Bhar Afternoon Fun"),
            EpgSlot(18, 0, 20, 30, "Nut Boltu & Kolkatay Gopal Bhar"),
            EpgSlot(20, 30, 21, 30, "Gopal Bhar Special Animation"),
            EpgSlot(21, 30, 23, 0, "CID Bangla Dubbed Special"),
            EpgSlot(23, 0, 24, 0, "Late Night Gopal Bhar Laughs")
        ),
        "ch_sony_marathi" to listOf(
            EpgSlot(0, 0, 6, 0, "Hasya Jatra Non-Stop"),
            EpgSlot(6, 0, 9, 0, "Prabhat Vachan & Bhakti"),
            EpgSlot(9, 0, 12, 0, "Maharashtrachi Hasya Jatra Rewind"),
            EpgSlot(12, 0, 15, 0, "Aboli Marathi Serial"),
            EpgSlot(15, 0, 18, 0, "Kon Honar Crorepati Highlights"),
            EpgSlot(18, 0, 20, 0, "Jeev Zala Yedapisa"),
            EpgSlot(20, 0, 21, 0, "Kon Honar Crorepati with Sachin Khedekar"),
            EpgSlot(21, 0, 22, 30, "Maharashtrachi Hasya Jatra Live"),
            EpgSlot(22, 30, 24, 0, "CID Marathi Special")
        ),
        "ch_b4u_bhojpuri" to listOf(
            EpgSlot(0, 0, 6, 0, "Bhojpuri Night Tadka"),
            EpgSlot(6, 0, 9, 0, "Bhakti Sagar & Morning Bhajans"),
            EpgSlot(9, 0, 12, 30, "Bhojpuri Hit: Raja Babu (Nirahua)"),
            EpgSlot(12, 30, 16, 0, "Matinee Blockbuster: Mehandi Laga Ke Rakhna"),
            EpgSlot(16, 0, 19, 30, "Action Dhamaka: Pratigya (Pawan Singh)"),
            EpgSlot(19, 30, 23, 0, "Bhojpuri Superhit Movie: Dulhan Chahi Pakistan Se"),
            EpgSlot(23, 0, 25, 0, "Khesari Lal Yadav Dhamaka Night")
        )
    )

    // Fallback schedules by channel category
    private val CATEGORY_SCHEDULES = mapOf(
        "News" to listOf(
            EpgSlot(0, 0, 6, 0, "Overnight News 50 & World Wire"),
            EpgSlot(6, 0, 8, 0, "Subah Ki Pehli Khabar"),
            EpgSlot(8, 0, 10, 0, "Morning Express 100 Bulletin"),
            EpgSlot(10, 0, 12, 0, "Desh Ki Baat / National Round-up"),
            EpgSlot(12, 0, 14, 0, "Dophar 100: Midday Breaking"),
            EpgSlot(14, 0, 17, 0, "Special Investigative Reports"),
            EpgSlot(17, 0, 19, 0, "Prime Debate at 5"),
            EpgSlot(19, 0, 20, 0, "Desh Hit Bulletin"),
            EpgSlot(20, 0, 21, 0, "Prime Time Super Bulletin"),
            EpgSlot(21, 0, 22, 30, "Mega Debate Live"),
            EpgSlot(22, 30, 24, 0, "Aaj Ki Baat / Late Wrap")
        ),
        "Movies" to listOf(
            EpgSlot(1, 0, 6, 0, "Midnight Classic Bollywood"),
            EpgSlot(6, 0, 9, 0, "Morning Cinema: Family Comedy"),
            EpgSlot(9, 0, 12, 30, "Blockbuster Movie: Bahubali 2"),
            EpgSlot(12, 30, 16, 0, "Matinee Special: Sooryavansham"),
            EpgSlot(16, 0, 19, 30, "Action Dhamaka: KGF Chapter 2"),
            EpgSlot(19, 30, 23, 0, "Superhit Premiere: Jawan"),
            EpgSlot(23, 0, 25, 0, "Late Night Action: Salaar")
        ),
        "Sports" to listOf(
            EpgSlot(2, 0, 6, 0, "World Sports Action Highlights"),
            EpgSlot(6, 0, 9, 0, "Morning Sports Digest & Scores"),
            EpgSlot(9, 0, 12, 0, "Match Highlights Rewind & Analysis"),
            EpgSlot(12, 0, 15, 0, "Championship Special & Asian Games"),
            EpgSlot(15, 0, 18, 0, "WWE SmackDown / Raw Highlights"),
            EpgSlot(18, 0, 20, 30, "Pre-Match Analysis & Live Studio"),
            EpgSlot(20, 30, 23, 30, "Live Sports Telecast & Hindi Commentary"),
            EpgSlot(23, 30, 26, 0, "Post Match Highlights & Review")
        ),
        "Music" to listOf(
            EpgSlot(3, 0, 6, 0, "Early Morning Sufi & Acoustic Beats"),
            EpgSlot(6, 0, 9, 0, "Subah Ka Tadka: Morning Fresh Hits"),
            EpgSlot(9, 0, 12, 0, "Top 20 Bollywood Chartbusters"),
            EpgSlot(12, 0, 15, 0, "Dophar Dhamaal: Party Hits"),
            EpgSlot(15, 0, 18, 0, "Campus Beats & Romance Special"),
            EpgSlot(18, 0, 21, 0, "Evening Melodies & Unplugged"),
            EpgSlot(21, 0, 23, 30, "Blockbuster DJ Mix & Dance Hits"),
            EpgSlot(23, 30, 27, 0, "Midnight Chillout & Lo-Fi Beats")
        ),
        "Infotainment" to listOf(
            EpgSlot(0, 0, 6, 0, "Mysteries of Deep Space & Wildlife"),
            EpgSlot(6, 0, 9, 0, "Morning Expedition: India Special"),
            EpgSlot(9, 0, 12, 0, "Wild Wonders & Nature Marvels"),
            EpgSlot(12, 0, 15, 0, "Forged in Fire / Ancient Inventions"),
            EpgSlot(15, 0, 18, 0, "Planet Earth: Ocean Explorers"),
            EpgSlot(18, 0, 21, 0, "Mega Icons & Engineering Marvels"),
            EpgSlot(21, 0, 22, 30, "Pawn Stars / Wild Africa Live"),
            EpgSlot(22, 30, 24, 0, "Air Crash Investigation")
        ),
        "Kids" to listOf(
            EpgSlot(0, 0, 6, 0, "Late Night Cartoons & Bedtime Stories"),
            EpgSlot(6, 0, 8, 30, "Morning Toons & Fun Adventures"),
            EpgSlot(8, 30, 11, 30, "Oggy and the Cockroaches Special"),
            EpgSlot(11, 30, 14, 30, "Honey Bunny Ka Jholmaal"),
            EpgSlot(14, 30, 17, 30, "Chhota Bheem / Motu Patlu"),
            EpgSlot(17, 30, 20, 0, "Super Wings & Animation Mania"),
            EpgSlot(20, 0, 22, 0, "Prime Time Cartoons & Comedy"),
            EpgSlot(22, 0, 24, 0, "Classic Animated Fun")
        ),
        "Regional" to listOf(
            EpgSlot(0, 0, 6, 0, "Regional Retro Classics"),
            EpgSlot(6, 0, 9, 0, "Bhakti Sangeet & Morning Darshan"),
            EpgSlot(9, 0, 12, 0, "Regional Morning Drama & Cooking"),
            EpgSlot(12, 0, 15, 0, "Matinee Regional Blockbuster"),
            EpgSlot(15, 0, 18, 0, "Afternoon Cultural Serials"),
            EpgSlot(18, 0, 20, 0, "Evening Family Dramas"),
            EpgSlot(20, 0, 21, 30, "Prime Time Regional Superhit Serial"),
            EpgSlot(21, 30, 23, 0, "Mega Reality Show / Comedy"),
            EpgSlot(23, 0, 24, 0, "Late Night Highlights")
        ),
        "Entertainment" to listOf(
            EpgSlot(0, 0, 6, 0, "Late Night Entertainment Highlights"),
            EpgSlot(6, 0, 9, 0, "Bhakti & Morning Serials"),
            EpgSlot(9, 0, 12, 0, "Morning Superhit Drama"),
            EpgSlot(12, 0, 15, 0, "Afternoon Family Shows"),
            EpgSlot(15, 0, 18, 0, "Comedy & Daily Soap Rewind"),
            EpgSlot(18, 0, 20, 0, "Evening Special Telecast"),
            EpgSlot(20, 0, 21, 30, "Prime Time Family Drama"),
            EpgSlot(21, 30, 23, 0, "Mega Reality Episode"),
            EpgSlot(23, 0, 24, 0, "Late Night Recap & Best Scenes")
        )
    )

    /**
     * One timetable entry. enrich reads sH * 60 + sM as its start and eH * 60 + eM as its end,
     * both in minutes from midnight, and shows title as the program name. An end of 24:00 is 1440
     * and closes the day exactly. An end past that, e.g. eH 25, eM 0 = 1500, is read as 01:00 the
     * next morning. Start is inclusive and end is exclusive.
     */
    data class EpgSlot(val sH: Int, val sM: Int, val eH: Int, val eM: Int, val title: String)

    /**
     * Returns a copy of the channel with current and next program, the slot times as text, and a
     * progress fraction. It reads the clock, picks a timetable, scans it for the slot covering
     * now, then derives elapsed and total minutes of that slot. The input channel is not changed.
     * Two calls a minute apart can return different slots, since the result depends on the moment
     * of the call.
     */
    fun enrich(channel: LiveTvChannel): LiveTvChannel {
        // A fixed zone makes the hour and minute Indian wall-clock time whatever the device's own
        // zone is. The slot tables are written in that zone, so a device set to another zone still
        // lands in the intended slot.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"))
        // HOUR_OF_DAY is the 24-hour field, 0 to 23, which matches the 24-hour slot tables. The
        // 12-hour HOUR field would put 13:00 and 01:00 in the same slot.
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)
        // Minute of the day, from 0 to 1439. For example, 21:45 gives 21 * 60 + 45 = 1305, which
        // is compared against slot bounds in the same unit.
        val totalMinutes = currentHour * 60 + currentMinute

        // Lookup order is the exact channel id first, then the exact category string, then the
        // Entertainment timetable. A channel whose id has its own entry ignores its category
        // entirely. A category spelled with different case or text than a key falls through to
        // Entertainment. The non-null assertion only holds while that key stays in the category
        // table.
        val schedule = CHANNEL_SCHEDULES[channel.id] ?: CATEGORY_SCHEDULES[channel.category] ?: CATEGORY_SCHEDULES["Entertainment"]!!

        // Find the slot covering the current minute of the day
        var activeSlotIndex = -1
        // Scans slots in list order and stops at the first match. If two slots overlap, the
        // earlier-listed one wins. The index found here is also what decides which slot counts as
        // next.
        for (i in schedule.indices) {
            val slot = schedule[i]
            val sH = slot.sH
            val sM = slot.sM
            val eH = slot.eH
            val eM = slot.eM

            // Converting both bounds to minutes of the day lets one integer comparison handle any
            // hour and minute. For example, 20:30 becomes 1230.
            val startMins = sH * 60 + sM
            // The end can exceed 1440 for a slot that runs past midnight. For example, 23:30 to
            // 25:00 gives 1500.
            val endMins = eH * 60 + eM

            // Only an end strictly past 1440 is treated as crossing midnight. An end of exactly
            // 24:00 = 1440 takes the plain branch, where totalMinutes < 1440 always holds, so that
            // slot runs to 23:59.
            val isMatch = if (endMins > 1440) {
                // A midnight-crossing slot matches either late on its own day or early the next
                // day. For 23:00 to 25:00, start is 1380 and the wrapped end is 1500 - 1440 = 60.
                // So 23:40 (1420) matches by the first test and 00:30 (30) by the second, while
                // 01:00 (60) does not.
                totalMinutes >= startMins || totalMinutes < (endMins - 1440)
            } else {
                // This is a half-open interval. At 09:00 (540), a 06:00 to 09:00 slot fails (540 <
                // 540 is false) and a 09:00 slot matches, so each boundary minute belongs to the
                // later program.
                totalMinutes >= startMins && totalMinutes < endMins
            }

            // Remembering the index rather than the slot lets the code below find the following
            // entry in the same list.
            if (isMatch) {
                activeSlotIndex = i
                // Breaking keeps the first match, so any later overlapping slot is never reached.
                break
            }
        }

        // No slot covered the current minute. This happens when the timetable leaves a gap: a list
        // whose last slot ends at 24:00 and whose first starts at 01:00 leaves 00:00 to 00:59
        // uncovered. An empty list also lands here, because the loop never runs. That early return
        // also keeps the modulo on schedule.size below from seeing zero.
        if (activeSlotIndex == -1) {
            // Keeps whatever program text the channel already carried, unless it is blank or
            // exactly "Live Broadcast". In either of those cases it shows "Live Telecast
            // Broadcast". The comparison is exact and case-sensitive.
            val fallbackProgram = if (channel.currentProgram.isNotBlank() && channel.currentProgram != "Live Broadcast") channel.currentProgram else "Live Telecast Broadcast"
            // Builds a synthetic window from the top of the current hour to the top of the next,
            // wrapping 23 to "00:00". Progress is the minute over 60, clamped to 0.1 to 0.9. At
            // 14:45 that gives 0.75; at 14:03, 0.05 becomes 0.1; at 14:58, about 0.97 becomes 0.9.
            // nextProgram is not passed to copy, so it keeps the channel's existing value.
            return channel.copy(
                currentProgram = fallbackProgram,
                programStartTime = String.format("%02d:00", currentHour),
                programEndTime = String.format("%02d:00", (currentHour + 1) % 24),
                programProgress = (currentMinute / 60f).coerceIn(0.1f, 0.9f)
            )
        }

        // A slot matched, so the index is within range and the list has at least one entry.
        val activeSlot = schedule[activeSlotIndex]
        // The modulo wraps from the last entry back to the first. In an 11-slot list, index 10
        // gives (10 + 1) % 11 = 0, so the late-night slot is followed by the list's first,
        // early-morning slot. In a one-slot list, the next program is the same slot.
        val nextSlot = schedule[(activeSlotIndex + 1) % schedule.size]

        // These are the same minute offsets the loop computed, recomputed here because the loop's
        // locals are out of scope.
        val startMinsOfDay = activeSlot.sH * 60 + activeSlot.sM
        val endMinsOfDay = activeSlot.eH * 60 + activeSlot.eM

        // Minutes since the slot started. When now is earlier than the start, the slot must have
        // begun the previous evening and crossed midnight, so the rest of that day is added. For
        // 23:00 to 25:00 at 00:30: 30 + (1440 - 1380) = 90.
        val elapsed = if (totalMinutes >= startMinsOfDay) totalMinutes - startMinsOfDay else totalMinutes + (1440 - startMinsOfDay)
        // Slot length in minutes. A slot written with an hour past 24 still has end > start: 1500
        // - 1380 = 120. The other branch adds a day when end is not after start, so 23:00 written
        // as ending 01:00 also gives 60 + (1440 - 1380) = 120, and equal start and end gives 1440.
        val duration = if (endMinsOfDay > startMinsOfDay) endMinsOfDay - startMinsOfDay else endMinsOfDay + (1440 - startMinsOfDay)
        // The guard divides by 60 if duration were not positive. The clamp keeps the bar visibly
        // started and never quite full. For 23:00 to 01:00 at 00:30, 90 / 120 = 0.75 is unchanged.
        // At exactly 23:00, 0 becomes 0.08. At 00:59, 119 / 120 ≈ 0.99 becomes 0.95.
        val progress = (elapsed.toFloat() / (if (duration > 0) duration else 60)).coerceIn(0.08f, 0.95f)

        // Hours go through % 24 so times past midnight read as clock times: eH 25 prints "01:00"
        // and eH 24 prints "00:00". Minutes are zero-padded, so 9 and 30 print "09:30". The start
        // hour gets the same wrap.
        return channel.copy(
            currentProgram = activeSlot.title,
            nextProgram = nextSlot.title,
            programStartTime = String.format("%02d:%02d", activeSlot.sH % 24, activeSlot.sM),
            programEndTime = String.format("%02d:%02d", activeSlot.eH % 24, activeSlot.eM),
            programProgress = progress
        )
    }

    /**
     * Returns a new list of the same size and order, with each channel enriched independently.
     * Each enrich call reads the clock itself, so a list processed across a minute boundary can
     * have channels judged at two different minutes. An empty input gives an empty list.
     */
    fun enrichList(channels: List<LiveTvChannel>): List<LiveTvChannel> {
        return channels.map { enrich(it) }
    }
}
