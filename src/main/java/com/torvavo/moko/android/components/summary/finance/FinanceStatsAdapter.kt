/*
 * Feeds a fixed float array to a Spark chart, using each index as both the item and its y value.
 */
package com.torvavo.moko.android.components.summary.finance

import com.robinhood.spark.SparkAdapter

class FinanceStatsAdapter(private val yData: FloatArray) : SparkAdapter() {

  override fun getCount(): Int {
    return yData.size
  }

  override fun getItem(index: Int): Float {
    return yData[index]
  }

  override fun getY(index: Int): Float {
    return yData[index]
  }
}
