/*
 * Statistic over delays strictly above a threshold: calculateValues adds up how far each such
 * delay exceeds the threshold, weighted by its day count, and sends that sum with the count to the
 * sink under "M" in seconds. columnGroupHeader prefixes "B" to the threshold in minutes when it is
 * a whole minute and in seconds otherwise.
 */
package com.cymelia.circolato.qualita;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MeanDelayBeyondThresholdStatistic extends BaseAnalisiRitardiStatistic {

  private int threshold;

  /**
   * No-argument constructor used when JAXB builds the object; the threshold then starts at 0.
   */
  public MeanDelayBeyondThresholdStatistic(){

  }

  public MeanDelayBeyondThresholdStatistic(int threshold){
    this.threshold = threshold;
  }

  @Override
  public String getDisplayName() {
    return "Mean delay beyond threshold";
  }

  @Override
  public String getDetails() {
    return String.format("Mean of delays beyond %d seconds", this.threshold);
  }

  @Override
  public String columnGroupHeader(){
    if (this.threshold % 60 == 0){
      // E.g. 300 seconds gives "B05"; 90 seconds gives "B0090".
      return String.format("B%02d", threshold / 60);
    }
    return String.format("B%04d", threshold);
  }

  public int getThreshold() {
    return threshold;
  }

  public void setThreshold(int threshold) {
    this.threshold = threshold;
  }

  @Override
  public void calculateValues(Map<Integer, Integer> delaysMap, int total, ValueSink sink) {
    int count = 0;
    int delay = 0;
    for (Map.Entry<Integer, Integer> kv : delaysMap.entrySet()){
      int key = kv.getKey();
      int value = kv.getValue();
      // A delay equal to the threshold is excluded. With threshold 60 and {30=2, 90=1, 180=2},
      // count is 3 and delay is 30 + 120*2 = 270.
      if (key > this.threshold){
        count += value;
        delay += (key - this.threshold) * value;
      }
    }
    sink.add("M", "s", delay, count);
  }

  @Override
  public List<StatisticsDescriptor> getDescriptors() {
    return Collections.singletonList(new StatisticsDescriptor("", "M", "s"));
  }

}
