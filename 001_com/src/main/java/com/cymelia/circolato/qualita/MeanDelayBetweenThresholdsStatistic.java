/*
 * Statistic giving the delays from the from threshold, included, up to the to threshold, excluded:
 * calculateValues sums delay times occurrence count over keys in that range and sends the sum and
 * the count to the sink under "M" in seconds. columnGroupHeader shows the bounds in minutes when
 * both are whole minutes and in seconds otherwise.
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
public class MeanDelayBetweenThresholdsStatistic extends BaseAnalisiRitardiStatistic {

  private int from;
  private int to;

  /**
   * No-argument constructor used when JAXB builds the object; bounds then start at 0.
   */
  public MeanDelayBetweenThresholdsStatistic(){

  }

  public MeanDelayBetweenThresholdsStatistic(int from, int to){
    this.from = from;
    this.to = to;
  }

  @Override
  public String getDisplayName() {
    return "Mean delay between threshold";
  }

  @Override
  public String getDetails() {
    return String.format("Mean of delays between %d and %d seconds", this.from, this.to);
  }

  @Override
  public String columnGroupHeader(){
    if (this.from % 60 == 0 && this.to % 60 == 0){
      // E.g. from 60 and to 300 give "01-05".
      return String.format("%02d-%02d", from / 60, to / 60);
    }
    // E.g. from 30 and to 90 give "0030-0090".
    return String.format("%04d-%04d", from, to);
  }

  public int getFrom() {
    return from;
  }

  public void setFrom(int from) {
    this.from = from;
  }

  public int getTo() {
    return to;
  }

  public void setTo(int to) {
    this.to = to;
  }

  @Override
  public void calculateValues(Map<Integer, Integer> delaysMap, int total, ValueSink sink) {
    int count = 0;
    int delay = 0;
    for (Map.Entry<Integer, Integer> kv : delaysMap.entrySet()){
      int key = kv.getKey();
      int value = kv.getValue();
      // Half-open range: a delay equal to to is excluded. For {30=2, 90=1, 200=4} with 0..120,
      // count is 3 and delay is 30*2 + 90 = 150.
      if (this.from <= key && key < this.to){
        count += value;
        delay += key * value;
      }
    }
    sink.add("M", "s", delay, count);
  }

  @Override
  public List<StatisticsDescriptor> getDescriptors() {
    return Collections.singletonList(new StatisticsDescriptor("", "M"));
  }

}
