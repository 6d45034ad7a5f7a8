package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.QuestResover

// Replaces every case-insensitive occurrence of the word with its corrected form.
object ReplaceWordInSentence :(String, String) -> String {
    override fun invoke(sentence: String, word: String): String {
        // An empty word matches at every position, inserting the replacement between characters.
        return sentence.replace(word, QuestResover.correct(word), ignoreCase = true)
    }
}
