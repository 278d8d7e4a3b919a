package localization

import android.content.Context
import org.json.JSONObject
import java.util.Locale

/**
 * The translations of one language, read from assets/translations/<language>.json, a map from
 * English text to translation. A key with {n} placeholders is a pattern; any other key is a
 * phrase, looked up in lower case.
 */
class TranslationTable(val phrases: Map<String, String>, val patterns: List<Pattern>) {
    class Pattern(val regex: Regex, val groupNames: List<String>, val template: String)

    /** Texts already translated, by source text. */
    val cache = HashMap<String, String>()

    companion object {
        private val placeholder = Regex("\\{(\\d+)\\}")
        private val tables = HashMap<String, TranslationTable>()

        /** The table of [language], loaded once. */
        fun get(context: Context, language: String): TranslationTable = synchronized(tables) {
            tables.getOrPut(language) { load(context, language) }
        }

        private fun load(context: Context, language: String): TranslationTable {
            val json = context.assets.open("translations/$language.json").bufferedReader().use {
                JSONObject(it.readText())
            }
            val phrases = HashMap<String, String>()
            val patterns = ArrayList<Pattern>()
            json.keys().forEach { key ->
                val names = placeholder.findAll(key).map { it.groupValues[1] }.toList()
                if (names.isEmpty()) {
                    phrases[key.lowercase(Locale.ROOT)] = json.getString(key)
                } else {
                    val regex = Regex(key.split(placeholder).joinToString("(.+?)") { Regex.escape(it) })
                    patterns += Pattern(regex, names, json.getString(key))
                }
            }
            return TranslationTable(phrases, patterns)
        }
    }
}
