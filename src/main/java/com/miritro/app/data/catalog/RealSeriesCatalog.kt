package com.miritro.app.data.catalog

object RealSeriesCatalog {

    data class RawEpisode(
        val epNum: Int,
        val title: String,
        val duration: String,
        val realSize: String = "",
        val directStream: String = "",
        val stream480: String = "",
        val stream1080: String = ""
    )

    private val catalog = mapOf(
        "indias got latent" to mapOf(
            1 to listOf(
                RawEpisode(1, "EP 01: The Premiere Auditions (ft. Ashish Solanki, Maheep Singh)", "48m", "450 MB"),
                RawEpisode(2, "EP 02: Wild Talents Uncensored (ft. Atul Khatri, Balraj Ghai)", "51m", "450 MB"),
                RawEpisode(3, "EP 03: Standup Riot & Roast (ft. Kunal Kamra, Kanav Sharma)", "53m", "450 MB"),
                RawEpisode(4, "EP 04: The Musical Faceoff (ft. Raftaar, Dr. Sid Warrier)", "50m", "450 MB"),
                RawEpisode(5, "EP 05: Shocking Performances (ft. Raftaar, Sid Warrier)", "52m", "450 MB"),
                RawEpisode(6, "EP 06: Non-Stop Roasts (ft. Vipul Goyal, Jaspreet Singh)", "56m", "450 MB"),
                RawEpisode(7, "EP 07: Unfiltered Comedy Mania (ft. Ravi Gupta, Rahgir, Saurabh)", "55m", "450 MB"),
                RawEpisode(8, "EP 08: Chess & Magic Madness (ft. Poonam Pandey, Vidit Gujrathi, Vivek)", "58m", "450 MB"),
                RawEpisode(9, "EP 09: Internet Sensations (ft. Deepak Kalal, Manan Desai, Stan Boss)", "60m", "450 MB"),
                RawEpisode(10, "EP 10: Roadies Chaos & Roasts (ft. Raghu Ram, Tanmay Bhat, Sid Warrier)", "62m", "450 MB"),
                RawEpisode(11, "EP 11: Laughter Explosion (ft. Bharti Singh, Haarsh Limbachiyaa, Tony Kakkar)", "61m", "450 MB"),
                RawEpisode(12, "EP 12: The Grand Finale Showdown (ft. Rakhi Sawant, Ashish Solanki)", "65m", "450 MB"),
            ),
            2 to listOf(
                RawEpisode(1, "EP 01: Season 2 Grand Premiere (ft. Alia Bhatt, Sharvari, Ashish Solanki)", "58m", "450 MB", "https://vcloud.fit/a20obxvsnn2ox7-"),
                RawEpisode(2, "EP 02: Laughter Explosion (ft. Haarsh Limbachiyaa, Kiku Sharda, Chandan Prabhakar)", "54m", "450 MB", "https://vcloud.fit/-_n_gclnmgagc-n"),
                RawEpisode(3, "EP 03: The Savage Judges (ft. Raghu Ram, Vishal Dadlani, Tanmay Bhat, Yashraj)", "61m", "450 MB", "https://vcloud.fit/9qf7n5fai99x7af"),
                RawEpisode(4, "EP 04: Next-Gen Talent & Beats (ft. Karan Aujla, Tanmay Bhat, Gurleen Pannu, Rahul Dua)", "57m", "450 MB", "https://vcloud.fit/snivrrrzmafqvmr"),
                RawEpisode(5, "EP 05: Uncensored Glam & Gags (ft. Orry, Archana Puran Singh, Sharon Verma, Nishant Suri)", "59m", "450 MB", "https://vcloud.fit/aisds14dzmp4q1u"),
                RawEpisode(6, "EP 06: Shark vs Star Roasts (ft. Rakhi Sawant, Ashneer Grover, Kushagra, Balaji Ghai)", "63m", "450 MB", "https://vcloud.fit/8s48fctnmqcaj0b"),
                RawEpisode(7, "EP 07: Bollywood Powerhouse (ft. Nawazuddin Siddiqui, Bhuvan Bam, Mukesh Chhabra)", "56m", "450 MB", "https://vcloud.fit/21soapzuip3oopt"),
                RawEpisode(8, "EP 08: The Unstoppable Laughs (ft. Deepak Kalal, Ravi Gupta)", "64m", "450 MB", "https://vcloud.fit/no_3snvscoswee1"),
            ),
            0 to listOf(
                RawEpisode(1, "Bonus EP 01: Raghav Juyal, Munawar Faruqui, Niharika NM & Rohan Joshi Special", "45m", "512 MB", "https://vcloud.fit/-zwvw-cyap1jy-s", "https://vcloud.fit/ga-ro-vzn4lz7oz", "https://vcloud.fit/-mu1gq1csxgtws_"),
                RawEpisode(2, "Bonus EP 02: Behind The Scenes & Raw Uncut Takes", "40m", "352 MB", "https://vcloud.fit/g2pzm34pppommfs", "https://vcloud.fit/uxnfaenzv2kq_-_", "https://vcloud.fit/z2uzqhuqhz1d7z5"),
                RawEpisode(3, "Bonus EP 03: The Unfiltered Judges Cut & Extra Auditions", "38m", "271 MB", "https://vcloud.fit/gfqbs5ufc4gqrsf", "https://vcloud.fit/llh9n9dhhklhled", "https://vcloud.fit/u8rd-jt-tthy1tj"),
                RawEpisode(4, "Bonus EP 04: Ayushmann Khurrana & Suhani Shah Special", "45m", "308 MB", "https://vcloud.fit/jgpnp9x99jgaspd", "https://vcloud.fit/gm7jtrrn8hhhkk8", "https://vcloud.fit/ny_6m_3cghw_c-3"),
            )
        ),
        "latent" to mapOf(
            1 to listOf(
                RawEpisode(1, "EP 01: The Premiere Auditions (ft. Ashish Solanki, Maheep Singh)", "48m", "450 MB"),
                RawEpisode(2, "EP 02: Wild Talents Uncensored (ft. Atul Khatri, Balraj Ghai)", "51m", "450 MB"),
                RawEpisode(3, "EP 03: Standup Riot & Roast (ft. Kunal Kamra, Kanav Sharma)", "53m", "450 MB"),
                RawEpisode(4, "EP 04: The Musical Faceoff (ft. Raftaar, Dr. Sid Warrier)", "50m", "450 MB"),
                RawEpisode(5, "EP 05: Shocking Performances (ft. Raftaar, Sid Warrier)", "52m", "450 MB"),
                RawEpisode(6, "EP 06: Non-Stop Roasts (ft. Vipul Goyal, Jaspreet Singh)", "56m", "450 MB"),
                RawEpisode(7, "EP 07: Unfiltered Comedy Mania (ft. Ravi Gupta, Rahgir, Saurabh)", "55m", "450 MB"),
                RawEpisode(8, "EP 08: Chess & Magic Madness (ft. Poonam Pandey, Vidit Gujrathi, Vivek)", "58m", "450 MB"),
                RawEpisode(9, "EP 09: Internet Sensations (ft. Deepak Kalal, Manan Desai, Stan Boss)", "60m", "450 MB"),
                RawEpisode(10, "EP 10: Roadies Chaos & Roasts (ft. Raghu Ram, Tanmay Bhat, Sid Warrier)", "62m", "450 MB"),
                RawEpisode(11, "EP 11: Laughter Explosion (ft. Bharti Singh, Haarsh Limbachiyaa, Tony Kakkar)", "61m", "450 MB"),
                RawEpisode(12, "EP 12: The Grand Finale Showdown (ft. Rakhi Sawant, Ashish Solanki)", "65m", "450 MB"),
            ),
            2 to listOf(
                RawEpisode(1, "EP 01: Season 2 Grand Premiere (ft. Alia Bhatt, Sharvari, Ashish Solanki)", "58m", "450 MB", "https://vcloud.fit/a20obxvsnn2ox7-"),
                RawEpisode(2, "EP 02: Laughter Explosion (ft. Haarsh Limbachiyaa, Kiku Sharda, Chandan Prabhakar)", "54m", "450 MB", "https://vcloud.fit/-_n_gclnmgagc-n"),
                RawEpisode(3, "EP 03: The Savage Judges (ft. Raghu Ram, Vishal Dadlani, Tanmay Bhat, Yashraj)", "61m", "450 MB", "https://vcloud.fit/9qf7n5fai99x7af"),
                RawEpisode(4, "EP 04: Next-Gen Talent & Beats (ft. Karan Aujla, Tanmay Bhat, Gurleen Pannu, Rahul Dua)", "57m", "450 MB", "https://vcloud.fit/snivrrrzmafqvmr"),
                RawEpisode(5, "EP 05: Uncensored Glam & Gags (ft. Orry, Archana Puran Singh, Sharon Verma, Nishant Suri)", "59m", "450 MB", "https://vcloud.fit/aisds14dzmp4q1u"),
                RawEpisode(6, "EP 06: Shark vs Star Roasts (ft. Rakhi Sawant, Ashneer Grover, Kushagra, Balaji Ghai)", "63m", "450 MB", "https://vcloud.fit/8s48fctnmqcaj0b"),
                RawEpisode(7, "EP 07: Bollywood Powerhouse (ft. Nawazuddin Siddiqui, Bhuvan Bam, Mukesh Chhabra)", "56m", "450 MB", "https://vcloud.fit/21soapzuip3oopt"),
                RawEpisode(8, "EP 08: The Unstoppable Laughs (ft. Deepak Kalal, Ravi Gupta)", "64m", "450 MB", "https://vcloud.fit/no_3snvscoswee1"),
            ),
            0 to listOf(
                RawEpisode(1, "Bonus EP 01: Raghav Juyal, Munawar Faruqui, Niharika NM & Rohan Joshi Special", "45m", "512 MB", "https://vcloud.fit/-zwvw-cyap1jy-s", "https://vcloud.fit/ga-ro-vzn4lz7oz", "https://vcloud.fit/-mu1gq1csxgtws_"),
                RawEpisode(2, "Bonus EP 02: Behind The Scenes & Raw Uncut Takes", "40m", "352 MB", "https://vcloud.fit/g2pzm34pppommfs", "https://vcloud.fit/uxnfaenzv2kq_-_", "https://vcloud.fit/z2uzqhuqhz1d7z5"),
                RawEpisode(3, "Bonus EP 03: The Unfiltered Judges Cut & Extra Auditions", "38m", "271 MB", "https://vcloud.fit/gfqbs5ufc4gqrsf", "https://vcloud.fit/llh9n9dhhklhled", "https://vcloud.fit/u8rd-jt-tthy1tj"),
                RawEpisode(4, "Bonus EP 04: Ayushmann Khurrana & Suhani Shah Special", "45m", "308 MB", "https://vcloud.fit/jgpnp9x99jgaspd", "https://vcloud.fit/gm7jtrrn8hhhkk8", "https://vcloud.fit/ny_6m_3cghw_c-3"),
            )
        ),
        "rise and fall" to mapOf(
            1 to (1..42).map { RawEpisode(it, "Episode $it", "45m", "700 MB") },
            2 to listOf(
                RawEpisode(1, "Season 2 Premiere: The Power Shift", "50m", "1 GB"),
                RawEpisode(2, "Alliances & Betrayals", "48m", "1 GB"),
            )
        ),
        "panchayat" to mapOf(
            1 to listOf(
                RawEpisode(1, "Gram Panchayat Phulera", "43m"),
                RawEpisode(2, "Bhoora Ghoda", "41m"),
                RawEpisode(3, "Chakke Wali Kursi", "39m"),
                RawEpisode(4, "Hum Aapke Hain Kaun", "44m"),
                RawEpisode(5, "Computer Nahi Chal Raha", "42m"),
                RawEpisode(6, "Bahut Hua Samman", "45m"),
                RawEpisode(7, "Ladka Acha Hai", "46m"),
                RawEpisode(8, "Jab Phulera Me Baji Shehnai", "51m"),
            ),
            2 to listOf(
                RawEpisode(1, "Naach", "46m"),
                RawEpisode(2, "Bol Bam", "44m"),
                RawEpisode(3, "Kranti", "42m"),
                RawEpisode(4, "Tension", "43m"),
                RawEpisode(5, "Jaise Ko Taisa", "45m"),
                RawEpisode(6, "Aukaat", "48m"),
                RawEpisode(7, "Dost Ya Dushman", "49m"),
                RawEpisode(8, "Parivar", "56m"),
            ),
            3 to listOf(
                RawEpisode(1, "Rangbaazi", "47m"),
                RawEpisode(2, "Gaddha", "45m"),
                RawEpisode(3, "Gharonda", "44m"),
                RawEpisode(4, "Aatm-Samman", "46m"),
                RawEpisode(5, "Shanti Samjhauta", "48m"),
                RawEpisode(6, "Chunaav", "52m"),
                RawEpisode(7, "Halla Bol", "50m"),
                RawEpisode(8, "Hamla", "58m"),
            ),
            4 to listOf(
                RawEpisode(1, "Chunav Ki Tayyari", "46m", "400 MB", "https://vcloud.fit/bks6gj8xkixrk1j", "", "https://vcloud.fit/bks6gj8xkixrk1j"),
                RawEpisode(2, "Naya Sachiv", "44m", "400 MB", "https://vcloud.fit/34aczfxxi7x4i7b", "", "https://vcloud.fit/34aczfxxi7x4i7b"),
                RawEpisode(3, "Vikas Ka Mudda", "45m", "400 MB", "https://vcloud.fit/amewbdyyij9rife", "", "https://vcloud.fit/amewbdyyij9rife"),
                RawEpisode(4, "Pradhan Ji Ki Chaal", "48m", "400 MB", "https://vcloud.fit/h5ohiwn1lvqi7w9", "", "https://vcloud.fit/h5ohiwn1lvqi7w9"),
                RawEpisode(5, "Ghamasan", "47m", "400 MB", "https://vcloud.fit/x4ic4elxapzppe1", "", "https://vcloud.fit/x4ic4elxapzppe1"),
                RawEpisode(6, "Phulera Ka Faisla", "50m", "400 MB", "https://vcloud.fit/dsdiucrcjclirdq", "", "https://vcloud.fit/dsdiucrcjclirdq"),
                RawEpisode(7, "Matdan", "52m", "400 MB", "https://vcloud.fit/8ir7rww97wk1k3b", "", "https://vcloud.fit/8ir7rww97wk1k3b"),
                RawEpisode(8, "Naya Pradhan", "55m", "400 MB", "https://vcloud.fit/njkgkjwuykbkjbv", "", "https://vcloud.fit/njkgkjwuykbkjbv"),
            )
        ),
        "mirzapur" to mapOf(
            1 to listOf(
                RawEpisode(1, "Jhandu", "48m"),
                RawEpisode(2, "Gooda", "52m"),
                RawEpisode(3, "Wafadar", "49m"),
                RawEpisode(4, "Virginity", "47m"),
                RawEpisode(5, "Bhonpu", "50m"),
                RawEpisode(6, "Barfi", "53m"),
                RawEpisode(7, "Lions of Mirzapur", "51m"),
                RawEpisode(8, "Tandav", "54m"),
                RawEpisode(9, "Hulchul", "56m"),
            ),
            2 to listOf(
                RawEpisode(1, "Dhenkul", "50m"),
                RawEpisode(2, "Khargosh", "52m"),
                RawEpisode(3, "Viklang Bagula", "48m"),
                RawEpisode(4, "Bhaymukt", "54m"),
                RawEpisode(5, "Langda Ghoda", "51m"),
                RawEpisode(6, "Ankush", "53m"),
                RawEpisode(7, "Ood Bilaw", "49m"),
                RawEpisode(8, "Chaukat", "55m"),
                RawEpisode(9, "Butterscotch", "58m"),
                RawEpisode(10, "King of Mirzapur", "62m"),
            ),
            3 to listOf(
                RawEpisode(1, "Tetua", "52m"),
                RawEpisode(2, "Saza Ya Maafi", "50m"),
                RawEpisode(3, "Pratha", "49m"),
                RawEpisode(4, "Kanoon Aur Gaddi", "54m"),
                RawEpisode(5, "Bhookh", "51m"),
                RawEpisode(6, "Bhasmasur", "53m"),
                RawEpisode(7, "Gaddi Ka Khel", "55m"),
                RawEpisode(8, "Duvidha", "50m"),
                RawEpisode(9, "Chakravyuh", "58m"),
                RawEpisode(10, "Pratishodh", "64m"),
            )
        ),
        "reacher" to mapOf(
            1 to listOf(
                RawEpisode(1, "Welcome to Margrave", "54m"),
                RawEpisode(2, "First Dance", "53m"),
                RawEpisode(3, "Spoonful", "48m"),
                RawEpisode(4, "In a Tree", "47m"),
                RawEpisode(5, "No Apologies", "50m"),
                RawEpisode(6, "Papier", "52m"),
                RawEpisode(7, "Reacher Said Nothing", "49m"),
                RawEpisode(8, "Pie", "56m"),
            ),
            2 to listOf(
                RawEpisode(1, "ATM", "50m"),
                RawEpisode(2, "What Happens in Atlantic City", "49m"),
                RawEpisode(3, "Picture Says a Thousand Words", "51m"),
                RawEpisode(4, "A Night at the Symphony", "48m"),
                RawEpisode(5, "Burial", "52m"),
                RawEpisode(6, "New York's Finest", "50m"),
                RawEpisode(7, "The Man Goes Through", "53m"),
                RawEpisode(8, "Fly Boy", "55m"),
            ),
            3 to listOf(
                RawEpisode(1, "Persuader", "52m"),
                RawEpisode(2, "Undercover in Maine", "50m"),
                RawEpisode(3, "The Warehouse", "48m"),
                RawEpisode(4, "Rough Justice", "53m"),
                RawEpisode(5, "Ghosts of the 110th", "51m"),
                RawEpisode(6, "Double Crossed", "49m"),
                RawEpisode(7, "Unfinished Business", "54m"),
                RawEpisode(8, "Final Reckoning", "58m"),
            ),
            4 to listOf(
                RawEpisode(1, "Tripwire", "52m"),
                RawEpisode(2, "Running Blind", "50m"),
                RawEpisode(3, "Echo Burning", "48m"),
                RawEpisode(4, "Without Fail", "53m"),
                RawEpisode(5, "One Shot", "51m"),
                RawEpisode(6, "The Hard Way", "49m"),
                RawEpisode(7, "Bad Luck and Trouble", "54m"),
                RawEpisode(8, "Never Go Back", "58m"),
            )
        ),
        "stranger things" to mapOf(
            1 to listOf(
                RawEpisode(1, "Chapter One: The Vanishing of Will Byers", "49m"),
                RawEpisode(2, "Chapter Two: The Weirdo on Maple Street", "56m"),
                RawEpisode(3, "Chapter Three: Holly, Jolly", "52m"),
                RawEpisode(4, "Chapter Four: The Body", "51m"),
                RawEpisode(5, "Chapter Five: The Flea and the Acrobat", "53m"),
                RawEpisode(6, "Chapter Six: The Monster", "47m"),
                RawEpisode(7, "Chapter Seven: The Bathtub", "42m"),
                RawEpisode(8, "Chapter Eight: The Upside Down", "55m"),
            ),
            2 to listOf(
                RawEpisode(1, "Chapter One: MADMAX", "48m"),
                RawEpisode(2, "Chapter Two: Trick or Treat, Freak", "56m"),
                RawEpisode(3, "Chapter Three: The Pollywog", "51m"),
                RawEpisode(4, "Chapter Four: Will the Wise", "46m"),
                RawEpisode(5, "Chapter Five: Dig Dug", "58m"),
                RawEpisode(6, "Chapter Six: The Spy", "52m"),
                RawEpisode(7, "Chapter Seven: The Lost Sister", "45m"),
                RawEpisode(8, "Chapter Eight: The Mind Flayer", "48m"),
                RawEpisode(9, "Chapter Nine: The Gate", "62m"),
            ),
            3 to listOf(
                RawEpisode(1, "Chapter One: Suzie, Do You Copy?", "51m"),
                RawEpisode(2, "Chapter Two: The Mall Rats", "50m"),
                RawEpisode(3, "Chapter Three: The Case of the Missing Lifeguard", "50m"),
                RawEpisode(4, "Chapter Four: The Sauna Test", "53m"),
                RawEpisode(5, "Chapter Five: The Flayed", "52m"),
                RawEpisode(6, "Chapter Six: E Pluribus Unum", "60m"),
                RawEpisode(7, "Chapter Seven: The Bite", "55m"),
                RawEpisode(8, "Chapter Eight: The Battle of Starcourt", "77m"),
            ),
            4 to listOf(
                RawEpisode(1, "Chapter One: The Hellfire Club", "76m"),
                RawEpisode(2, "Chapter Two: Vecna's Curse", "77m"),
                RawEpisode(3, "Chapter Three: The Monster and the Superhero", "63m"),
                RawEpisode(4, "Chapter Four: Dear Billy", "77m"),
                RawEpisode(5, "Chapter Five: The Nina Project", "74m"),
                RawEpisode(6, "Chapter Six: The Dive", "73m"),
                RawEpisode(7, "Chapter Seven: The Massacre at Hawkins Lab", "98m"),
                RawEpisode(8, "Chapter Eight: Papa", "85m"),
                RawEpisode(9, "Chapter Nine: The Piggyback", "142m"),
            )
        ),
        "the boys" to mapOf(
            1 to listOf(
                RawEpisode(1, "The Name of the Game", "60m"),
                RawEpisode(2, "Cherry", "55m"),
                RawEpisode(3, "Get Some", "55m"),
                RawEpisode(4, "The Female of the Species", "56m"),
                RawEpisode(5, "Good for the Soul", "61m"),
                RawEpisode(6, "The Innocents", "59m"),
                RawEpisode(7, "The Self-Preservation Society", "55m"),
                RawEpisode(8, "You Found Me", "62m"),
            ),
            2 to listOf(
                RawEpisode(1, "The Big Ride", "58m"),
                RawEpisode(2, "Proper Preparation and Planning", "59m"),
                RawEpisode(3, "Over the Hill with the Swords of a Thousand Men", "61m"),
                RawEpisode(4, "Nothing Like It in the World", "62m"),
                RawEpisode(5, "We Gotta Go Now", "60m"),
                RawEpisode(6, "The Bloody Doors Off", "64m"),
                RawEpisode(7, "Butcher, Baker, Candlestick Maker", "60m"),
                RawEpisode(8, "What I Know", "67m"),
            ),
            3 to listOf(
                RawEpisode(1, "Payback", "64m"),
                RawEpisode(2, "The Only Man in the Sky", "62m"),
                RawEpisode(3, "Barbary Coast", "61m"),
                RawEpisode(4, "Glorious Five Year Plan", "64m"),
                RawEpisode(5, "The Last Time to Look on This World of Lies", "63m"),
                RawEpisode(6, "Herogasm", "64m"),
                RawEpisode(7, "Here Comes a Candle to Light You to Bed", "60m"),
                RawEpisode(8, "The Instant White-Hot Wild", "66m"),
            ),
            4 to listOf(
                RawEpisode(1, "Department of Dirty Tricks", "62m"),
                RawEpisode(2, "Life Among the Septics", "60m"),
                RawEpisode(3, "We'll Keep the Red Flag Flying Here", "63m"),
                RawEpisode(4, "Wisdom of the Ages", "64m"),
                RawEpisode(5, "Beware the Jabberwock, My Son", "60m"),
                RawEpisode(6, "Dirty Business", "65m"),
                RawEpisode(7, "The Insider", "62m"),
                RawEpisode(8, "Season Four Finale", "66m"),
            )
        ),
        "gullak" to mapOf(
            1 to listOf(
                RawEpisode(1, "Bouncer", "26m"),
                RawEpisode(2, "Hum Do Humaare Do", "28m"),
                RawEpisode(3, "Bahaana", "27m"),
                RawEpisode(4, "Luka Chuppi", "29m"),
                RawEpisode(5, "Kissa-e-Khaas", "32m"),
            ),
            2 to listOf(
                RawEpisode(1, "Bi-Weekly", "32m"),
                RawEpisode(2, "Cheeni Kam", "31m"),
                RawEpisode(3, "Khaas Mehman", "33m"),
                RawEpisode(4, "Kismat Connection", "35m"),
                RawEpisode(5, "Sapne Sach Hote Hain", "38m"),
            ),
            3 to listOf(
                RawEpisode(1, "Mission Admission", "34m"),
                RawEpisode(2, "Farz Aur Karz", "33m"),
                RawEpisode(3, "Surprise Gift", "36m"),
                RawEpisode(4, "Ghar Ki Shaan", "35m"),
                RawEpisode(5, "Mishra Parivar Zindabad", "40m"),
            ),
            4 to listOf(
                RawEpisode(1, "Badalta Ghar", "33m"),
                RawEpisode(2, "Nayi Zimmedariyan", "32m"),
                RawEpisode(3, "Khushiyon Ki Gullak", "35m"),
                RawEpisode(4, "Choti Si Baat", "34m"),
                RawEpisode(5, "Ek Aur Naya Saal", "38m"),
            )
        ),
        "kota factory" to mapOf(
            1 to listOf(
                RawEpisode(1, "Inventory", "45m"),
                RawEpisode(2, "Assembly Line", "43m"),
                RawEpisode(3, "Optimization", "41m"),
                RawEpisode(4, "Shutdown", "44m"),
                RawEpisode(5, "Overhaul", "47m"),
            ),
            2 to listOf(
                RawEpisode(1, "Reasoning", "42m"),
                RawEpisode(2, "Atmosphere", "40m"),
                RawEpisode(3, "Repair & Maintenance", "44m"),
                RawEpisode(4, "Packaging", "46m"),
                RawEpisode(5, "Results", "52m"),
            ),
            3 to listOf(
                RawEpisode(1, "Mock Test", "46m"),
                RawEpisode(2, "Syllabus Completion", "44m"),
                RawEpisode(3, "Cut Off", "48m"),
                RawEpisode(4, "Revision", "50m"),
                RawEpisode(5, "All India Rank", "55m"),
            )
        ),
        "family man" to mapOf(
            1 to listOf(
                RawEpisode(1, "The Rook", "53m"),
                RawEpisode(2, "Sleepers", "45m"),
                RawEpisode(3, "Anti-National", "48m"),
                RawEpisode(4, "Patriots", "46m"),
                RawEpisode(5, "Pariah", "47m"),
                RawEpisode(6, "Dance of Death", "52m"),
                RawEpisode(7, "Paradise", "44m"),
                RawEpisode(8, "Victoria Cross", "46m"),
                RawEpisode(9, "Danger", "50m"),
                RawEpisode(10, "The Bomb", "55m"),
            ),
            2 to listOf(
                RawEpisode(1, "Exile", "58m"),
                RawEpisode(2, "Weapon", "52m"),
                RawEpisode(3, "Point Blank", "50m"),
                RawEpisode(4, "Eagle", "53m"),
                RawEpisode(5, "Homecoming", "54m"),
                RawEpisode(6, "Martyrs", "55m"),
                RawEpisode(7, "Collateral Damage", "56m"),
                RawEpisode(8, "Vendetta", "58m"),
                RawEpisode(9, "The Final Showdown", "61m"),
            )
        ),
        "sacred games" to mapOf(
            1 to listOf(
                RawEpisode(1, "Ashwathama", "47m"),
                RawEpisode(2, "Halahala", "48m"),
                RawEpisode(3, "Aatapi Vatapi", "46m"),
                RawEpisode(4, "Brahmahatya", "49m"),
                RawEpisode(5, "Sarama", "45m"),
                RawEpisode(6, "Pretakalpa", "50m"),
                RawEpisode(7, "Rudra", "51m"),
                RawEpisode(8, "Yayati", "54m"),
            ),
            2 to listOf(
                RawEpisode(1, "Matsya", "54m"),
                RawEpisode(2, "Siduri", "52m"),
                RawEpisode(3, "Apasmara", "53m"),
                RawEpisode(4, "Bardo", "55m"),
                RawEpisode(5, "Vikarna", "51m"),
                RawEpisode(6, "Azrael", "56m"),
                RawEpisode(7, "Torino", "53m"),
                RawEpisode(8, "Radcliffe", "58m"),
            )
        ),
        "asur" to mapOf(
            1 to listOf(
                RawEpisode(1, "The Dead Body Speaks", "43m"),
                RawEpisode(2, "Past Is Prologue", "42m"),
                RawEpisode(3, "Peek-a-boo", "44m"),
                RawEpisode(4, "Ashes from the Past", "41m"),
                RawEpisode(5, "The Devil's Face", "45m"),
                RawEpisode(6, "The Fire Within", "46m"),
                RawEpisode(7, "Dark Side of the Moon", "48m"),
                RawEpisode(8, "End Is the Beginning", "50m"),
            ),
            2 to listOf(
                RawEpisode(1, "The Resurrection", "46m"),
                RawEpisode(2, "Digital Demon", "44m"),
                RawEpisode(3, "The Puppeteer", "45m"),
                RawEpisode(4, "Labyrinth of Truth", "48m"),
                RawEpisode(5, "The Third Eye", "47m"),
                RawEpisode(6, "Kalyug Rising", "52m"),
            )
        ),
        "paatal lok" to mapOf(
            1 to listOf(
                RawEpisode(1, "Bridge", "44m"),
                RawEpisode(2, "Lost and Found", "46m"),
                RawEpisode(3, "A History of Violence", "43m"),
                RawEpisode(4, "Black Widow", "45m"),
                RawEpisode(5, "Dhiraj", "47m"),
                RawEpisode(6, "The Past Catching Up", "48m"),
                RawEpisode(7, "Friends and Foes", "51m"),
                RawEpisode(8, "The End Game", "54m"),
                RawEpisode(9, "Swarg Ka Rasta", "57m"),
            )
        ),
        "dark" to mapOf(
            1 to listOf(
                RawEpisode(1, "Secrets", "52m"),
                RawEpisode(2, "Lies", "45m"),
                RawEpisode(3, "Past and Present", "46m"),
                RawEpisode(4, "Double Lives", "48m"),
                RawEpisode(5, "Truths", "46m"),
                RawEpisode(6, "Sic Mundus Creatus Est", "51m"),
                RawEpisode(7, "Crossroads", "52m"),
                RawEpisode(8, "As You Sow, So You Shall Reap", "50m"),
                RawEpisode(9, "Everything Is Now", "55m"),
                RawEpisode(10, "Alpha and Omega", "57m"),
            ),
            2 to listOf(
                RawEpisode(1, "Beginnings and Endings", "54m"),
                RawEpisode(2, "Dark Matter", "55m"),
                RawEpisode(3, "Ghosts", "56m"),
                RawEpisode(4, "The Travelers", "61m"),
                RawEpisode(5, "Lost and Found", "56m"),
                RawEpisode(6, "An Endless Cycle", "61m"),
                RawEpisode(7, "The White Devil", "58m"),
                RawEpisode(8, "Endings and Beginnings", "58m"),
            ),
            3 to listOf(
                RawEpisode(1, "Deja-vu", "62m"),
                RawEpisode(2, "The Survivors", "60m"),
                RawEpisode(3, "Adam and Eva", "58m"),
                RawEpisode(4, "The Origin", "64m"),
                RawEpisode(5, "Life and Death", "62m"),
                RawEpisode(6, "Light and Shadow", "57m"),
                RawEpisode(7, "Between the Time", "66m"),
                RawEpisode(8, "The Paradise", "73m"),
            )
        ),
        "money heist" to mapOf(
            1 to listOf(
                RawEpisode(1, "Do as Planned", "48m"),
                RawEpisode(2, "Lethal Negligence", "42m"),
                RawEpisode(3, "Misfire", "52m"),
                RawEpisode(4, "Trojan Horse", "51m"),
                RawEpisode(5, "Groundhog Day", "43m"),
                RawEpisode(6, "War Protocols", "44m"),
                RawEpisode(7, "Cool Off", "48m"),
                RawEpisode(8, "You Asked for It", "45m"),
                RawEpisode(9, "Record Time", "55m"),
            ),
            2 to listOf(
                RawEpisode(1, "A Mask of Dali", "43m"),
                RawEpisode(2, "The Head of the Plan", "42m"),
                RawEpisode(3, "Pure Red Gold", "44m"),
                RawEpisode(4, "The Clock Is Ticking", "43m"),
                RawEpisode(5, "A Theory of Love", "45m"),
                RawEpisode(6, "Bella Ciao", "54m"),
            ),
            3 to listOf(
                RawEpisode(1, "We're Back", "51m"),
                RawEpisode(2, "Aikido", "42m"),
                RawEpisode(3, "48 Meters Underground", "50m"),
                RawEpisode(4, "It's Dolphin Time", "44m"),
                RawEpisode(5, "Boom, Boom, Ciao", "50m"),
                RawEpisode(6, "Everything Seemed Insignificant", "48m"),
                RawEpisode(7, "A Quick Vacation", "46m"),
                RawEpisode(8, "Astray", "60m"),
            ),
            4 to listOf(
                RawEpisode(1, "Game Over", "54m"),
                RawEpisode(2, "Berlin's Wedding", "46m"),
                RawEpisode(3, "Anatomy Lesson", "43m"),
                RawEpisode(4, "Pasodoble", "54m"),
                RawEpisode(5, "5 Minutes Earlier", "44m"),
                RawEpisode(6, "TKO", "54m"),
                RawEpisode(7, "Strike the Tent", "53m"),
                RawEpisode(8, "The Paris Plan", "61m"),
            ),
            5 to listOf(
                RawEpisode(1, "The End of the Road", "49m"),
                RawEpisode(2, "Do You Believe in Reincarnation?", "52m"),
                RawEpisode(3, "Welcome to the Show of Life", "50m"),
                RawEpisode(4, "Your Place in Heaven", "52m"),
                RawEpisode(5, "Live Many Lives", "54m"),
                RawEpisode(6, "Escape Valve", "48m"),
                RawEpisode(7, "Wishful Thinking", "46m"),
                RawEpisode(8, "The Elegance Theory", "49m"),
                RawEpisode(9, "Pillow Talk", "52m"),
                RawEpisode(10, "A Family Tradition", "61m"),
            )
        ),
        "breaking bad" to mapOf(
            1 to listOf(
                RawEpisode(1, "Pilot", "58m"),
                RawEpisode(2, "Cat's in the Bag...", "48m"),
                RawEpisode(3, "...And the Bag's in the River", "48m"),
                RawEpisode(4, "Cancer Man", "48m"),
                RawEpisode(5, "Gray Matter", "48m"),
                RawEpisode(6, "Crazy Handful of Nothin'", "48m"),
                RawEpisode(7, "A No-Rough-Stuff-Type Deal", "47m"),
            ),
            2 to listOf(
                RawEpisode(1, "Seven Thirty-Seven", "47m"),
                RawEpisode(2, "Grilled", "48m"),
                RawEpisode(3, "Bit by a Dead Bee", "47m"),
                RawEpisode(4, "Down", "47m"),
                RawEpisode(5, "Breakage", "47m"),
                RawEpisode(6, "Peekaboo", "47m"),
                RawEpisode(7, "Negro y Azul", "47m"),
                RawEpisode(8, "Better Call Saul", "47m"),
                RawEpisode(9, "4 Days Out", "47m"),
                RawEpisode(10, "Over", "47m"),
                RawEpisode(11, "Mandala", "47m"),
                RawEpisode(12, "Phoenix", "47m"),
                RawEpisode(13, "ABQ", "47m"),
            ),
            3 to listOf(
                RawEpisode(1, "No Mas", "47m"),
                RawEpisode(2, "Caballo sin Nombre", "47m"),
                RawEpisode(3, "I.F.T.", "47m"),
                RawEpisode(4, "Green Light", "47m"),
                RawEpisode(5, "Mas", "47m"),
                RawEpisode(6, "Sunset", "47m"),
                RawEpisode(7, "One Minute", "47m"),
                RawEpisode(8, "I See You", "47m"),
                RawEpisode(9, "Kafkaesque", "47m"),
                RawEpisode(10, "Fly", "47m"),
                RawEpisode(11, "Abiquiu", "47m"),
                RawEpisode(12, "Half Measures", "47m"),
                RawEpisode(13, "Full Measure", "47m"),
            ),
            4 to listOf(
                RawEpisode(1, "Box Cutter", "47m"),
                RawEpisode(2, "Thirty-Eight Snub", "47m"),
                RawEpisode(3, "Open House", "47m"),
                RawEpisode(4, "Bullet Points", "47m"),
                RawEpisode(5, "Shotgun", "47m"),
                RawEpisode(6, "Cornered", "47m"),
                RawEpisode(7, "Problem Dog", "47m"),
                RawEpisode(8, "Hermanos", "47m"),
                RawEpisode(9, "Bug", "47m"),
                RawEpisode(10, "Salud", "47m"),
                RawEpisode(11, "Crawl Space", "47m"),
                RawEpisode(12, "End Times", "47m"),
                RawEpisode(13, "Face Off", "51m"),
            ),
            5 to listOf(
                RawEpisode(1, "Live Free or Die", "43m"),
                RawEpisode(2, "Madrigal", "48m"),
                RawEpisode(3, "Hazard Pay", "48m"),
                RawEpisode(4, "Fifty-One", "48m"),
                RawEpisode(5, "Dead Freight", "48m"),
                RawEpisode(6, "Buyout", "48m"),
                RawEpisode(7, "Say My Name", "48m"),
                RawEpisode(8, "Gliding Over All", "48m"),
                RawEpisode(9, "Blood Money", "48m"),
                RawEpisode(10, "Buried", "48m"),
                RawEpisode(11, "Confessions", "48m"),
                RawEpisode(12, "Rabid Dog", "48m"),
                RawEpisode(13, "To'hajiilee", "48m"),
                RawEpisode(14, "Ozymandias", "48m"),
                RawEpisode(15, "Granite State", "54m"),
                RawEpisode(16, "Felina", "55m"),
            )
        ),
        "loki" to mapOf(
            1 to listOf(
                RawEpisode(1, "Glorious Purpose", "51m"),
                RawEpisode(2, "The Variant", "54m"),
                RawEpisode(3, "Lamentis", "43m"),
                RawEpisode(4, "The Nexus Event", "49m"),
                RawEpisode(5, "Journey into Mystery", "50m"),
                RawEpisode(6, "For All Time. Always.", "54m"),
            ),
            2 to listOf(
                RawEpisode(1, "Ouroboros", "45m"),
                RawEpisode(2, "Breaking Brad", "49m"),
                RawEpisode(3, "1893", "53m"),
                RawEpisode(4, "Heart of the TVA", "48m"),
                RawEpisode(5, "Science/Fiction", "45m"),
                RawEpisode(6, "Glorious Purpose", "56m"),
            )
        ),
        "house of the dragon" to mapOf(
            1 to listOf(
                RawEpisode(1, "The Heirs of the Dragon", "66m"),
                RawEpisode(2, "The Rogue Prince", "54m"),
                RawEpisode(3, "Second of His Name", "63m"),
                RawEpisode(4, "King of the Narrow Sea", "63m"),
                RawEpisode(5, "We Light the Way", "60m"),
                RawEpisode(6, "The Princess and the Queen", "68m"),
                RawEpisode(7, "Driftmark", "58m"),
                RawEpisode(8, "The Lord of the Tides", "67m"),
                RawEpisode(9, "The Green Council", "60m"),
                RawEpisode(10, "The Black Queen", "59m"),
            ),
            2 to listOf(
                RawEpisode(1, "A Son for a Son", "64m"),
                RawEpisode(2, "Rhaenyra the Cruel", "72m"),
                RawEpisode(3, "The Burning Mill", "70m"),
                RawEpisode(4, "The Red Dragon and the Gold", "54m"),
                RawEpisode(5, "Regent", "67m"),
                RawEpisode(6, "Smallfolk", "70m"),
                RawEpisode(7, "The Red Sowing", "67m"),
                RawEpisode(8, "The Queen Who Ever Was", "73m"),
            )
        ),
        "squid game" to mapOf(
            1 to listOf(
                RawEpisode(1, "Red Light, Green Light", "60m"),
                RawEpisode(2, "Hell", "63m"),
                RawEpisode(3, "The Man with the Umbrella", "54m"),
                RawEpisode(4, "Stick to the Team", "52m"),
                RawEpisode(5, "A Fair World", "52m"),
                RawEpisode(6, "Gganbu", "62m"),
                RawEpisode(7, "V.I.P.s", "58m"),
                RawEpisode(8, "Front Man", "32m"),
                RawEpisode(9, "One Lucky Day", "55m"),
            ),
            2 to listOf(
                RawEpisode(1, "Bread and Lottery", "56m"),
                RawEpisode(2, "The Invitation", "54m"),
                RawEpisode(3, "Round Two", "58m"),
                RawEpisode(4, "Masked Rule", "52m"),
                RawEpisode(5, "Game Master", "60m"),
                RawEpisode(6, "End Game", "65m"),
            )
        ),
        "game of thrones" to mapOf(
            1 to listOf(
                RawEpisode(1, "Winter Is Coming", "62m"),
                RawEpisode(2, "The Kingsroad", "56m"),
                RawEpisode(3, "Lord Snow", "58m"),
                RawEpisode(4, "Cripples, Bastards, and Broken Things", "56m"),
                RawEpisode(5, "The Wolf and the Lion", "55m"),
                RawEpisode(6, "A Golden Crown", "53m"),
                RawEpisode(7, "You Win or You Die", "58m"),
                RawEpisode(8, "The Pointy End", "59m"),
                RawEpisode(9, "Baelor", "57m"),
                RawEpisode(10, "Fire and Blood", "53m"),
            ),
            2 to listOf(
                RawEpisode(1, "The North Remembers", "53m"),
                RawEpisode(2, "The Night Lands", "54m"),
                RawEpisode(3, "What Is Dead May Never Die", "53m"),
                RawEpisode(4, "Garden of Bones", "51m"),
                RawEpisode(5, "The Ghost of Harrenhal", "55m"),
                RawEpisode(6, "The Old Gods and the New", "55m"),
                RawEpisode(7, "A Man Without Honor", "56m"),
                RawEpisode(8, "The Prince of Winterfell", "54m"),
                RawEpisode(9, "Blackwater", "55m"),
                RawEpisode(10, "Valar Morghulis", "64m"),
            ),
            3 to listOf(
                RawEpisode(1, "Valar Dohaeris", "55m"),
                RawEpisode(2, "Dark Wings, Dark Words", "57m"),
                RawEpisode(3, "Walk of Punishment", "53m"),
                RawEpisode(4, "And Now His Watch Is Ended", "54m"),
                RawEpisode(5, "Kissed by Fire", "57m"),
                RawEpisode(6, "The Climb", "53m"),
                RawEpisode(7, "The Bear and the Maiden Fair", "58m"),
                RawEpisode(8, "Second Sons", "57m"),
                RawEpisode(9, "The Rains of Castamere", "51m"),
                RawEpisode(10, "Mhysa", "63m"),
            ),
            4 to listOf(
                RawEpisode(1, "Two Swords", "58m"),
                RawEpisode(2, "The Lion and the Rose", "53m"),
                RawEpisode(3, "Breaker of Chains", "57m"),
                RawEpisode(4, "Oathkeeper", "55m"),
                RawEpisode(5, "First of His Name", "53m"),
                RawEpisode(6, "The Laws of Gods and Men", "51m"),
                RawEpisode(7, "Mockingbird", "51m"),
                RawEpisode(8, "The Mountain and the Viper", "52m"),
                RawEpisode(9, "The Watchers on the Wall", "51m"),
                RawEpisode(10, "The Children", "66m"),
            )
        ),
        "farzi" to mapOf(
            1 to listOf(
                RawEpisode(1, "Artist", "58m"),
                RawEpisode(2, "Jugaad", "55m"),
                RawEpisode(3, "CC", "56m"),
                RawEpisode(4, "Dhanrakshak", "54m"),
                RawEpisode(5, "Second Oldest Profession", "59m"),
                RawEpisode(6, "Cat and Mouse", "55m"),
                RawEpisode(7, "Bhediya", "61m"),
                RawEpisode(8, "Crash & Burn", "66m"),
            )
        ),
        "delhi crime" to mapOf(
            1 to listOf(
                RawEpisode(1, "Episode 1", "50m"),
                RawEpisode(2, "Episode 2", "53m"),
                RawEpisode(3, "Episode 3", "50m"),
                RawEpisode(4, "Episode 4", "52m"),
                RawEpisode(5, "Episode 5", "49m"),
                RawEpisode(6, "Episode 6", "51m"),
                RawEpisode(7, "Episode 7", "60m"),
            ),
            2 to listOf(
                RawEpisode(1, "Episode 1", "44m"),
                RawEpisode(2, "Episode 2", "41m"),
                RawEpisode(3, "Episode 3", "45m"),
                RawEpisode(4, "Episode 4", "46m"),
                RawEpisode(5, "Episode 5", "53m"),
            )
        ),
        "taaza khabar" to mapOf(
            1 to listOf(
                RawEpisode(1, "Khabar", "32m"),
                RawEpisode(2, "Aagosh", "35m"),
                RawEpisode(3, "Chhal", "33m"),
                RawEpisode(4, "Teesra Nayan", "36m"),
                RawEpisode(5, "Baazi", "34m"),
                RawEpisode(6, "Aakhri Salaam", "38m"),
            ),
            2 to listOf(
                RawEpisode(1, "Naya Khel", "34m"),
                RawEpisode(2, "Zor Ka Jhatka", "33m"),
                RawEpisode(3, "Khatre Ki Ghanti", "36m"),
                RawEpisode(4, "Chakravyuh", "35m"),
                RawEpisode(5, "Imtehaan", "38m"),
                RawEpisode(6, "Antim Nishana", "40m"),
            )
        ),
        "scam 1992" to mapOf(
            1 to listOf(
                RawEpisode(1, "Risk Hai Toh Ishq Hai", "54m"),
                RawEpisode(2, "Cobra", "52m"),
                RawEpisode(3, "Paap Ki Kamai", "53m"),
                RawEpisode(4, "Ghar Ki Murgi", "55m"),
                RawEpisode(5, "The Big Bull", "56m"),
                RawEpisode(6, "Stop Press", "51m"),
                RawEpisode(7, "Dalal Street Under Fire", "54m"),
                RawEpisode(8, "Matka", "53m"),
                RawEpisode(9, "Khela Hobe", "57m"),
                RawEpisode(10, "The Fall", "60m"),
            )
        ),
        "special ops" to mapOf(
            1 to listOf(
                RawEpisode(1, "Kaafir", "48m"),
                RawEpisode(2, "Guide", "46m"),
                RawEpisode(3, "Mughal-E-Azam", "47m"),
                RawEpisode(4, "Hum Sab Chor Hain", "50m"),
                RawEpisode(5, "Chaudhvin Ka Chand", "49m"),
                RawEpisode(6, "Qurbani", "51m"),
                RawEpisode(7, "Shatranj Ke Khiladi", "53m"),
                RawEpisode(8, "Sholay", "58m"),
            )
        ),
        "aspirants" to mapOf(
            1 to listOf(
                RawEpisode(1, "The Wilderness", "44m"),
                RawEpisode(2, "The Teacher", "46m"),
                RawEpisode(3, "Positive Thinking", "43m"),
                RawEpisode(4, "Plan B", "47m"),
                RawEpisode(5, "UPSC CSE", "54m"),
            ),
            2 to listOf(
                RawEpisode(1, "DM Sahab", "45m"),
                RawEpisode(2, "Mandi", "43m"),
                RawEpisode(3, "Zero-Day", "46m"),
                RawEpisode(4, "Compromise", "48m"),
                RawEpisode(5, "Pre & Mains", "55m"),
            )
        ),
        "the last of us" to mapOf(
            1 to listOf(
                RawEpisode(1, "When You're Lost in the Darkness", "81m"),
                RawEpisode(2, "Infected", "53m"),
                RawEpisode(3, "Long, Long Time", "76m"),
                RawEpisode(4, "Please Hold to My Hand", "46m"),
                RawEpisode(5, "Endure and Survive", "59m"),
                RawEpisode(6, "Kin", "59m"),
                RawEpisode(7, "Left Behind", "56m"),
                RawEpisode(8, "When We Are in Need", "51m"),
                RawEpisode(9, "Look for the Light", "43m"),
            ),
            2 to listOf(
                RawEpisode(
                    1, "The Path", "58m", "500 MB",
                    directStream = "https://fastdl.zip/embed?download=YGJoXSKbNRxWBHUheMR6m3Zui",
                    stream1080 = "https://vcloud.fit/-yvd51vawxva00d"
                ),
                RawEpisode(
                    2, "Through the Valley", "55m", "500 MB",
                    directStream = "https://fastdl.zip/embed?download=XvGlJ5V6MMMXqDoK0Jbova23i",
                    stream1080 = "https://vcloud.fit/0liwzv0evbmli0z"
                ),
                RawEpisode(
                    3, "The Price", "56m", "500 MB",
                    directStream = "https://fastdl.zip/embed?download=Qg5w0mpKiBjX0o2StyJnNLAU4",
                    stream1080 = "https://vcloud.fit/pjbvntw7rb4_qno"
                ),
                RawEpisode(
                    4, "Bloodlines", "57m", "500 MB",
                    directStream = "https://fastdl.zip/embed?download=GocZPpF8Pwm0Q9ACHzT9QE8g9",
                    stream1080 = "https://vcloud.fit/gprzrct7ppkpvto"
                ),
                RawEpisode(
                    5, "Feel Her Love", "59m", "500 MB",
                    directStream = "https://fastdl.zip/embed?download=vLy3hNNM1EAq3NHt5n1etY1KK",
                    stream1080 = "https://vcloud.fit/o_ggpcbgjbub_be"
                ),
                RawEpisode(
                    6, "The Reckoning", "54m", "500 MB",
                    directStream = "https://fastdl.zip/embed?download=lTtgIoNZqea9zCX15FOMEfGNd",
                    stream1080 = "https://vcloud.fit/comhz8ghgcrxecg"
                ),
                RawEpisode(
                    7, "Convergence", "61m", "500 MB",
                    directStream = "https://fastdl.zip/embed?download=jorMOAVxCLeOsNS8W5PhFvZuI",
                    stream1080 = "https://vcloud.fit/8hxqr2uqyhy6yqr"
                ),
            )
        ),
        "fallout" to mapOf(
            1 to listOf(
                RawEpisode(1, "The End", "74m"),
                RawEpisode(2, "The Target", "65m"),
                RawEpisode(3, "The Head", "56m"),
                RawEpisode(4, "The Ghouls", "48m"),
                RawEpisode(5, "The Past", "45m"),
                RawEpisode(6, "The Trap", "60m"),
                RawEpisode(7, "The Radio", "60m"),
                RawEpisode(8, "The Beginning", "71m"),
            )
        ),
        "shogun" to mapOf(
            1 to listOf(
                RawEpisode(1, "Chapter One: Anjin", "70m"),
                RawEpisode(2, "Chapter Two: Servants of Two Masters", "59m"),
                RawEpisode(3, "Chapter Three: Tomorrow Is Tomorrow", "57m"),
                RawEpisode(4, "Chapter Four: The Eightfold Fence", "62m"),
                RawEpisode(5, "Chapter Five: Broken to the Fist", "58m"),
                RawEpisode(6, "Chapter Six: Ladies of the Willow World", "56m"),
                RawEpisode(7, "Chapter Seven: A Stick of Time", "59m"),
                RawEpisode(8, "Chapter Eight: The Abyss of Life", "55m"),
                RawEpisode(9, "Chapter Nine: Crimson Sky", "59m"),
                RawEpisode(10, "Chapter Ten: A Dream of a Dream", "60m"),
            )
        ),
        "peaky blinders" to mapOf(
            1 to listOf(
                RawEpisode(1, "Episode 1", "57m"),
                RawEpisode(2, "Episode 2", "58m"),
                RawEpisode(3, "Episode 3", "55m"),
                RawEpisode(4, "Episode 4", "58m"),
                RawEpisode(5, "Episode 5", "56m"),
                RawEpisode(6, "Episode 6", "54m"),
            ),
            2 to listOf(
                RawEpisode(1, "Episode 1", "59m"),
                RawEpisode(2, "Episode 2", "58m"),
                RawEpisode(3, "Episode 3", "57m"),
                RawEpisode(4, "Episode 4", "58m"),
                RawEpisode(5, "Episode 5", "57m"),
                RawEpisode(6, "Episode 6", "59m"),
            ),
            3 to listOf(
                RawEpisode(1, "Episode 1", "55m"),
                RawEpisode(2, "Episode 2", "58m"),
                RawEpisode(3, "Episode 3", "55m"),
                RawEpisode(4, "Episode 4", "58m"),
                RawEpisode(5, "Episode 5", "56m"),
                RawEpisode(6, "Episode 6", "57m"),
            ),
            4 to listOf(
                RawEpisode(1, "The Noose", "59m"),
                RawEpisode(2, "Heathens", "56m"),
                RawEpisode(3, "Blackbird", "57m"),
                RawEpisode(4, "Dangerous", "58m"),
                RawEpisode(5, "The Duel", "57m"),
                RawEpisode(6, "The Company", "60m"),
            ),
            5 to listOf(
                RawEpisode(1, "Black Tuesday", "57m"),
                RawEpisode(2, "Black Cats", "58m"),
                RawEpisode(3, "Strategy", "56m"),
                RawEpisode(4, "The Loop", "58m"),
                RawEpisode(5, "The Shock", "56m"),
                RawEpisode(6, "Mr Jones", "65m"),
            ),
            6 to listOf(
                RawEpisode(1, "Black Day", "56m"),
                RawEpisode(2, "Black Shirt", "58m"),
                RawEpisode(3, "Gold", "57m"),
                RawEpisode(4, "Sapphire", "58m"),
                RawEpisode(5, "The Road to Hell", "59m"),
                RawEpisode(6, "Lock and Key", "82m"),
            )
        ),
        "wednesday" to mapOf(
            1 to listOf(
                RawEpisode(1, "Wednesday's Child Is Full of Woe", "59m"),
                RawEpisode(2, "Woe Is the Loneliest Number", "49m"),
                RawEpisode(3, "Friend or Woe", "48m"),
                RawEpisode(4, "Woe What a Night", "50m"),
                RawEpisode(5, "You Reap What You Woe", "52m"),
                RawEpisode(6, "Quid Pro Woe", "50m"),
                RawEpisode(7, "If You Don't Woe Me by Now", "47m"),
                RawEpisode(8, "A Murder of Woes", "52m"),
            )
        ),
        "severance" to mapOf(
            1 to listOf(
                RawEpisode(1, "Good News About Hell", "57m"),
                RawEpisode(2, "Half Loop", "53m"),
                RawEpisode(3, "In Perpetuity", "54m"),
                RawEpisode(4, "The You You Are", "53m"),
                RawEpisode(5, "The Grim Barbarity of Optics and Design", "54m"),
                RawEpisode(6, "Hide and Seek", "50m"),
                RawEpisode(7, "Defiant Jazz", "53m"),
                RawEpisode(8, "What's for Dinner?", "46m"),
                RawEpisode(9, "The We We Are", "40m"),
            )
        ),
        "the bear" to mapOf(
            1 to listOf(
                RawEpisode(1, "System", "28m"),
                RawEpisode(2, "Hands", "31m"),
                RawEpisode(3, "Brigade", "29m"),
                RawEpisode(4, "Dogs", "32m"),
                RawEpisode(5, "Sheridan", "28m"),
                RawEpisode(6, "Ceres", "30m"),
                RawEpisode(7, "Review", "20m"),
                RawEpisode(8, "Braciole", "47m"),
            ),
            2 to listOf(
                RawEpisode(1, "Beef", "35m"),
                RawEpisode(2, "Pasta", "29m"),
                RawEpisode(3, "Sundae", "34m"),
                RawEpisode(4, "Honeydew", "32m"),
                RawEpisode(5, "Pop", "37m"),
                RawEpisode(6, "Fishes", "66m"),
                RawEpisode(7, "Forks", "34m"),
                RawEpisode(8, "Bolognese", "40m"),
                RawEpisode(9, "Omelette", "38m"),
                RawEpisode(10, "The Bear", "42m"),
            )
        ),
        "chernobyl" to mapOf(
            1 to listOf(
                RawEpisode(1, "1:23:45", "59m"),
                RawEpisode(2, "Please Remain Calm", "65m"),
                RawEpisode(3, "Open Wide, O Earth", "63m"),
                RawEpisode(4, "The Happiness of All Mankind", "65m"),
                RawEpisode(5, "Vichnaya Pamyat", "72m"),
            )
        ),
        "bigg boss" to mapOf(
            20 to listOf(
                RawEpisode(1, "Episode 1", "90m", "800 MB", "https://vcloud.fit/bar06x0cbxrmuix", "", "https://vcloud.fit/bar06x0cbxrmuix"),
                RawEpisode(2, "Episode 2", "65m", "800 MB", "https://vcloud.fit/y17y7biyfdjvdew", "", "https://vcloud.fit/y17y7biyfdjvdew"),
                RawEpisode(3, "Episode 3", "60m", "800 MB", "https://vcloud.fit/jpj9llm6phmvp6l", "", "https://vcloud.fit/jpj9llm6phmvp6l"),
                RawEpisode(4, "Episode 4", "62m", "800 MB", "https://vcloud.fit/yalpfv7kofpy7ze", "", "https://vcloud.fit/yalpfv7kofpy7ze"),
                RawEpisode(5, "Episode 5", "85m", "800 MB", "https://vcloud.fit/mwlhjm1fgevfjh1", "", "https://vcloud.fit/mwlhjm1fgevfjh1"),
                RawEpisode(6, "Episode 6", "80m", "800 MB", "https://vcloud.fit/wbntcbbxjtxw1hz", "", "https://vcloud.fit/wbntcbbxjtxw1hz"),
                RawEpisode(7, "Episode 7", "60m", "800 MB", "https://vcloud.fit/xrf7y6lc1cfv-fq", "", "https://vcloud.fit/xrf7y6lc1cfv-fq"),
                RawEpisode(8, "Episode 8", "63m", "800 MB", "https://vcloud.fit/hheh-c9hmc-1odz", "", "https://vcloud.fit/hheh-c9hmc-1odz"),
                RawEpisode(9, "Episode 9", "65m", "800 MB", "https://vcloud.fit/nlbrseilperccbf", "", "https://vcloud.fit/nlbrseilperccbf"),
                RawEpisode(10, "Episode 10", "61m", "800 MB", "https://vcloud.fit/_rgmobr8a_b_grk", "", "https://vcloud.fit/_rgmobr8a_b_grk"),
                RawEpisode(11, "Episode 11", "64m", "800 MB", "https://vcloud.fit/qivc55m6qxpx5qp", "", "https://vcloud.fit/qivc55m6qxpx5qp"),
                RawEpisode(12, "Episode 12", "85m", "800 MB", "https://vcloud.fit/dy9z1rrxkyxtn1t", "", "https://vcloud.fit/dy9z1rrxkyxtn1t"),
                RawEpisode(13, "Episode 13", "70m", "800 MB", "https://vcloud.fit/22o1efc1ynpvo23", "", "https://vcloud.fit/22o1efc1ynpvo23"),
                RawEpisode(14, "Episode 14", "62m", "800 MB", "https://vcloud.fit/oloorkvli7ajbrb", "", "https://vcloud.fit/oloorkvli7ajbrb"),
                RawEpisode(15, "Episode 15", "66m", "800 MB", "https://vcloud.fit/mcaeah-c0z5duce", "", "https://vcloud.fit/mcaeah-c0z5duce"),
                RawEpisode(16, "Episode 16", "63m", "800 MB", "https://vcloud.fit/kehswwwsvkcme5a", "", "https://vcloud.fit/kehswwwsvkcme5a"),
                RawEpisode(17, "Episode 17", "65m", "800 MB", "https://vcloud.fit/lqjjngcz75rkgqu", "", "https://vcloud.fit/lqjjngcz75rkgqu"),
                RawEpisode(18, "Episode 18", "68m", "800 MB", "https://vcloud.fit/r7jmktqfvfnordk", "", "https://vcloud.fit/r7jmktqfvfnordk"),
                RawEpisode(19, "Episode 19", "64m", "800 MB", "https://vcloud.fit/wurdnxrrfwbfgl-", "", "https://vcloud.fit/wurdnxrrfwbfgl-"),
                RawEpisode(20, "Episode 20", "88m", "800 MB", "https://vcloud.fit/s5w_1kkgrewy-ok", "", "https://vcloud.fit/s5w_1kkgrewy-ok"),
                RawEpisode(21, "Episode 21", "82m", "800 MB", "https://vcloud.fit/88v4uchzpovcqgw", "", "https://vcloud.fit/88v4uchzpovcqgw"),
                RawEpisode(22, "Episode 22", "75m", "800 MB", "https://vcloud.fit/_5fr5___hzhor5o", "", "https://vcloud.fit/_5fr5___hzhor5o"),
                RawEpisode(23, "Episode 23", "75m", "800 MB", "https://vcloud.fit/lqkepbr8ap149rm", "", "https://vcloud.fit/lqkepbr8ap149rm"),
            ),
            19 to (1..106).map { ep ->
                RawEpisode(ep, "Episode $ep", if (ep == 106) "180m" else "65m", if (ep == 106) "1.5 GB" else "450 MB")
            },
            18 to (1..106).map { ep ->
                RawEpisode(ep, "Episode $ep", if (ep == 106) "180m" else "65m", if (ep == 106) "1.5 GB" else "450 MB")
            },
            17 to (1..106).map { ep ->
                RawEpisode(ep, "Episode $ep", if (ep == 106) "180m" else "65m", if (ep == 106) "1.5 GB" else "450 MB")
            },
            16 to (1..105).map { ep ->
                RawEpisode(ep, "Episode $ep", if (ep == 105) "180m" else "65m", if (ep == 105) "1.5 GB" else "450 MB")
            },
            15 to (1..105).map { ep ->
                RawEpisode(ep, "Episode $ep", if (ep == 105) "180m" else "65m", if (ep == 105) "1.5 GB" else "450 MB")
            },
            14 to (1..106).map { ep ->
                RawEpisode(ep, "Episode $ep", if (ep == 106) "180m" else "65m", if (ep == 106) "1.5 GB" else "450 MB")
            },
            13 to (1..140).map { ep ->
                RawEpisode(ep, "Episode $ep", if (ep == 140) "180m" else "65m", if (ep == 140) "1.5 GB" else "450 MB")
            }
        ),
        "bigg boss ott" to mapOf(
            3 to (1..43).map { ep ->
                RawEpisode(ep, "Episode $ep", "60m", "450 MB")
            },
            2 to (1..59).map { ep ->
                RawEpisode(ep, "Episode $ep", "60m", "450 MB")
            },
            1 to (1..42).map { ep ->
                RawEpisode(ep, "Episode $ep", "60m", "450 MB")
            }
        )
    )

    fun findRealEpisodes(title: String): Map<Int, List<RawEpisode>>? {
        val clean = title.lowercase()
            .replace("'", "")
            .replace("’", "")
            .replace("&#8217;", "")
            .replace("-", " ")
            .replace(Regex("\\s+"), " ")
            .trim()

        if (clean.isEmpty()) return null

        // 1. Exact normalized match
        for ((key, value) in catalog) {
            val keyClean = key.lowercase().trim()
            if (clean == keyClean) return value
        }

        // 2. OTT variant matches
        if (clean.contains("ott")) {
            for ((key, value) in catalog) {
                val keyClean = key.lowercase().trim()
                if (keyClean.contains("ott") && clean.contains(keyClean.replace(" ott", ""))) {
                    return value
                }
            }
        }

        // 3. Whole-word matching; OTT keys only match OTT titles
        for ((key, value) in catalog) {
            val keyClean = key.lowercase().trim()
            if (!clean.contains("ott") && keyClean.contains("ott")) {
                continue
            }
            if (keyClean.length >= 4 && Regex("\\b" + Regex.escape(keyClean) + "\\b").containsMatchIn(clean)) return value
        }

        return null
    }
}
