// Stand-in for Robinhood's Spark chart adapter (com.robinhood.spark.SparkAdapter): the data a SparkView draws.
package com.robinhood.spark;

public abstract class SparkAdapter {

    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract float getY(int index);
}
