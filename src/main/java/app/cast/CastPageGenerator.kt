/*
 * Builds a self-contained HTML page with Portuguese text, inline CSS and SVG and no scripts. The
 * page tells the user in three numbered steps how to send a title to the TV, and it embeds a
 * hidden video element that points at the media path. buildHtmlPage is the only public entry.
 * Every caller-supplied value passes through escape before it reaches the markup: the title goes
 * into text and the path into a quoted attribute.
 */
package app.cast

import com.syrilia.NativeApi

/**
 * Holds no state, so calls are independent of each other and each call rebuilds the page.
 */
object CastPageGenerator {

    /**
     * & is replaced first; done later, it would turn the entities just written into "&amp;lt;".
     * Quotes are escaped because the path is placed inside a double-quoted attribute. Single
     * quotes are left alone.
     */
    private fun escape(s: String): String = s
        .replace("&", "&amp;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")
        .replace("\"", "&quot;")

    /**
     * Returns the whole document as one string. For example, title "A & B" with mediaPath
     * "/m/a.mp4" gives a page titled "A &amp; B" whose video src is "m/a.mp4".
     */
    fun buildHtmlPage(title: String, mediaPath: String): String {
        // A blank title (empty or whitespace only) is replaced by NativeApi.text(...) before
        // escaping, so the fallback is escaped too. The same escaped value fills the <title>, the
        // ready card and step 2.
        val safeTitle = escape(title.ifBlank { NativeApi.text("CineLumes") })
        // Only one leading slash is removed, so the src becomes a URL resolved against the page's
        // own URL rather than the server root. A path starting "//x" keeps one slash ("/x") and
        // stays root-relative.
        val path = mediaPath.removePrefix("/")
        // The stylesheet sets the video element to display:none, so it only carries the source
        // path with preload=metadata, muted and playsinline. What the user sees is the red header
        // with a bobbing up-arrow, the ready card and the steps. The bob animation is turned off
        // when the system asks for reduced motion.
        return "<!doctype html>\n" +
            "<html lang=\"pt-BR\">\n" +
            "<head>\n" +
            "<meta charset=\"utf-8\">\n" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, viewport-fit=cover\">\n" +
            "<title>$safeTitle</title>\n" +
            "<style>\n" +
            "  :root { --bg:#202124; --card:#2A2B30; --line:rgba(255,255,255,.07); --text:#F8F8FA; --muted:#A6A7AF; --soft:#C6C8CF; --red:#931F27; --yellow:#F5C518; --green:#5FC285; }\n" +
            "  * { box-sizing:border-box; }\n" +
            "  html,body { margin:0; background:var(--bg); color:var(--text); font-family:system-ui,-apple-system,\"Segoe UI\",Roboto,sans-serif; }\n" +
            "  header { position:relative; background:var(--red); padding:84px 16px 16px; }\n" +
            "  .pointer { position:absolute; top:4px; left:calc(55% - 15px); display:flex; flex-direction:column; align-items:flex-start; gap:2px; animation:bob 1.2s ease-in-out infinite; }\n" +
            "  .pointer .bubble { margin-left:-36px; background:var(--yellow); color:#202124; font-weight:800; font-size:13px; padding:8px 12px; border-radius:12px; box-shadow:0 8px 24px rgba(0,0,0,.45); white-space:nowrap; }\n" +
            "  @keyframes bob { 0%,100% { transform:translateY(0); } 50% { transform:translateY(-6px); } }\n" +
            "  @media (prefers-reduced-motion: reduce) { .pointer { animation:none; } }\n" +
            "  .brand { font-size:11px; font-weight:800; letter-spacing:1px; opacity:.9; }\n" +
            "  h1 { margin:6px 0 0; font-size:20px; line-height:25px; font-weight:800; }\n" +
            "  main { padding:14px 16px 24px; max-width:560px; margin:0 auto; }\n" +
            "  .ready { display:flex; align-items:center; padding:10px 12px; border-radius:14px; background:rgba(95,194,133,.10); border:1px solid rgba(95,194,133,.25); }\n" +
            "  .ready .dot { width:9px; height:9px; border-radius:5px; background:var(--green); flex-shrink:0; margin-right:12px; }\n" +
            "  .ready b { display:block; font-size:14px; }\n" +
            "  .ready span { font-size:12px; color:var(--muted); }\n" +
            "  .step { display:flex; padding:12px; border-radius:16px; background:var(--card); border:1px solid var(--line); }\n" +
            "  .n { width:28px; height:28px; border-radius:14px; background:var(--red); font-weight:800; font-size:14px; display:flex; align-items:center; justify-content:center; flex-shrink:0; margin-right:12px; }\n" +
            "  .step .t { font-size:15px; font-weight:800; }\n" +
            "  .step .t .yb { margin-left:6px; vertical-align:-5px; }\n" +
            "  .step p { margin:3px 0 0; font-size:13px; line-height:18px; color:var(--soft); }\n" +
            "  .step p b { color:var(--text); }\n" +
            "  .yb { width:22px; height:22px; border-radius:11px; background:var(--yellow); display:inline-flex; align-items:center; justify-content:center; }\n" +
            "  main > * + * { margin-top:10px; }\n" +
            "  .tip { font-size:12px; line-height:17px; color:var(--muted); padding:2px 4px; }\n" +
            "  video { display:none; }\n" +
            "</style>\n" +
            "</head>\n" +
            "<body>\n" +
            "<header>\n" +
            "  <div class=\"pointer\" aria-hidden=\"true\">\n" +
            "    <svg width=\"30\" height=\"30\" viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"#F5C518\" stroke-width=\"3\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M12 19V5\"/><path d=\"m5 12 7-7 7 7\"/></svg>\n" +
            "    <span class=\"bubble\">Toque aqui</span>\n" +
            "  </div>\n" +
            "  <div class=\"brand\">MIRITRO · TRANSMISSÃO</div>\n" +
            "  <h1>Falta só um toque para ir para a TV</h1>\n" +
            "</header>\n" +
            "<main>\n" +
            "  <div class=\"ready\"><span class=\"dot\"></span><div><b>$safeTitle</b><span>Pronto no seu celular</span></div></div>\n" +
            "  <div class=\"step\"><span class=\"n\">1</span><div><div class=\"t\">Toque no botão amarelo <span class=\"yb\"><svg width=\"11\" height=\"11\" viewBox=\"0 0 24 24\" aria-hidden=\"true\"><polygon points=\"7 4 20 12 7 20 7 4\" fill=\"#202124\"/></svg></span></div><p>Fica na barra azul de cima, logo depois do endereço.</p></div></div>\n" +
            "  <div class=\"step\"><span class=\"n\">2</span><div><div class=\"t\">Toque no filme da lista</div><p>Ele aparece com o nome <b>$safeTitle</b>.</p></div></div>\n" +
            "  <div class=\"step\"><span class=\"n\">3</span><div><div class=\"t\">Escolha a sua TV</div><p>Chromecast, Smart TV ou Fire TV na mesma Wi-Fi do celular.</p></div></div>\n" +
            "  <p class=\"tip\">Não apareceu o botão? Espere alguns segundos ou recarregue. Deixe o MiriTro aberto em segundo plano.</p>\n" +
            "  <video src=\"${escape(path)}\" preload=\"metadata\" muted playsinline></video>\n" +
            "</main>\n" +
            "</body>\n" +
            "</html>\n"
    }
}
