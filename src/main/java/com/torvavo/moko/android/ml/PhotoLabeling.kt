/*
 * Posts an image id as JSON to a labeling endpoint and emits the reply once as a VisionGuess
 * through a Maybe. The reply's label annotations and web entities are each parsed into score and
 * description pairs. Each list then drops empty or "/m/" descriptions, is sorted by descending
 * score and is cut at its own threshold. Parse failures and request errors both reach onError, and
 * the request is subscribed on executionContext.
 */
package com.torvavo.moko.android.ml

import com.torvavo.moko.executionContext
import com.torvavo.moko.android.components.quest.VisionGuess
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log

import io.reactivex.Maybe

import org.json.JSONArray
import org.json.JSONObject

object PhotoLabeling {

  private val ORIENTATIONS = mapOf(0 to 90, 1 to 0, 2 to 270, 3 to 180)
  private var server = "https://functions.example/label"

  fun label(id: String): Maybe<VisionGuess> {
    return Maybe.create<VisionGuess> { done ->
      val body = """{
                 "id": ${JSONObject.quote(id)}
                }"""

      HttpExtensions.postJson(
        server,
        body,
        { result ->
          Log.d("a", result)
          try {
            // Only the first response element is read. A missing key throws and ends up in done.onError.
            val json = JSONArray(result).getJSONObject(0)
            var labels = arrayListOf<Pair<Double, String>>();
            val labelAnnotations = json.getJSONArray("labelAnnotations")
            (0 until labelAnnotations.length()).forEach { index ->
              val part = labelAnnotations.getJSONObject(index)
              val score = part.getDouble("score")
              // replaceFirstChar uppercases only the first character. An empty description stays
              // empty and is removed by the filter further down.
              val description = part.getString("description").replaceFirstChar { it.uppercase() }
              labels.add(score to description)
            }
            var web = arrayListOf<Pair<Double, String>>();
            val webEntities = json.getJSONObject("webDetection").getJSONArray("webEntities")
            (0 until webEntities.length()).forEach { index ->
              val part = webEntities.getJSONObject(index)
              val score = part.getDouble("score")
              val description = part.getString("description").replaceFirstChar { it.uppercase() }
              web.add(score to description)
            }
            // Sorting before the cut keeps the order, so scores 0.9, 0.5 and 0.8 end as 0.9 and
            // 0.8. The strict > also drops a score of exactly 0.7.
            labels = labels.filter { it.second.isNotEmpty() && !it.second.contains("/m/") }.sortedByDescending { it.first }.filter { it.first > 0.7 }.toCollection(arrayListOf())
            // Web entities use a lower 0.4 cut, so an entity scoring 0.5 is kept here although the
            // same score would be dropped from labels.
            web = web.filter { it.second.isNotEmpty() && !it.second.contains("/m/") }.sortedByDescending { it.first }.filter { it.first > 0.4 }.toCollection(arrayListOf())
            done.onSuccess(VisionGuess(labels, web))
          } catch (e: Exception) {
            done.onError(e)
          }


        }, { e ->
          done.onError(e)
        })
    }.subscribeOn(executionContext)
  }
}
