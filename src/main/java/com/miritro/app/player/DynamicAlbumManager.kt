/*
 * Builds song lists around a chosen song from one in-memory pool. The pool is made of a built-in
 * seed catalog, a mutable external catalog, and the player's queue, continue-listening, playlist
 * and history lists. Both public operations filter the pool the same way: they drop long or
 * compilation-like tracks, keep only the chosen song's language, and collapse entries whose
 * normalized titles collide. getBackfillSongs returns a ranked list and changes no state.
 * buildAlbumForSong orders up to 30 tracks with the chosen song first and publishes the result
 * through the observable currentAlbum property. Pool order decides which copy of a repeated title
 * survives.
 */
package com.miritro.app.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.miritro.app.data.model.SongItem

/**
 * A singleton object, so externalCatalog and currentAlbum are shared by every caller in the
 * process, and every build reads whatever the shared lists hold at that moment.
 */
object DynamicAlbumManager {

    /**
     * Read again on every getBackfillSongs and buildAlbumForSong call and placed after the seed
     * tracks in both pools, so an entry whose normalized title matches a seed title is dropped in
     * favour of the seed. It is a plain MutableList rather than Compose state, so adding to it
     * does not by itself trigger recomposition; changes only show up in the next build.
     */
    val externalCatalog = mutableListOf<SongItem>()

    /**
     * Built-in catalog of 106 tracks grouped under the labels Hindi, Punjabi, Bhojpuri, Haryanvi
     * and English; it is always part of both pools whatever the other sources hold. Language
     * filters compare these labels after trimming and lowercasing, so a song tagged "hindi " still
     * matches "Hindi" entries. Ids must stay unique, because the album builder and the second
     * backfill tier dedupe by id. Seeds precede the external and player lists in both pools, so a
     * seed entry wins any normalized-title collision with them.
     */
    val masterSeedTracks = listOf(
        // --- HINDI (33) ---
        SongItem("cm_hin_1", "Chaleya", "Arijit Singh, Anirudh, Shilpa Rao", "Jawan", "03:20", 200, "Hindi", "https://c.saavncdn.com/026/Jawan-Hindi-2023-20230905175949-500x500.jpg", "", "320kbps Lossless", false, false, 0, "650M views", "jiosaavn", "VAdGW7QDJiU"),
        SongItem("cm_hin_2", "Satranga", "Arijit Singh", "Animal", "04:31", 271, "Hindi", "https://c.saavncdn.com/092/Animal-Hindi-2023-20231124191036-500x500.jpg", "", "320kbps Lossless", false, false, 0, "580M views", "jiosaavn", "9DGgiYYPr58"),
        SongItem("cm_hin_3", "Pehle Bhi Main", "Vishal Mishra, Raj Shekhar", "Animal", "04:10", 250, "Hindi", "https://c.saavncdn.com/092/Animal-Hindi-2023-20231124191036-500x500.jpg", "", "320kbps Lossless", false, false, 0, "490M views", "jiosaavn", "QKMTreKTpug"),
        SongItem("cm_hin_4", "O Maahi", "Arijit Singh, Pritam", "Dunki", "03:53", 233, "Hindi", "https://c.saavncdn.com/716/Dunki-Drop-5-O-Maahi-Hindi-2023-20231211171007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "420M views", "jiosaavn", "pCYojfACnzQ"),
        SongItem("cm_hin_5", "Lutt Putt Gaya", "Arijit Singh, Pritam", "Dunki", "03:42", 222, "Hindi", "https://c.saavncdn.com/716/Dunki-Drop-5-O-Maahi-Hindi-2023-20231211171007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "390M views", "jiosaavn", "MeBJ5ERJZU4"),
        SongItem("cm_hin_6", "Arjan Vailly", "Bhupinder Babbal, Manan Bhardwaj", "Animal", "03:02", 182, "Hindi", "https://c.saavncdn.com/092/Animal-Hindi-2023-20231124191036-500x500.jpg", "", "320kbps Lossless", false, false, 0, "350M views", "jiosaavn", "0hYehuznQac"),
        SongItem("cm_hin_7", "Hua Main", "Raghav Chaitanya, Pritam", "Animal", "04:37", 277, "Hindi", "https://c.saavncdn.com/092/Animal-Hindi-2023-20231124191036-500x500.jpg", "", "320kbps Lossless", false, false, 0, "310M views", "jiosaavn", "xG6sOnqd7WM"),
        SongItem("cm_hin_8", "Apna Bana Le", "Arijit Singh, Sachin-Jigar", "Bhediya", "04:21", 261, "Hindi", "https://c.saavncdn.com/046/Bhediya-Hindi-2022-20221125081008-500x500.jpg", "", "320kbps Lossless", false, false, 0, "520M views", "jiosaavn", "u2NAuswnTKs"),
        SongItem("cm_hin_9", "Kesariya", "Arijit Singh, Pritam", "Brahmastra", "04:28", 268, "Hindi", "https://c.saavncdn.com/820/Brahmastra-Original-Motion-Picture-Soundtrack-Hindi-2022-20221006144018-500x500.jpg", "", "320kbps Lossless", false, false, 0, "610M views", "jiosaavn", "g6fnFALEseI"),
        SongItem("cm_hin_10", "Rasiya", "Shreya Ghoshal, Tushar Joshi", "Brahmastra", "04:55", 295, "Hindi", "https://c.saavncdn.com/820/Brahmastra-Original-Motion-Picture-Soundtrack-Hindi-2022-20221006144018-500x500.jpg", "", "320kbps Lossless", false, false, 0, "280M views", "jiosaavn", "rBQ4cGuwohM"),
        SongItem("cm_hin_11", "Deva Deva", "Arijit Singh, Jonita Gandhi", "Brahmastra", "04:39", 279, "Hindi", "https://c.saavncdn.com/820/Brahmastra-Original-Motion-Picture-Soundtrack-Hindi-2022-20221006144018-500x500.jpg", "", "320kbps Lossless", false, false, 0, "340M views", "jiosaavn", "dzDWx4hPL2I"),
        SongItem("cm_hin_12", "Tere Hawaale", "Arijit Singh, Shilpa Rao", "Laal Singh Chaddha", "05:50", 350, "Hindi", "https://c.saavncdn.com/090/Laal-Singh-Chaddha-Hindi-2022-20220805174008-500x500.jpg", "", "320kbps Lossless", false, false, 0, "290M views", "jiosaavn", "2CXSw1oPj3I"),
        SongItem("cm_hin_13", "Tum Se Hi", "Mohit Chauhan, Pritam", "Jab We Met", "05:23", 323, "Hindi", "https://c.saavncdn.com/045/Jab-We-Met-Hindi-2007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "430M views", "jiosaavn", "Cb6wuzOurPc"),
        SongItem("cm_hin_14", "Ye Ishq Hai", "Shreya Ghoshal, Pritam", "Jab We Met", "04:44", 284, "Hindi", "https://c.saavncdn.com/045/Jab-We-Met-Hindi-2007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "320M views", "jiosaavn", "TwF4tWfBMSs"),
        SongItem("cm_hin_15", "Mauja Hi Mauja", "Mika Singh, Pritam", "Jab We Met", "04:04", 244, "Hindi", "https://c.saavncdn.com/045/Jab-We-Met-Hindi-2007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "270M views", "jiosaavn", "aPHsp9X2mBE"),
        SongItem("cm_hin_16", "Bekhayali", "Sachet Tandon", "Kabir Singh", "06:11", 371, "Hindi", "https://c.saavncdn.com/062/Kabir-Singh-Hindi-2019-20240409171007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "550M views", "jiosaavn", "VOLKJJvfAbg"),
        SongItem("cm_hin_17", "Tujhe Kitna Chahne Lage", "Arijit Singh, Mithoon", "Kabir Singh", "04:44", 284, "Hindi", "https://c.saavncdn.com/062/Kabir-Singh-Hindi-2019-20240409171007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "610M views", "jiosaavn", "2IGDsD-dLF8"),
        SongItem("cm_hin_18", "Mere Sohneya", "Sachet Tandon, Parampara Tandon", "Kabir Singh", "03:13", 193, "Hindi", "https://c.saavncdn.com/062/Kabir-Singh-Hindi-2019-20240409171007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "380M views", "jiosaavn", "5W2Qm_n7GGQ"),
        SongItem("cm_hin_19", "Kaise Hua", "Vishal Mishra", "Kabir Singh", "03:54", 234, "Hindi", "https://c.saavncdn.com/062/Kabir-Singh-Hindi-2019-20240409171007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "420M views", "jiosaavn", "ELhODBCcojA"),
        SongItem("cm_hin_20", "Tum Hi Ho", "Arijit Singh, Mithoon", "Aashiqui 2", "04:22", 262, "Hindi", "https://c.saavncdn.com/649/Aashiqui-2-Hindi-2013-500x500.jpg", "", "320kbps Lossless", false, false, 0, "790M views", "jiosaavn", "10iV-krF-6g"),
        SongItem("cm_hin_21", "Sunn Raha Hai", "Ankit Tiwari", "Aashiqui 2", "06:30", 390, "Hindi", "https://c.saavncdn.com/649/Aashiqui-2-Hindi-2013-500x500.jpg", "", "320kbps Lossless", false, false, 0, "390M views", "jiosaavn", "z3UHfi9vpbc"),
        SongItem("cm_hin_22", "Chahun Main Ya Naa", "Arijit Singh, Palak Muchhal", "Aashiqui 2", "05:04", 304, "Hindi", "https://c.saavncdn.com/649/Aashiqui-2-Hindi-2013-500x500.jpg", "", "320kbps Lossless", false, false, 0, "470M views", "jiosaavn", "jazrixVDB3o"),
        SongItem("cm_hin_23", "Dil Diyan Gallan", "Atif Aslam", "Tiger Zinda Hai", "05:20", 320, "Hindi", "https://c.saavncdn.com/293/Tiger-Zinda-Hai-Hindi-2017-20171212-500x500.jpg", "", "320kbps Lossless", false, false, 0, "720M views", "jiosaavn", "POvFEQaK634"),
        SongItem("cm_hin_24", "Ghungroo", "Arijit Singh, Shilpa Rao", "War", "05:02", 302, "Hindi", "https://c.saavncdn.com/229/War-Hindi-2019-20191001192809-500x500.jpg", "", "320kbps Lossless", false, false, 0, "510M views", "jiosaavn", "caySD0OJJvk"),
        SongItem("cm_hin_25", "Besharam Rang", "Shilpa Rao, Caralisa", "Pathaan", "04:18", 258, "Hindi", "https://c.saavncdn.com/949/Pathaan-Hindi-2022-20221222104158-500x500.jpg", "", "320kbps Lossless", false, false, 0, "480M views", "jiosaavn", "PkNk4ScHAhM"),
        SongItem("cm_hin_26", "Jhoome Jo Pathaan", "Arijit Singh, Sukriti Kakar", "Pathaan", "03:28", 208, "Hindi", "https://c.saavncdn.com/949/Pathaan-Hindi-2022-20221222104158-500x500.jpg", "", "320kbps Lossless", false, false, 0, "690M views", "jiosaavn", "dzKSxDEAMDY"),
        SongItem("cm_hin_27", "Zinda Banda", "Anirudh Ravichander", "Jawan", "04:24", 264, "Hindi", "https://c.saavncdn.com/026/Jawan-Hindi-2023-20230905175949-500x500.jpg", "", "320kbps Lossless", false, false, 0, "310M views", "jiosaavn", "nuaxkTOSPX8"),
        SongItem("cm_hin_28", "Namo Namo", "Amit Trivedi", "Kedarnath", "05:22", 322, "Hindi", "https://c.saavncdn.com/624/Kedarnath-Hindi-2018-20190219124443-500x500.jpg", "", "320kbps Lossless", false, false, 0, "460M views", "jiosaavn", "dx4Teh-nv3A"),
        SongItem("cm_hin_29", "Qaafirana", "Arijit Singh, Nikhita Gandhi", "Kedarnath", "05:42", 342, "Hindi", "https://c.saavncdn.com/624/Kedarnath-Hindi-2018-20190219124443-500x500.jpg", "", "320kbps Lossless", false, false, 0, "380M views", "jiosaavn", "pKwNDsBxXRA"),
        SongItem("cm_hin_30", "Phir Aur Kya Chahiye", "Arijit Singh, Sachin-Jigar", "Zara Hatke Zara Bachke", "04:26", 266, "Hindi", "https://c.saavncdn.com/714/Zara-Hatke-Zara-Bachke-Hindi-2023-20230531184008-500x500.jpg", "", "320kbps Lossless", false, false, 0, "390M views", "jiosaavn", "w8Yq_huwCrM"),
        SongItem("cm_hin_31", "Agar Tum Saath Ho", "Arijit Singh, Alka Yagnik", "Tamasha", "05:41", 341, "Hindi", "https://c.saavncdn.com/839/Tamasha-Hindi-2015-500x500.jpg", "", "320kbps Lossless", false, false, 0, "680M views", "jiosaavn", "sK7riqg2mr4"),
        SongItem("cm_hin_32", "Raataan Lambiyan", "Jubin Nautiyal, Asees Kaur", "Shershaah", "03:50", 230, "Hindi", "https://c.saavncdn.com/832/Shershaah-Original-Motion-Picture-Soundtrack-Hindi-2021-20210815181610-500x500.jpg", "", "320kbps Lossless", false, false, 0, "850M views", "jiosaavn", "orYf6VDtj_k"),
        SongItem("cm_hin_33", "Ranjha", "B Praak, Jasleen Royal", "Shershaah", "03:48", 228, "Hindi", "https://c.saavncdn.com/832/Shershaah-Original-Motion-Picture-Soundtrack-Hindi-2021-20210815181610-500x500.jpg", "", "320kbps Lossless", false, false, 0, "610M views", "jiosaavn", "V7LwfY5U5WI"),

        // --- PUNJABI (20) ---
        SongItem("cm_pun_1", "Lover", "Diljit Dosanjh", "MoonChild Era", "03:12", 192, "Punjabi", "https://c.saavncdn.com/293/MoonChild-Era-Punjabi-2021-20210822181008-500x500.jpg", "", "320kbps Lossless", false, false, 0, "320M views", "jiosaavn", "aoIhamvZKdQ"),
        SongItem("cm_pun_2", "Born to Shine", "Diljit Dosanjh", "G.O.A.T.", "03:33", 213, "Punjabi", "https://c.saavncdn.com/001/G-O-A-T--Punjabi-2020-20200729171732-500x500.jpg", "", "320kbps Lossless", false, false, 0, "410M views", "jiosaavn", "iLHEGrNVf5Y"),
        SongItem("cm_pun_3", "G.O.A.T.", "Diljit Dosanjh", "G.O.A.T.", "03:43", 223, "Punjabi", "https://c.saavncdn.com/001/G-O-A-T--Punjabi-2020-20200729171732-500x500.jpg", "", "320kbps Lossless", false, false, 0, "390M views", "jiosaavn", "tAizFLCucdY"),
        SongItem("cm_pun_4", "Case", "Diljit Dosanjh", "Ghost", "02:55", 175, "Punjabi", "https://c.saavncdn.com/152/Ghost-Punjabi-2023-20230928181659-500x500.jpg", "", "320kbps Lossless", false, false, 0, "280M views", "jiosaavn", "NazIhA_VQWI"),
        SongItem("cm_pun_5", "295", "Sidhu Moose Wala", "Moosetape", "04:30", 270, "Punjabi", "https://c.saavncdn.com/112/Moosetape-Punjabi-2021-20210514125828-500x500.jpg", "", "320kbps Lossless", false, false, 0, "680M views", "jiosaavn", "QYvfY4MtLAI"),
        SongItem("cm_pun_6", "The Last Ride", "Sidhu Moose Wala, Wazir Patar", "No Name", "04:22", 262, "Punjabi", "https://c.saavncdn.com/112/Moosetape-Punjabi-2021-20210514125828-500x500.jpg", "", "320kbps Lossless", false, false, 0, "520M views", "jiosaavn", "6xoB4ZiKKn0"),
        SongItem("cm_pun_7", "Same Beef", "Sidhu Moose Wala, Bohemia", "Single", "04:42", 282, "Punjabi", "https://c.saavncdn.com/112/Moosetape-Punjabi-2021-20210514125828-500x500.jpg", "", "320kbps Lossless", false, false, 0, "560M views", "jiosaavn", "lzgfqc9duik"),
        SongItem("cm_pun_8", "Softly", "Karan Aujla, Ikky", "Making Memories", "02:35", 155, "Punjabi", "https://c.saavncdn.com/645/Making-Memories-Punjabi-2023-20230818104523-500x500.jpg", "", "320kbps Lossless", false, false, 0, "450M views", "jiosaavn", "-Chif1XK2e8"),
        SongItem("cm_pun_9", "White Brown Black", "Karan Aujla, Avvy Sra", "Single", "03:00", 180, "Punjabi", "https://c.saavncdn.com/645/Making-Memories-Punjabi-2023-20230818104523-500x500.jpg", "", "320kbps Lossless", false, false, 0, "390M views", "jiosaavn", "BtQp2U6hJII"),
        SongItem("cm_pun_10", "Brown Munde", "AP Dhillon, Gurinder Gill", "Not by Chance", "04:06", 246, "Punjabi", "https://c.saavncdn.com/712/Brown-Munde-Punjabi-2020-20200917085341-500x500.jpg", "", "320kbps Lossless", false, false, 0, "780M views", "jiosaavn", "VNs_cCtdbPc"),
        SongItem("cm_pun_11", "With You", "AP Dhillon", "Single", "02:34", 154, "Punjabi", "https://c.saavncdn.com/712/Brown-Munde-Punjabi-2020-20200917085341-500x500.jpg", "", "320kbps Lossless", false, false, 0, "410M views", "jiosaavn", "fe9udc210tM"),
        SongItem("cm_pun_12", "Excuses", "AP Dhillon, Gurinder Gill", "Single", "02:56", 176, "Punjabi", "https://c.saavncdn.com/712/Brown-Munde-Punjabi-2020-20200917085341-500x500.jpg", "", "320kbps Lossless", false, false, 0, "520M views", "jiosaavn", "38Hc9vK5OF4"),
        SongItem("cm_pun_13", "Cheques", "Shubh", "Still Rollin", "03:03", 183, "Punjabi", "https://c.saavncdn.com/912/Still-Rollin-Punjabi-2023-20230519101008-500x500.jpg", "", "320kbps Lossless", false, false, 0, "490M views", "jiosaavn", "DAqxAqq_jhg"),
        SongItem("cm_pun_14", "No Love", "Shubh", "Single", "02:50", 170, "Punjabi", "https://c.saavncdn.com/912/Still-Rollin-Punjabi-2023-20230519101008-500x500.jpg", "", "320kbps Lossless", false, false, 0, "420M views", "jiosaavn", "6RrEQJNZwPQ"),
        SongItem("cm_pun_15", "Baller", "Shubh, Ikky", "Single", "02:28", 148, "Punjabi", "https://c.saavncdn.com/912/Still-Rollin-Punjabi-2023-20230519101008-500x500.jpg", "", "320kbps Lossless", false, false, 0, "470M views", "jiosaavn", "xR3V5Ow2dTI"),
        SongItem("cm_pun_16", "Filhall", "B Praak, Jaani", "Single", "04:15", 255, "Punjabi", "https://c.saavncdn.com/152/Ghost-Punjabi-2023-20230928181659-500x500.jpg", "", "320kbps Lossless", false, false, 0, "890M views", "jiosaavn", "hMy5za-m5Ew"),
        SongItem("cm_pun_17", "Mann Bharrya", "B Praak, Jaani", "Single", "04:35", 275, "Punjabi", "https://c.saavncdn.com/152/Ghost-Punjabi-2023-20230928181659-500x500.jpg", "", "320kbps Lossless", false, false, 0, "620M views", "jiosaavn", "M_iTjuEO1zc"),
        SongItem("cm_pun_18", "Blue Eyes", "Yo Yo Honey Singh", "Single", "03:40", 220, "Punjabi", "https://c.saavncdn.com/219/Desi-Kalakaar-Hindi-2014-500x500.jpg", "", "320kbps Lossless", false, false, 0, "780M views", "jiosaavn", "zwC2odoKM3o"),
        SongItem("cm_pun_19", "Desi Kalakaar", "Yo Yo Honey Singh", "Desi Kalakaar", "04:19", 259, "Punjabi", "https://c.saavncdn.com/219/Desi-Kalakaar-Hindi-2014-500x500.jpg", "", "320kbps Lossless", false, false, 0, "650M views", "jiosaavn", "jTg15DrXhB0"),
        SongItem("cm_pun_20", "Dope Shope", "Yo Yo Honey Singh, Deep Money", "International Villager", "03:09", 189, "Punjabi", "https://c.saavncdn.com/492/International-Villager-Punjabi-2011-500x500.jpg", "", "320kbps Lossless", false, false, 0, "590M views", "jiosaavn", "usdMie3BGIk"),

        // --- BHOJPURI (23) ---
        SongItem("cm_bho_1", "Lollipop Lagelu", "Pawan Singh", "Lollipop Lagelu", "03:45", 225, "Bhojpuri", "https://c.saavncdn.com/150/Lollipop-Lagelu-2-Bhojpuri-2022-20220830032440-500x500.jpg", "", "320kbps Lossless", false, false, 0, "920M views", "jiosaavn", "Gr8G_ldltDE"),
        SongItem("cm_bho_2", "Pudina Ae Haseena", "Pawan Singh, Anupama Yadav", "Single", "04:10", 250, "Bhojpuri", "https://c.saavncdn.com/045/Pudina-Ae-Haseena-Bhojpuri-2021-20220729214447-500x500.jpg", "", "320kbps Lossless", false, false, 0, "850M views", "jiosaavn", "ua-bwaciKAM"),
        SongItem("cm_bho_3", "Raate Diya Butake", "Pawan Singh, Amrapali Dubey", "Satya", "04:05", 245, "Bhojpuri", "https://c.saavncdn.com/515/Satya-Bhojpuri-2017-20220916100759-500x500.jpg", "", "320kbps Lossless", false, false, 0, "610M views", "jiosaavn", "YDIg-NVfInU"),
        SongItem("cm_bho_4", "Chhalakata Hamro Jawaniya", "Pawan Singh, Priyanka Singh", "Bhojpuriya Raja", "03:52", 232, "Bhojpuri", "https://c.saavncdn.com/936/Bhojpuriya-Raja-Bhojpuri-2016-500x500.jpg", "", "320kbps Lossless", false, false, 0, "780M views", "jiosaavn", "c4JD7rEtIj8"),
        SongItem("cm_bho_5", "Hari Hari Odhani", "Pawan Singh, Anupama Yadav", "Single", "03:34", 214, "Bhojpuri", "https://c.saavncdn.com/507/Hari-Hari-Odhani-Bhojpuri-2022-20221104131249-500x500.jpg", "", "320kbps Lossless", false, false, 0, "480M views", "jiosaavn", "sABN7goDbZ8"),
        SongItem("cm_bho_6", "Dhibari Me Rahue Na Tel", "Pawan Singh, Shilpi Raj", "Single", "03:30", 210, "Bhojpuri", "https://c.saavncdn.com/934/Crack-Fighter-Bhojpuri-2020-20220813181109-500x500.jpg", "", "320kbps Lossless", false, false, 0, "390M views", "jiosaavn", "eD3OfdftW_A"),
        SongItem("cm_bho_7", "Kamariya Bole", "Khesari Lal Yadav", "Bhojpuri Dhamaka", "03:20", 200, "Bhojpuri", "https://c.saavncdn.com/572/Hit-s-Of-Khesari-Lal-Yadav-Bhojpuri-2019-20190423115424-500x500.jpg", "", "320kbps Lossless", false, false, 0, "560M views", "jiosaavn", "xgTYYBQykJs"),
        SongItem("cm_bho_8", "Nathuniya", "Khesari Lal Yadav, Priyanka Singh", "Single", "03:48", 228, "Bhojpuri", "https://c.saavncdn.com/552/Khesari-Lal-Yadav-Bhojpuri-Hit-Machine-Bhojpuri-2022-20220606163613-500x500.jpg", "", "320kbps Lossless", false, false, 0, "510M views", "jiosaavn", "fnnKUh0NmpE"),
        SongItem("cm_bho_9", "Lahanga Me AC", "Khesari Lal Yadav, Shilpi Raj", "Single", "03:35", 215, "Bhojpuri", "https://c.saavncdn.com/572/Hit-s-Of-Khesari-Lal-Yadav-Bhojpuri-2019-20190423115424-500x500.jpg", "", "320kbps Lossless", false, false, 0, "440M views", "jiosaavn", "ayLRDypkFfI"),
        SongItem("cm_bho_10", "Bas Kar Pagli", "Khesari Lal Yadav, Shilpi Raj", "Single", "03:15", 195, "Bhojpuri", "https://c.saavncdn.com/810/Bas-Kar-Pagli-Bhojpuri-2021-20240208123203-500x500.jpg", "", "320kbps Lossless", false, false, 0, "380M views", "jiosaavn", "91fPPp_Hb68"),
        SongItem("cm_bho_11", "Pagal Banaibe", "Khesari Lal Yadav, Priyanka Singh", "Single", "03:38", 218, "Bhojpuri", "https://c.saavncdn.com/665/Bhojpuri-Holi-Songs-Bhojpuri-2025-20250304215045-500x500.jpg", "", "320kbps Lossless", false, false, 0, "410M views", "jiosaavn", "celfRip-VA8"),
        SongItem("cm_bho_12", "Raja Ji Khoon Kaida", "Shilpi Raj, Neelkamal Singh", "Single", "03:42", 222, "Bhojpuri", "https://c.saavncdn.com/488/Raja-Ji-Khoon-Kaida-Bhojpuri-2021-20211228192525-500x500.jpg", "", "320kbps Lossless", false, false, 0, "390M views", "jiosaavn", "nbU9fQFi5fY"),
        SongItem("cm_bho_13", "Raja Ji Ke Dilwa", "Shilpi Raj", "Single", "03:20", 200, "Bhojpuri", "https://c.saavncdn.com/507/Dilwa-Pe-Karatara-Raj-Raja-ji-Unknown-2025-20251202114937-500x500.jpg", "", "320kbps Lossless", false, false, 0, "310M views", "jiosaavn", "cQM55aOrZCg"),
        SongItem("cm_bho_14", "Aara Hile Chhapra Hile", "Manoj Tiwari", "Single", "04:45", 285, "Bhojpuri", "https://c.saavncdn.com/222/Khoon-Paseena-Bhojpuri-2012-20221212010147-500x500.jpg", "", "320kbps Lossless", false, false, 0, "420M views", "jiosaavn", "IWdcOOnLwEs"),
        SongItem("cm_bho_15", "Rinkiya Ke Papa", "Manoj Tiwari", "Single", "04:12", 252, "Bhojpuri", "https://c.saavncdn.com/416/Uparwali-Ke-Chakkar-Mein-Bhojpuri-2002-20230807204717-500x500.jpg", "", "320kbps Lossless", false, false, 0, "580M views", "jiosaavn", "2Mv8UOiyTq0"),
        SongItem("cm_bho_16", "Bagalwali Jaan Mareli", "Manoj Tiwari", "Single", "04:22", 262, "Bhojpuri", "https://c.saavncdn.com/545/Bagalwali-Bhojpuri-2000-20230925164015-500x500.jpg", "", "320kbps Lossless", false, false, 0, "370M views", "jiosaavn", "nf2ONeq99hQ"),
        SongItem("cm_bho_17", "Nirahua Satal Rahe", "Dinesh Lal Yadav Nirahua", "Single", "04:15", 255, "Bhojpuri", "https://c.saavncdn.com/802/Nirhaua-Satal-Rahe-Bhojpuri-2017-20221220143614-500x500.jpg", "", "320kbps Lossless", false, false, 0, "360M views", "jiosaavn", "OB3_e8Zv9So"),
        SongItem("cm_bho_18", "Table Pe Level Mili", "Dinesh Lal Yadav, Amrapali Dubey", "Single", "03:30", 210, "Bhojpuri", "https://c.saavncdn.com/984/Ae-Raja-Hamke-Banaras-Ghumai-Da-Bhojpuri-2023-20241211141202-500x500.jpg", "", "320kbps Lossless", false, false, 0, "330M views", "jiosaavn", "0RIEDXAOC9E"),
        SongItem("cm_bho_19", "Hello Kaun", "Ritesh Pandey, Sneh Upadhya", "Single", "03:35", 215, "Bhojpuri", "https://c.saavncdn.com/448/Hello-Koun-Bhojpuri-2019-20230516011152-500x500.jpg", "", "320kbps Lossless", false, false, 0, "950M views", "jiosaavn", "0hGGaVCCqPk"),
        SongItem("cm_bho_20", "Piyawa Se Pahile", "Ritesh Pandey", "Single", "04:15", 255, "Bhojpuri", "https://c.saavncdn.com/392/Piyawa-Se-Pahile-Bhojpuri-2017-20220916101108-500x500.jpg", "", "320kbps Lossless", false, false, 0, "620M views", "jiosaavn", "e8Yk5C5GL1g"),
        SongItem("cm_bho_21", "Naach Re Patarki", "Arvind Akela Kallu, Shilpi Raj", "Single", "03:25", 205, "Bhojpuri", "https://c.saavncdn.com/283/Dupatta-Katal-Kare-Womens-Day-Special-Bhojpuri-2023-20230223103215-500x500.jpg", "", "320kbps Lossless", false, false, 0, "480M views", "jiosaavn", "lT1IqKYKLi4"),
        SongItem("cm_bho_22", "Murabba", "Arvind Akela Kallu, Shilpi Raj", "Single", "03:15", 195, "Bhojpuri", "https://c.saavncdn.com/569/Arvind-Akela-Kallu-Garda-Machai-Ke-Bhojpuri-2022-20220606163655-500x500.jpg", "", "320kbps Lossless", false, false, 0, "340M views", "jiosaavn", "tPyvjBxH3Gg"),
        SongItem("cm_bho_23", "Judaai Na Sahi", "Neelkamal Singh", "Single", "04:20", 260, "Bhojpuri", "https://c.saavncdn.com/187/Neelkamal-Viral-Hits-Bhojpuri-2026-20260513191024-500x500.jpg", "", "320kbps Lossless", false, false, 0, "290M views", "jiosaavn", "8Jf3f9I01pE"),

        // --- HARYANVI (16) ---
        SongItem("cm_har_1", "52 Gaj Ka Daman", "Renuka Panwar, Aman Jaji", "52 Gaj Ka Daman", "03:10", 190, "Haryanvi", "https://c.saavncdn.com/407/52-Gaj-Ka-Daman-Haryanvi-2020-20210625170012-500x500.jpg", "", "320kbps Lossless", false, false, 0, "990M views", "jiosaavn", "CZt-rVn2BJs"),
        SongItem("cm_har_2", "Chatak Matak", "Renuka Panwar, Sapna Choudhary", "Single", "03:20", 200, "Haryanvi", "https://c.saavncdn.com/001/Chatak-Matak-Haryanvi-2020-20201221105140-500x500.jpg", "", "320kbps Lossless", false, false, 0, "720M views", "jiosaavn", "s9AICwTKgOg"),
        SongItem("cm_har_3", "Goli Chal Javegi", "Renuka Panwar, Pranjal Dahiya", "Single", "03:15", 195, "Haryanvi", "https://c.saavncdn.com/995/Goli-Chal-Javegi-Haryanvi-2023-20260316111821-500x500.jpg", "", "320kbps Lossless", false, false, 0, "510M views", "jiosaavn", "Ger_7-Ai7lk"),
        SongItem("cm_har_4", "Bahu Kale Ki", "Ajay Hooda, Gajender Phogat", "Single", "03:35", 215, "Haryanvi", "https://c.saavncdn.com/394/Bahu-Kale-Ki-Haryanvi-2022-20260316104714-500x500.jpg", "", "320kbps Lossless", false, false, 0, "640M views", "jiosaavn", "2VQunHGdipM"),
        SongItem("cm_har_5", "Solid Body", "Ajay Hooda, Anjali Raghav", "Single", "03:40", 220, "Haryanvi", "https://c.saavncdn.com/676/Solid-Body-Haryanvi-2022-20240910162601-500x500.jpg", "", "320kbps Lossless", false, false, 0, "580M views", "jiosaavn", "ou-litQ9hWQ"),
        SongItem("cm_har_6", "Moto", "Diler Kharkiya, Ajay Hooda", "Single", "03:25", 205, "Haryanvi", "https://c.saavncdn.com/392/Moto-Haryanvi-2020-20200416170730-500x500.jpg", "", "320kbps Lossless", false, false, 0, "690M views", "jiosaavn", "tJGBVigwPlU"),
        SongItem("cm_har_7", "Goli", "Gulzaar Chhaniwala", "Single", "03:30", 210, "Haryanvi", "https://c.saavncdn.com/214/Kasoote-2-Haryanvi-2022-20221109114007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "450M views", "jiosaavn", "baazuSkbu-c"),
        SongItem("cm_har_8", "Kasoote", "Gulzaar Chhaniwala", "Single", "03:45", 225, "Haryanvi", "https://c.saavncdn.com/214/Kasoote-2-Haryanvi-2022-20221109114007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "480M views", "jiosaavn", "FK_vkYVqj2g"),
        SongItem("cm_har_9", "Middle Class", "Gulzaar Chhaniwala", "Single", "04:10", 250, "Haryanvi", "https://c.saavncdn.com/194/Middle-Class-Haryanvi-2019-20221109134007-500x500.jpg", "", "320kbps Lossless", false, false, 0, "390M views", "jiosaavn", "z6sDIc1Zqzs"),
        SongItem("cm_har_10", "Bandook Ka Riwaaj", "Masoom Sharma, Manisha Sharma", "Single", "03:20", 200, "Haryanvi", "https://c.saavncdn.com/233/4-5-Pistol-feat-Masoom-Sharma-Dev-Chouhan-Shivani-Yadav-Haryanvi-2025-20250503100151-500x500.jpg", "", "320kbps Lossless", false, false, 0, "420M views", "jiosaavn", "l1nkRkcWlqw"),
        SongItem("cm_har_11", "Teri Aakhya Ka Yo Kajal", "DC Madana, Sapna Choudhary", "Single", "03:32", 212, "Haryanvi", "https://c.saavncdn.com/515/Teri-Aakhya-Ka-Yo-Kajal-Haryanvi-2022-20230120165509-500x500.jpg", "", "320kbps Lossless", false, false, 0, "810M views", "jiosaavn", "0rhmpYP67AI"),
        SongItem("cm_har_12", "Gajban", "Vishvajeet Choudhary, Sapna Choudhary", "Single", "03:20", 200, "Haryanvi", "https://c.saavncdn.com/175/Gajban-Hindi-2021-20231007134158-500x500.jpg", "", "320kbps Lossless", false, false, 0, "530M views", "jiosaavn", "1bHpLLWJNJQ"),
        SongItem("cm_har_13", "Bholenath", "Sumit Goswami", "Single", "03:30", 210, "Haryanvi", "https://c.saavncdn.com/325/Bholenath-Haryanvi-2018-20220902000931-500x500.jpg", "", "320kbps Lossless", false, false, 0, "460M views", "jiosaavn", "Kvpx2RkJbGo"),
        SongItem("cm_har_14", "Feelings", "Sumit Goswami", "Single", "03:10", 190, "Haryanvi", "https://c.saavncdn.com/543/Feelings-Unknown-2020-20260508161540-500x500.jpg", "", "320kbps Lossless", false, false, 0, "510M views", "jiosaavn", "VzUWfhTfkb4"),
        SongItem("cm_har_15", "Thada Bhartar", "Raju Punjabi, Sushila Takhar", "Single", "03:45", 225, "Haryanvi", "https://c.saavncdn.com/751/Thada-Bhartar-Haryanvi-2022-20221109120205-500x500.jpg", "", "320kbps Lossless", false, false, 0, "490M views", "jiosaavn", "Uq4dyDHgqAI"),
        SongItem("cm_har_16", "Coco Cola", "Ruchika Jangid, Kay D", "Single", "03:05", 185, "Haryanvi", "https://c.saavncdn.com/435/Coco-Cola-Haryanvi-2020-20250808093859-500x500.jpg", "", "320kbps Lossless", false, false, 0, "620M views", "jiosaavn", "9UaG7UL5yS4"),

        // --- ENGLISH (14) ---
        SongItem("cm_eng_1", "Starboy", "The Weeknd, Daft Punk", "Starboy", "03:50", 230, "English", "https://c.saavncdn.com/396/The-Highlights-English-2021-20240207045714-500x500.jpg", "", "320kbps Lossless", false, false, 0, "980M views", "jiosaavn", "Rif-RTvmmss"),
        SongItem("cm_eng_2", "Blinding Lights", "The Weeknd", "After Hours", "03:20", 200, "English", "https://c.saavncdn.com/077/After-Hours-English-2020-20260804045014-500x500.jpg", "", "320kbps Lossless", false, false, 0, "990M views", "jiosaavn", "fHI8X4OXluQ"),
        SongItem("cm_eng_3", "Save Your Tears", "The Weeknd", "After Hours", "03:35", 215, "English", "https://c.saavncdn.com/396/The-Highlights-English-2021-20240207045714-500x500.jpg", "", "320kbps Lossless", false, false, 0, "890M views", "jiosaavn", "u6lihZAcy4s"),
        SongItem("cm_eng_4", "Levitating", "Dua Lipa", "Future Nostalgia", "03:23", 203, "English", "https://c.saavncdn.com/665/Future-Nostalgia-English-2020-20260306223201-500x500.jpg", "", "320kbps Lossless", false, false, 0, "760M views", "jiosaavn", "WHuBW3qKm9g"),
        SongItem("cm_eng_5", "Shape of You", "Ed Sheeran", "Divide", "03:53", 233, "English", "https://c.saavncdn.com/286/WMG_190295851286-English-2017-500x500.jpg", "", "320kbps Lossless", false, false, 0, "990M views", "jiosaavn", "_dK2tDK9grQ"),
        SongItem("cm_eng_6", "Perfect", "Ed Sheeran", "Divide", "04:23", 263, "English", "https://c.saavncdn.com/286/WMG_190295851286-English-2017-500x500.jpg", "", "320kbps Lossless", false, false, 0, "940M views", "jiosaavn", "iKzRIweSBLA"),
        SongItem("cm_eng_7", "Sunflower", "Post Malone, Swae Lee", "Spider-Man", "02:38", 158, "English", "https://c.saavncdn.com/504/The-Diamond-Collection-English-2023-20240201105640-500x500.jpg", "", "320kbps Lossless", false, false, 0, "880M views", "jiosaavn", "ApXoWvfEYVU"),
        SongItem("cm_eng_8", "Circles", "Post Malone", "Hollywood's Bleeding", "03:35", 215, "English", "https://c.saavncdn.com/150/Hollywood-s-Bleeding-English-2019-20240201111157-500x500.jpg", "", "320kbps Lossless", false, false, 0, "710M views", "jiosaavn", "pQV0WEdT_OE"),
        SongItem("cm_eng_9", "Uptown Funk", "Mark Ronson, Bruno Mars", "Uptown Special", "04:30", 270, "English", "https://c.saavncdn.com/049/Uptown-Funk-English-2014-500x500.jpg", "", "320kbps Lossless", false, false, 0, "920M views", "jiosaavn", "7Ya2U8XN_Zw"),
        SongItem("cm_eng_10", "Faded", "Alan Walker", "Different World", "03:32", 212, "English", "https://c.saavncdn.com/562/Different-World-English-2018-20181130144209-500x500.jpg", "", "320kbps Lossless", false, false, 0, "990M views", "jiosaavn", "60ItHLz5WEA"),
        SongItem("cm_eng_11", "Stay", "The Kid LAROI, Justin Bieber", "Single", "02:21", 141, "English", "https://c.saavncdn.com/895/Stay-English-2021-20210706223809-500x500.jpg", "", "320kbps Lossless", false, false, 0, "820M views", "jiosaavn", "rkYlZnIbe2E"),
        SongItem("cm_eng_12", "Believer", "Imagine Dragons", "Evolve", "03:24", 204, "English", "https://c.saavncdn.com/248/Evolve-English-2018-20260605220036-500x500.jpg", "", "320kbps Lossless", false, false, 0, "950M views", "jiosaavn", "7wtfhZwyrcc"),
        SongItem("cm_eng_13", "Closer", "The Chainsmokers, Halsey", "Collage", "04:04", 244, "English", "https://c.saavncdn.com/054/Collage-EP-English-2016-500x500.jpg", "", "320kbps Lossless", false, false, 0, "890M views", "jiosaavn", "PT2_F-1esPk"),
        SongItem("cm_eng_14", "Wake Me Up", "Avicii, Aloe Blacc", "True", "04:07", 247, "English", "https://c.saavncdn.com/235/EDM-Classics-2010-2015-English-2026-20260319053701-500x500.jpg", "", "320kbps Lossless", false, false, 0, "810M views", "jiosaavn", "5y_KJAg8bHI")
    )

    /**
     * Normalizes song titles for de-duplication (lowercase, strip parentheticals, remove spaces/symbols)
     */
    private fun normalizeTitle(title: String): String {
        // Lowercasing comes first, so the later [^a-z0-9] class never meets uppercase letters.
        // Bracketed text is removed with non-greedy matches, so each pair is stripped on its own:
        // "Night Drive (Remix) [Live]" becomes "night drive  " and then "nightdrive". Every other
        // character is removed, including accented letters and non-Latin scripts, so a title
        // written entirely in such a script normalizes to an empty string. Callers treat results
        // shorter than 3 characters as unusable for de-duplication.
        return title.lowercase()
            .replace(Regex("(?i)\\(.*?\\)"), "")
            .replace(Regex("(?i)\\[.*?\\]"), "")
            .replace(Regex("[^a-z0-9]"), "")
            .trim()
    }

    /**
     * Checks if a song is an excessive length (>7:30) or flagged as a jukebox/full album compilation
     */
    private fun isJukeboxOrExcessiveDuration(song: SongItem): Boolean {
        // 450 seconds is 7:30. The comparison is strict, so a track of exactly 450 seconds passes
        // and one of 451 is rejected.
        if (song.durationSeconds > 450) return true
        // Lowercasing once lets every keyword below be written in lowercase and match regardless
        // of the title's case.
        val titleLower = song.title.lowercase()
        // Plain substring checks with no word boundaries, so a phrase anywhere in the title
        // rejects it: "Summer Collection Theme" matches "collection", and "12 hour drive" matches
        // "2 hour". Only the title is inspected; artist and album names are never checked.
        return titleLower.contains("jukebox") ||
                titleLower.contains("full album") ||
                titleLower.contains("audio songs") ||
                titleLower.contains("non stop") ||
                titleLower.contains("all songs") ||
                titleLower.contains("mashup") ||
                titleLower.contains("compilation") ||
                titleLower.contains("collection") ||
                titleLower.contains("1 hour") ||
                titleLower.contains("2 hour")
    }

    /**
     * Picks up to [count] backfill tracks in the song's language, preferring the same lead artist or album,
     * skipping excluded ids, duplicate titles and compilations/jukeboxes.
     */
    fun getBackfillSongs(song: SongItem, excludeIds: Set<String>, count: Int): List<SongItem> {
        // Trimmed and lowercased so stray whitespace or case differences in language tags do not
        // split one language into two. A blank language turns the filter off and lets tracks of
        // every language through.
        val preferredLang = song.language.trim().lowercase()
        
        // Pool order is seed tracks, external catalog, then the player's queue,
        // continue-listening, playlist and history lists. Both tiers walk the pool in this order,
        // so it sets the ranking within a tier and decides which copy wins a title collision. Ids
        // in excludeIds are removed here, but the passed song itself stays in unless its id is in
        // that set. A track present in several sources appears several times and is thinned out
        // later by title, and by id in the second tier.
        val allPool = (masterSeedTracks + externalCatalog + MusicPlayerManager.queue +
                MusicPlayerManager.continueListening + MusicPlayerManager.playlistSongs + MusicPlayerManager.musicHistory)
            .filter { t ->
                !isJukeboxOrExcessiveDuration(t) &&
                !excludeIds.contains(t.id) &&
                (preferredLang.isBlank() || t.language.trim().lowercase() == preferredLang)
            }

        // Collects the answer in pick order and is returned as soon as it reaches count entries.
        val resultSongs = mutableListOf<SongItem>()
        // Normalized titles already picked. The set is shared by both tiers, so the second tier
        // cannot re-add a title the first tier chose.
        val seenTitles = mutableSetOf<String>()

        // Takes the text before the first comma, then before the first "&", then before the first
        // "-". "Alpha & Beta, Gamma" gives "Alpha & Beta", then "Alpha ", and after trimming
        // "alpha". A hyphenated name such as "Jay-Zed" is cut to "jay", which widens matches. An
        // artist string that starts with a separator yields blank, which switches artist matching
        // off.
        val primaryArtistLower = song.artist.split(",")[0].split("&")[0].split("-")[0].trim().lowercase()
        // Used as a substring below, so a short album name matches any album that contains it.
        val albumLower = song.album.trim().lowercase()

        // Tier 1: Artist or Album match
        for (t in allPool) {
            // Each candidate is normalized and checked against titles already picked, so "Song
            // (Remastered)" counts as the same title as "Song".
            val normTitle = normalizeTitle(t.title)
            // Titles that normalize to fewer than 3 characters skip title de-duplication entirely,
            // for example "Oh!" becomes "oh" and script-only titles become empty. Such short keys
            // would collide between unrelated songs, so these tracks are never blocked by title
            // and can be picked more than once in this tier.
            if (normTitle.length >= 3 && seenTitles.contains(normTitle)) continue

            // Substring match on the candidate's full lowercased artist string, so collaborators
            // count: "Gamma, Alpha" matches lead artist "alpha". A short lead name also matches
            // longer names that contain it. The passed song matches itself if it is in the pool.
            val matchesArtist = primaryArtistLower.isNotBlank() && t.artist.lowercase().contains(primaryArtistLower)
            // Albums whose name contains "single" are skipped, because many unrelated tracks share
            // that placeholder album. Otherwise the candidate's album must contain the song's
            // album, so "Rain" also matches "Rain Deluxe Edition".
            val matchesAlbum = albumLower.isNotBlank() && !albumLower.contains("single") && t.album.lowercase().contains(albumLower)

            // Either match is enough. Tracks are taken in pool order and are not ranked by how
            // many criteria they meet.
            if (matchesArtist || matchesAlbum) {
                // This tier has no id check. A track listed in two sources is kept out only
                // because its title is already in seenTitles, which does not cover titles under 3
                // normalized characters.
                resultSongs.add(t)
                seenTitles.add(normTitle)
                // Early exit: once count tracks are collected, the second tier never runs.
                if (resultSongs.size >= count) return resultSongs
            }
        }

        // Tier 2: Fill with any other songs from the pool
        for (t in allPool) {
            // The second tier walks the same pool from the start, so tracks the first tier skipped
            // for not matching are now considered in pool order.
            val normTitle = normalizeTitle(t.title)
            // The same threshold as the first tier: tracks with short normalized titles pass this
            // check and rely on the id check that follows.
            if (normTitle.length >= 3 && seenTitles.contains(normTitle)) continue
            // Skips tracks the first tier already added, by id; this matters for short titles that
            // bypass the title check. It is a linear scan of resultSongs for each candidate.
            if (resultSongs.any { it.id == t.id }) continue

            // Any remaining same-language track that is not excluded and not a compilation
            // qualifies here.
            resultSongs.add(t)
            seenTitles.add(normTitle)
            if (resultSongs.size >= count) return resultSongs
        }

        // Reached only when the filtered pool runs out before count. The list can then be shorter
        // than count, or empty when nothing passes the language, exclusion and length filters.
        return resultSongs
    }

    /**
     * Builds a dynamic album of up to 30 tracks led by the given song and stores it as the current album.
     */
    fun buildAlbumForSong(song: SongItem, availableTracks: List<SongItem> = emptyList()): DynamicAlbum {
        // Same normalization as in getBackfillSongs; a blank language admits tracks of every
        // language into the pool.
        val preferredLang = song.language.trim().lowercase()
        // Kept in its original case because it is used both for case-insensitive matching and
        // verbatim in the album title and originalName.
        val clickedAlbumName = song.album.trim()

        // Names that look like placeholders or platform labels do not count as a real album:
        // blank, exactly "Single" or "Studio Master" in any case, or containing "YouTube" or
        // "Official". "Single" gives false, but "Singles Vol 2" gives true, because only equality
        // is checked for that word. The flag drives Step A, the title, the subtitle and
        // originalName below.
        val isValidAlbumName = clickedAlbumName.isNotBlank() &&
                !clickedAlbumName.equals("Single", ignoreCase = true) &&
                !clickedAlbumName.equals("Studio Master", ignoreCase = true) &&
                !clickedAlbumName.contains("YouTube", ignoreCase = true) &&
                !clickedAlbumName.contains("Official", ignoreCase = true)

        // 1. Pull candidate tracks from the seed catalog, the external catalog and the player's lists
        val collectivePool = (listOf(song) + availableTracks + masterSeedTracks + externalCatalog +
                MusicPlayerManager.queue + MusicPlayerManager.continueListening + MusicPlayerManager.playlistSongs + MusicPlayerManager.musicHistory)
            .filter { t ->
                !isJukeboxOrExcessiveDuration(t) &&
                (preferredLang.isBlank() || t.language.trim().lowercase() == preferredLang)
            }

        // Filled in pool order: the clicked song first, then availableTracks, seeds, the external
        // catalog and the player lists. The pool was filtered for length, compilation keywords and
        // language, so a clicked song over 450 seconds or with a compilation-like title is missing
        // here. Step B still puts it at the top.
        val trackPool = mutableListOf<SongItem>()
        // Titles and ids registered so far. A later candidate is rejected if its id has been seen,
        // or if its normalized title has 3 or more characters and has been seen.
        val seenTitles = mutableSetOf<String>()
        val seenIds = mutableSetOf<String>()

        // The first occurrence of an id or normalized title wins. Because the clicked song is
        // first, any other track whose title normalizes the same way as the clicked song's is
        // dropped.
        for (t in collectivePool) {
            val normTitle = normalizeTitle(t.title)
            // Entries with the clicked song's id bypass both checks, so every copy from every
            // source is added to trackPool. The extra copies do not reach the album: Step B
            // removes them all, and Steps C and D skip ids already in albumTracks.
            if (t.id == song.id) {
                trackPool.add(t)
                seenTitles.add(normTitle)
                seenIds.add(t.id)
                continue
            }
            // The id check runs before the title check, so a track listed under the same id in
            // several sources is dropped even when its title is too short for title
            // de-duplication.
            if (seenIds.contains(t.id)) continue
            // Same 3-character threshold as in getBackfillSongs: very short or script-only titles
            // are de-duplicated only by id.
            if (normTitle.length >= 3 && seenTitles.contains(normTitle)) continue

            // The title is registered even when it is shorter than 3 characters; it is simply
            // never consulted for such titles.
            trackPool.add(t)
            seenTitles.add(normTitle)
            seenIds.add(t.id)
        }

        // 2. Assemble the ordered list of tracks (up to 30 limit)
        val albumTracks = mutableListOf<SongItem>()

        // Step A: Add tracks belonging to the exact movie/album if valid
        if (isValidAlbumName) {
            // Keeps tracks whose album equals the clicked one ignoring case, or whose title
            // contains it. For album "Rain" this pulls in "Rain (Reprise)" but also any unrelated
            // title containing "rain". There is no size limit here, and the result follows
            // trackPool order.
            val fromExactAlbum = trackPool.filter { t ->
                t.album.equals(clickedAlbumName, ignoreCase = true) ||
                t.title.contains(clickedAlbumName, ignoreCase = true)
            }
            // Step A is the only step that can push the list past 30; the final take(30) trims it.
            albumTracks.addAll(fromExactAlbum)
        }

        // Step B: Insert the clicked song at the very top
        albumTracks.removeAll { it.id == song.id }
        // Removing every copy first and then inserting at index 0 puts the clicked song in the
        // album exactly once, in first place. This holds even when Step A was skipped or the song
        // was filtered out of the pool. The passed object is used, not a pool copy.
        albumTracks.add(0, song)

        // Step C: Add songs by the same lead artist
        val leadArtist = song.artist.split(",")[0].split("&")[0].split("-")[0].trim()
        // leadArtist uses the same comma, "&" and "-" split as getBackfillSongs but keeps its
        // case, since matching ignores case and the name goes into the title. The size guard keeps
        // the take count positive; after a Step A of 30 or more, take would get zero or a negative
        // count, and take rejects negative counts.
        if (leadArtist.isNotBlank() && albumTracks.size < 30) {
            // The id check runs against albumTracks as it stood after Steps A and B, so artist
            // tracks already added from the album are not repeated. take keeps pool order and caps
            // the step at the free slots: 12 tracks so far leaves room for 18.
            val fromArtist = trackPool.filter { t ->
                t.artist.contains(leadArtist, ignoreCase = true) && !albumTracks.any { exist -> exist.id == t.id }
            }.take(30 - albumTracks.size)
            // After this the list holds exactly 30 when enough artist tracks exist, or more only
            // if Step A alone went past 30.
            albumTracks.addAll(fromArtist)
        }

        // Step D: Fill remaining spots with the rest of the pool (if any)
        if (albumTracks.size < 30) {
            // Fillers are the remaining de-duplicated tracks in pool order: availableTracks first,
            // then seeds, the external catalog and the player lists. They share the clicked song's
            // language unless that language was blank. The guard again keeps take's argument
            // positive.
            val fillers = trackPool.filter { t ->
                !albumTracks.any { exist -> exist.id == t.id }
            }.take(30 - albumTracks.size)
            // After this the list is shorter than 30 only when trackPool has no unused tracks
            // left.
            albumTracks.addAll(fillers)
        }

        // Cuts any overflow from Step A while keeping the earliest tracks, starting with the
        // clicked song.
        val finalPlaylist = albumTracks.take(30)

        // 3. Build title, subtitle and original album name
        val albumTitle = when {
            // The first matching branch wins: a usable album name beats an artist, which beats a
            // language, which beats the song title. With album "Single" and artist "Alpha, Beta",
            // the result is "Alpha: Hits & Essentials".
            isValidAlbumName -> "$clickedAlbumName (Original Soundtrack)"
            // Reached when the album name was rejected but a lead artist survived the split.
            leadArtist.isNotBlank() -> "$leadArtist: Hits & Essentials"
            // Uses the language text exactly as stored, without trimming or lowercasing. A
            // whitespace-only language falls through to the title-based name.
            song.language.isNotBlank() -> "${song.language} Superhits • 2026"
            else -> "${song.title} & Similar Hits"
        }

        // Counts the capped playlist, so the number always matches the tracks passed to
        // DynamicAlbum.
        val subtitle = if (isValidAlbumName) {
            "${finalPlaylist.size} Songs • Movie Soundtrack"
        } else {
            "${finalPlaylist.size} Songs • Studio Master Quality"
        }

        // Falls back to the clicked song's title when the album name was rejected as a
        // placeholder.
        val originalName = if (isValidAlbumName) clickedAlbumName else song.title

        // Arguments are positional: title, subtitle, original name, the clicked song's artwork URL
        // for the whole album, then the playlist.
        val newAlbum = DynamicAlbum(
            albumTitle,
            subtitle,
            originalName,
            song.artworkUrl,
            finalPlaylist
        )
        // Assigning the snapshot-backed property notifies composables that read currentAlbum. Each
        // call replaces the previous album.
        currentAlbum = newAlbum
        // The returned object is the same instance now held in currentAlbum.
        return newAlbum
    }

    /**
     * A Compose snapshot state delegate, so reads during composition are tracked and recompose
     * when it changes. It stays null until the first buildAlbumForSong call. The private setter
     * limits writes to this object, and buildAlbumForSong is the only code here that assigns it.
     */
    var currentAlbum: DynamicAlbum? by mutableStateOf<DynamicAlbum?>(null)
        private set
}
