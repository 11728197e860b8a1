package com.cymelia.micro;

/**
 * Chart kinds; each name gives the horizontal axis first and then the plotted quantity.
 */
enum CalcolatoreTempoPercorrenzaMicroTreni$GraphType
{
  DISTANCE_SPEED,  TIME_SPEED,  DISTANCE_TIME,  TIME_DISTANCE,  DISTANCE_ACCELERATION,  DISTANCE_TRACTIVEEFFORT,  DISTANCE_BRAKINGEFFORT,  DISTANCE_POWER;
  
  private CalcolatoreTempoPercorrenzaMicroTreni$GraphType() {}
}
