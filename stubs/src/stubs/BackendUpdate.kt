// Stand-in for the backend's app-version service (AppUpdateManager): the backend-URL anchor, the
// latest version (/api/app/version) and the APK download (/download/apk), from stubs/data/update.json.
package stubs

import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object BackendUpdate : Routes {
    private var data = JSONObject()

    @Synchronized
    override fun reset() {
        data = JSONObject(File(StubServer.dataDir, "update.json").readText())
    }

    /** Publishes a new latest version, as a release would. */
    @Synchronized
    fun publish(versionCode: Int, versionName: String, changelog: String, forced: Boolean = false) {
        data.getJSONObject("version").put("version_code", versionCode).put("version_name", versionName)
            .put("changelog", changelog).put("is_forced", forced)
    }

    @Synchronized
    override fun handle(call: Call): Boolean {
        if (call.host == "config.miritro.example" || call.method != "GET") return false
        when (call.path) {
            "/miritro_backend_url.txt" -> call.text(200, data.getString("backend_url") + "\n")
            "/api/app/version" -> call.json(200, data.getJSONObject("version").toString())
            "/download/apk" -> call.send(200, apk(), "application/vnd.android.package-archive")
            else -> return false
        }
        return true
    }

    /** The build on offer: a zip holding the manifest text, padded to the size the data gives. */
    private fun apk(): ByteArray {
        // Unlike a built Android APK, whose AndroidManifest.xml is compiled binary XML and which
        // carries a signature, this zip holds the manifest as plain text and has no signature.
        val spec = data.getJSONObject("apk")
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write(spec.getString("manifest").toByteArray())
            zip.closeEntry()
            val padding = ByteArray(spec.getInt("size_bytes"))
            zip.putNextEntry(ZipEntry("assets/payload.bin").apply {
                method = ZipEntry.STORED; size = padding.size.toLong(); compressedSize = size
                crc = java.util.zip.CRC32().apply { update(padding) }.value
            })
            zip.write(padding)
            zip.closeEntry()
        }
        return out.toByteArray()
    }
}
