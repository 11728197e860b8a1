package com.cymelia.micro;

/**
 * Tells the frame which action a finished calculation should continue with.
 */
enum MultipleMicroRTCalculatorFrame$CALLBACK_MODE {
   MRT,
   TT,
   REVIEW
}
