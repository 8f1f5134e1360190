// Stand-in for the app's remote config (config.miritro.example/config.json): the welcome popup's
// texts and switch, kept in stubs/data/config.json.
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object BackendConfig : Routes {
    var config = JsonObject()

    override fun reset() {
        config = JsonParser.parseString(File(StubServer.dataDir, "config.json").readText()).asJsonObject
    }

    override fun handle(call: Call): Boolean {
        if (call.method != "GET" || call.host != "config.miritro.example" || call.path != "/config.json") return false
        call.json(200, config.toString())
        return true
    }
}
