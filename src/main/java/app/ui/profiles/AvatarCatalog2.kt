/*
 * Looks up avatar packs and avatar resource ids from AvatarCatalog, trimming and lowercasing keys
 * before matching. Pack lookups scan the packs in list order, while resource lookups use a lazily
 * built merged map.
 */
package app.ui.profiles

object AvatarCatalog2 {
    // Base avatar map merged with the avatars of every pack; pack entries win on duplicate keys.
    private val index: Map<String, Int> by lazy {
        AvatarCatalog.avatarMap +
                packs.flatMap { it.avatars }.associate { it.key to it.res }
    }

    val packs: List<ProfileAvatarPack>
        get() = AvatarCatalog.avatarList

    /**
     * If no pack holds the key, this falls back to the first kids-friendly pack when kidsFirst is
     * set, otherwise to the pack with id "pessoas", then to the first pack, which throws on an
     * empty list.
     */
    fun findPackOrDefault(key: String?, kidsFirst: Boolean): ProfileAvatarPack =
        findPackByAvatarKey(key)
            ?: packs.firstOrNull { if (kidsFirst) it.kidsFriendly else it.id == "pessoas" }
            ?: packs.first()

    fun findPackByAvatarKey(key: String?): ProfileAvatarPack? {
        if (key == null) return null
        val k = key.trim().lowercase()
        return packs.firstOrNull { p -> p.avatars.any { it.key == k } }
    }

    fun sortedPacks(kidsFirst: Boolean): List<ProfileAvatarPack> =
        if (kidsFirst) packs.sortedByDescending { it.kidsFriendly } else packs

    fun findAvatarRes(key: String?): Int? =
        key?.trim()?.lowercase()?.let { index[it] }
}
