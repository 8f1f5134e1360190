/*
 * Builds a fixed catalog of eight avatar packs once, when the class loads, plus a separate map of
 * 24 string keys to drawable resource ids. The private constructor turns each pack's (id,
 * drawable) pairs into ProfileAvatar objects through toAvatars. It then stores the packs in a list
 * in the order bichos, fantasia, carinhas, robos, pessoas, aventura, pixel, tracos. Callers reach
 * both collections only through the shared instance and its two getters, which return the stored
 * objects themselves. None of the map's keys matches any pack avatar id, so the list and the map
 * are two independent lookups.
 */
package app.ui.profiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.resources.R;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Categorized avatar catalog: the picker categories, plus a flat map of avatar id to drawable
 * resource.
 */
public final class AvatarCatalog {

    /**
     * Created eagerly during class initialisation, so all packs and the map exist before the first
     * getter call; the private constructor makes this the only instance.
     */
    public static final AvatarCatalog instance = new AvatarCatalog();

    public static final int $stable = 8;

    /**
     * Eight packs in the order passed to listOf at the end of the constructor; assigned once there
     * and never reassigned.
     */
    private final List<ProfileAvatarPack> avatarList;
    /**
     * 24 entries whose keys take the form prefix_name, with six prefixes of four keys each. Pack
     * avatar ids such as "bichos:gato" are not keys here, so get() on them returns null.
     */
    private final Map<String, Integer> avatarMap;

    /**
     * Each pack gets an id, a display label, a boolean flag and its avatars; the flag is true for
     * the first four packs and false for the last four. Avatar ids repeat the pack id before a
     * colon, as in "robos:zap" inside pack "robos". Nothing here checks that prefix or rejects a
     * repeated id, so a copy-paste slip would pass silently.
     */
    private AvatarCatalog() {
        // 20 avatars, the largest pack; flag true.
        ProfileAvatarPack bichos = new ProfileAvatarPack(
                "bichos",
                "Bichinhos",
                true,
                toAvatars(CollectionsKt.listOf(
                        TuplesKt.to("bichos:raposa", Integer.valueOf(R.drawable.avatar_bichos_raposa)),
                        TuplesKt.to("bichos:gato", Integer.valueOf(R.drawable.avatar_bichos_gato)),
                        TuplesKt.to("bichos:cachorro", Integer.valueOf(R.drawable.avatar_bichos_cachorro)),
                        TuplesKt.to("bichos:panda", Integer.valueOf(R.drawable.avatar_bichos_panda)),
                        TuplesKt.to("bichos:leao", Integer.valueOf(R.drawable.avatar_bichos_leao)),
                        TuplesKt.to("bichos:tigre", Integer.valueOf(R.drawable.avatar_bichos_tigre)),
                        TuplesKt.to("bichos:coala", Integer.valueOf(R.drawable.avatar_bichos_coala)),
                        TuplesKt.to("bichos:sapo", Integer.valueOf(R.drawable.avatar_bichos_sapo)),
                        TuplesKt.to("bichos:coelho", Integer.valueOf(R.drawable.avatar_bichos_coelho)),
                        TuplesKt.to("bichos:urso", Integer.valueOf(R.drawable.avatar_bichos_urso)),
                        TuplesKt.to("bichos:macaco", Integer.valueOf(R.drawable.avatar_bichos_macaco)),
                        TuplesKt.to("bichos:hamster", Integer.valueOf(R.drawable.avatar_bichos_hamster)),
                        TuplesKt.to("bichos:ratinho", Integer.valueOf(R.drawable.avatar_bichos_ratinho)),
                        TuplesKt.to("bichos:porquinho", Integer.valueOf(R.drawable.avatar_bichos_porquinho)),
                        TuplesKt.to("bichos:vaquinha", Integer.valueOf(R.drawable.avatar_bichos_vaquinha)),
                        TuplesKt.to("bichos:urso-polar", Integer.valueOf(R.drawable.avatar_bichos_urso_polar)),
                        TuplesKt.to("bichos:lobo", Integer.valueOf(R.drawable.avatar_bichos_lobo)),
                        TuplesKt.to("bichos:coruja", Integer.valueOf(R.drawable.avatar_bichos_coruja)),
                        TuplesKt.to("bichos:pinguim", Integer.valueOf(R.drawable.avatar_bichos_pinguim)),
                        TuplesKt.to("bichos:polvo", Integer.valueOf(R.drawable.avatar_bichos_polvo))
                )));

        // 16 avatars, flag true. Ids may contain hyphens, as in "fantasia:t-rex", while the
        // matching drawable name uses underscores (avatar_fantasia_t_rex); the id string and the
        // resource name are linked only by hand here.
        ProfileAvatarPack fantasia = new ProfileAvatarPack(
                "fantasia",
                "Fantasia",
                true,
                toAvatars(CollectionsKt.listOf(
                        TuplesKt.to("fantasia:unicornio", Integer.valueOf(R.drawable.avatar_fantasia_unicornio)),
                        TuplesKt.to("fantasia:dragao", Integer.valueOf(R.drawable.avatar_fantasia_dragao)),
                        TuplesKt.to("fantasia:t-rex", Integer.valueOf(R.drawable.avatar_fantasia_t_rex)),
                        TuplesKt.to("fantasia:dino", Integer.valueOf(R.drawable.avatar_fantasia_dino)),
                        TuplesKt.to("fantasia:alien", Integer.valueOf(R.drawable.avatar_fantasia_alien)),
                        TuplesKt.to("fantasia:monstrinho", Integer.valueOf(R.drawable.avatar_fantasia_monstrinho)),
                        TuplesKt.to("fantasia:robo", Integer.valueOf(R.drawable.avatar_fantasia_robo)),
                        TuplesKt.to("fantasia:fantasminha", Integer.valueOf(R.drawable.avatar_fantasia_fantasminha)),
                        TuplesKt.to("fantasia:abobora", Integer.valueOf(R.drawable.avatar_fantasia_abobora)),
                        TuplesKt.to("fantasia:astronauta", Integer.valueOf(R.drawable.avatar_fantasia_astronauta)),
                        TuplesKt.to("fantasia:mago", Integer.valueOf(R.drawable.avatar_fantasia_mago)),
                        TuplesKt.to("fantasia:fada", Integer.valueOf(R.drawable.avatar_fantasia_fada)),
                        TuplesKt.to("fantasia:heroi", Integer.valueOf(R.drawable.avatar_fantasia_heroi)),
                        TuplesKt.to("fantasia:ninja", Integer.valueOf(R.drawable.avatar_fantasia_ninja)),
                        TuplesKt.to("fantasia:boneco-de-neve", Integer.valueOf(R.drawable.avatar_fantasia_boneco_de_neve)),
                        TuplesKt.to("fantasia:ursinho", Integer.valueOf(R.drawable.avatar_fantasia_ursinho))
                )));

        // 12 avatars; flag true.
        ProfileAvatarPack carinhas = new ProfileAvatarPack(
                "carinhas",
                "Carinhas",
                true,
                toAvatars(CollectionsKt.listOf(
                        TuplesKt.to("carinhas:sol", Integer.valueOf(R.drawable.avatar_carinhas_sol)),
                        TuplesKt.to("carinhas:lua", Integer.valueOf(R.drawable.avatar_carinhas_lua)),
                        TuplesKt.to("carinhas:nuvem", Integer.valueOf(R.drawable.avatar_carinhas_nuvem)),
                        TuplesKt.to("carinhas:pipoca", Integer.valueOf(R.drawable.avatar_carinhas_pipoca)),
                        TuplesKt.to("carinhas:bala", Integer.valueOf(R.drawable.avatar_carinhas_bala)),
                        TuplesKt.to("carinhas:kiwi", Integer.valueOf(R.drawable.avatar_carinhas_kiwi)),
                        TuplesKt.to("carinhas:cometa", Integer.valueOf(R.drawable.avatar_carinhas_cometa)),
                        TuplesKt.to("carinhas:faisca", Integer.valueOf(R.drawable.avatar_carinhas_faisca)),
                        TuplesKt.to("carinhas:bolha", Integer.valueOf(R.drawable.avatar_carinhas_bolha)),
                        TuplesKt.to("carinhas:pirulito", Integer.valueOf(R.drawable.avatar_carinhas_pirulito)),
                        TuplesKt.to("carinhas:trovao", Integer.valueOf(R.drawable.avatar_carinhas_trovao)),
                        TuplesKt.to("carinhas:girassol", Integer.valueOf(R.drawable.avatar_carinhas_girassol))
                )));

        // The label carries an accent ("Robôs") while the id stays "robos"; 12 avatars, flag true.
        ProfileAvatarPack robos = new ProfileAvatarPack(
                "robos",
                "Robôs",
                true,
                toAvatars(CollectionsKt.listOf(
                        TuplesKt.to("robos:bip", Integer.valueOf(R.drawable.avatar_robos_bip)),
                        TuplesKt.to("robos:bop", Integer.valueOf(R.drawable.avatar_robos_bop)),
                        TuplesKt.to("robos:zap", Integer.valueOf(R.drawable.avatar_robos_zap)),
                        TuplesKt.to("robos:chip", Integer.valueOf(R.drawable.avatar_robos_chip)),
                        TuplesKt.to("robos:pixel", Integer.valueOf(R.drawable.avatar_robos_pixel)),
                        TuplesKt.to("robos:turbo", Integer.valueOf(R.drawable.avatar_robos_turbo)),
                        TuplesKt.to("robos:gizmo", Integer.valueOf(R.drawable.avatar_robos_gizmo)),
                        TuplesKt.to("robos:byte", Integer.valueOf(R.drawable.avatar_robos_byte)),
                        TuplesKt.to("robos:nano", Integer.valueOf(R.drawable.avatar_robos_nano)),
                        TuplesKt.to("robos:volt", Integer.valueOf(R.drawable.avatar_robos_volt)),
                        TuplesKt.to("robos:radar", Integer.valueOf(R.drawable.avatar_robos_radar)),
                        TuplesKt.to("robos:eco", Integer.valueOf(R.drawable.avatar_robos_eco))
                )));

        // First of the four packs built with the flag false; 12 avatars.
        ProfileAvatarPack pessoas = new ProfileAvatarPack(
                "pessoas",
                "Pessoas",
                false,
                toAvatars(CollectionsKt.listOf(
                        TuplesKt.to("pessoas:ana", Integer.valueOf(R.drawable.avatar_pessoas_ana)),
                        TuplesKt.to("pessoas:bia", Integer.valueOf(R.drawable.avatar_pessoas_bia)),
                        TuplesKt.to("pessoas:caio", Integer.valueOf(R.drawable.avatar_pessoas_caio)),
                        TuplesKt.to("pessoas:duda", Integer.valueOf(R.drawable.avatar_pessoas_duda)),
                        TuplesKt.to("pessoas:enzo", Integer.valueOf(R.drawable.avatar_pessoas_enzo)),
                        TuplesKt.to("pessoas:flor", Integer.valueOf(R.drawable.avatar_pessoas_flor)),
                        TuplesKt.to("pessoas:gabi", Integer.valueOf(R.drawable.avatar_pessoas_gabi)),
                        TuplesKt.to("pessoas:heitor", Integer.valueOf(R.drawable.avatar_pessoas_heitor)),
                        TuplesKt.to("pessoas:iris", Integer.valueOf(R.drawable.avatar_pessoas_iris)),
                        TuplesKt.to("pessoas:joao", Integer.valueOf(R.drawable.avatar_pessoas_joao)),
                        TuplesKt.to("pessoas:lara", Integer.valueOf(R.drawable.avatar_pessoas_lara)),
                        TuplesKt.to("pessoas:theo", Integer.valueOf(R.drawable.avatar_pessoas_theo))
                )));

        // 12 avatars; flag false.
        ProfileAvatarPack aventura = new ProfileAvatarPack(
                "aventura",
                "Aventura",
                false,
                toAvatars(CollectionsKt.listOf(
                        TuplesKt.to("aventura:aurora", Integer.valueOf(R.drawable.avatar_aventura_aurora)),
                        TuplesKt.to("aventura:brisa", Integer.valueOf(R.drawable.avatar_aventura_brisa)),
                        TuplesKt.to("aventura:cedro", Integer.valueOf(R.drawable.avatar_aventura_cedro)),
                        TuplesKt.to("aventura:dante", Integer.valueOf(R.drawable.avatar_aventura_dante)),
                        TuplesKt.to("aventura:estela", Integer.valueOf(R.drawable.avatar_aventura_estela)),
                        TuplesKt.to("aventura:fenix", Integer.valueOf(R.drawable.avatar_aventura_fenix)),
                        TuplesKt.to("aventura:gaia", Integer.valueOf(R.drawable.avatar_aventura_gaia)),
                        TuplesKt.to("aventura:hugo", Integer.valueOf(R.drawable.avatar_aventura_hugo)),
                        TuplesKt.to("aventura:jade", Integer.valueOf(R.drawable.avatar_aventura_jade)),
                        TuplesKt.to("aventura:luna", Integer.valueOf(R.drawable.avatar_aventura_luna)),
                        TuplesKt.to("aventura:otto", Integer.valueOf(R.drawable.avatar_aventura_otto)),
                        TuplesKt.to("aventura:rubi", Integer.valueOf(R.drawable.avatar_aventura_rubi))
                )));

        // The pack id "pixel" is separate from the avatar id "robos:pixel" in the robos pack and
        // from the "pixel-art_" keys in the map, because each carries its own prefix; 12 avatars,
        // flag false.
        ProfileAvatarPack pixel = new ProfileAvatarPack(
                "pixel",
                "Pixel",
                false,
                toAvatars(CollectionsKt.listOf(
                        TuplesKt.to("pixel:arcade", Integer.valueOf(R.drawable.avatar_pixel_arcade)),
                        TuplesKt.to("pixel:bit", Integer.valueOf(R.drawable.avatar_pixel_bit)),
                        TuplesKt.to("pixel:combo", Integer.valueOf(R.drawable.avatar_pixel_combo)),
                        TuplesKt.to("pixel:dash", Integer.valueOf(R.drawable.avatar_pixel_dash)),
                        TuplesKt.to("pixel:fase", Integer.valueOf(R.drawable.avatar_pixel_fase)),
                        TuplesKt.to("pixel:game", Integer.valueOf(R.drawable.avatar_pixel_game)),
                        TuplesKt.to("pixel:joy", Integer.valueOf(R.drawable.avatar_pixel_joy)),
                        TuplesKt.to("pixel:level", Integer.valueOf(R.drawable.avatar_pixel_level)),
                        TuplesKt.to("pixel:moeda", Integer.valueOf(R.drawable.avatar_pixel_moeda)),
                        TuplesKt.to("pixel:retro", Integer.valueOf(R.drawable.avatar_pixel_retro)),
                        TuplesKt.to("pixel:score", Integer.valueOf(R.drawable.avatar_pixel_score)),
                        TuplesKt.to("pixel:start", Integer.valueOf(R.drawable.avatar_pixel_start))
                )));

        // Label "Traços" is accented while the id is plain "tracos"; 12 avatars, flag false, and
        // the last pack in the list.
        ProfileAvatarPack tracos = new ProfileAvatarPack(
                "tracos",
                "Traços",
                false,
                toAvatars(CollectionsKt.listOf(
                        TuplesKt.to("tracos:alvo", Integer.valueOf(R.drawable.avatar_tracos_alvo)),
                        TuplesKt.to("tracos:bossa", Integer.valueOf(R.drawable.avatar_tracos_bossa)),
                        TuplesKt.to("tracos:cafe", Integer.valueOf(R.drawable.avatar_tracos_cafe)),
                        TuplesKt.to("tracos:doce", Integer.valueOf(R.drawable.avatar_tracos_doce)),
                        TuplesKt.to("tracos:enredo", Integer.valueOf(R.drawable.avatar_tracos_enredo)),
                        TuplesKt.to("tracos:foco", Integer.valueOf(R.drawable.avatar_tracos_foco)),
                        TuplesKt.to("tracos:giz", Integer.valueOf(R.drawable.avatar_tracos_giz)),
                        TuplesKt.to("tracos:haiku", Integer.valueOf(R.drawable.avatar_tracos_haiku)),
                        TuplesKt.to("tracos:indie", Integer.valueOf(R.drawable.avatar_tracos_indie)),
                        TuplesKt.to("tracos:jazz", Integer.valueOf(R.drawable.avatar_tracos_jazz)),
                        TuplesKt.to("tracos:kombi", Integer.valueOf(R.drawable.avatar_tracos_kombi)),
                        TuplesKt.to("tracos:lapis", Integer.valueOf(R.drawable.avatar_tracos_lapis))
                )));

        // Totals 108 avatars: 20 + 16 + six packs of 12. A pack's list index follows this argument
        // order, so reordering the arguments reorders whatever reads getAvatarList.
        this.avatarList = CollectionsKt.listOf(bichos, fantasia, carinhas, robos, pessoas, aventura, pixel, tracos);
        // mapOf keeps insertion order, and a repeated key would keep only its last value; all 24
        // keys here are distinct. These keys are written out separately rather than derived from
        // pack ids, so adding a pack avatar adds no map entry.
        this.avatarMap = MapsKt.mapOf(
                TuplesKt.to("bottts_neo", Integer.valueOf(R.drawable.avatar_bottts_neo)),
                TuplesKt.to("fun-emoji_trinity", Integer.valueOf(R.drawable.avatar_fun_emoji_trinity)),
                TuplesKt.to("adventurer_morpheus", Integer.valueOf(R.drawable.avatar_adventurer_morpheus)),
                TuplesKt.to("avataaars_ripley", Integer.valueOf(R.drawable.avatar_avataaars_ripley)),
                TuplesKt.to("micah_marty", Integer.valueOf(R.drawable.avatar_micah_marty)),
                TuplesKt.to("pixel-art_gandalf", Integer.valueOf(R.drawable.avatar_pixel_art_gandalf)),
                TuplesKt.to("bottts_frodo", Integer.valueOf(R.drawable.avatar_bottts_frodo)),
                TuplesKt.to("fun-emoji_wednesday", Integer.valueOf(R.drawable.avatar_fun_emoji_wednesday)),
                TuplesKt.to("adventurer_po", Integer.valueOf(R.drawable.avatar_adventurer_po)),
                TuplesKt.to("avataaars_woody", Integer.valueOf(R.drawable.avatar_avataaars_woody)),
                TuplesKt.to("micah_buzz", Integer.valueOf(R.drawable.avatar_micah_buzz)),
                TuplesKt.to("pixel-art_simba", Integer.valueOf(R.drawable.avatar_pixel_art_simba)),
                TuplesKt.to("bottts_elsa", Integer.valueOf(R.drawable.avatar_bottts_elsa)),
                TuplesKt.to("fun-emoji_hulk", Integer.valueOf(R.drawable.avatar_fun_emoji_hulk)),
                TuplesKt.to("adventurer_thor", Integer.valueOf(R.drawable.avatar_adventurer_thor)),
                TuplesKt.to("avataaars_rey", Integer.valueOf(R.drawable.avatar_avataaars_rey)),
                TuplesKt.to("micah_groot", Integer.valueOf(R.drawable.avatar_micah_groot)),
                TuplesKt.to("pixel-art_walle", Integer.valueOf(R.drawable.avatar_pixel_art_walle)),
                TuplesKt.to("bottts_neytiri", Integer.valueOf(R.drawable.avatar_bottts_neytiri)),
                TuplesKt.to("fun-emoji_maximus", Integer.valueOf(R.drawable.avatar_fun_emoji_maximus)),
                TuplesKt.to("adventurer_leia", Integer.valueOf(R.drawable.avatar_adventurer_leia)),
                TuplesKt.to("avataaars_yoda", Integer.valueOf(R.drawable.avatar_avataaars_yoda)),
                TuplesKt.to("micah_jack", Integer.valueOf(R.drawable.avatar_micah_jack)),
                TuplesKt.to("pixel-art_mia", Integer.valueOf(R.drawable.avatar_pixel_art_mia))
        );
    }

    /** Maps (id, drawable) pairs to avatars, keeping their order. */
    private static List<ProfileAvatar> toAvatars(Iterable<Pair<String, Integer>> pairs) {
        // collectionSizeOrDefault gives the exact size when pairs is a Collection and 10
        // otherwise. Every caller here passes a listOf result, so the ArrayList starts at the
        // right capacity, e.g. 20 for bichos.
        ArrayList<ProfileAvatar> avatars = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pairs, 10));
        for (Pair<String, Integer> pair : pairs) {
            // component1 and component2 read the pair's first and second values, the id and the
            // boxed drawable id.
            String id = pair.component1();
            // Unboxing the second value would throw NullPointerException if it were null; every
            // pair built in this class holds a non-null Integer from R.drawable.
            int drawableId = ((Number) pair.component2()).intValue();
            // Avatars are appended in iteration order, so avatar i of a pack comes from pair i.
            // For example, ("robos:bip", R.drawable.avatar_robos_bip) becomes
            // ProfileAvatar("robos:bip", that resource id).
            avatars.add(new ProfileAvatar(id, drawableId));
        }
        // The new ArrayList is handed straight to the pack constructor; an empty input would give
        // an empty list, not null.
        return avatars;
    }

    /**
     * Returns the stored list itself, with no copy made here, so every caller shares the same list
     * object.
     */
    public final List<ProfileAvatarPack> getAvatarList() { return avatarList; }

    /**
     * Returns the stored map itself; lookups of keys outside the 24 listed, including any pack
     * avatar id, return null.
     */
    public final Map<String, Integer> getAvatarMap() { return avatarMap; }
}
