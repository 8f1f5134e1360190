package notices

/** One app notice as NoticeRepository parses it from `/app/notices`. */
data class CacheEntry(
    val id: Int,
    val type: NoticeType,
    val priority: NoticePriority,
    val title: String,
    val body: String,
    val actionLabel: String,
    val actionUrl: String,
    val dismissible: Boolean,
    val status: String,
    val endsAtMs: Long?,
)
