package com.cymelia.strutture;

/**
 * The periodicity of a section of a train's path.
 */
public interface IDatiPeriodicitaTreno extends ISezionePercorsoTreno {
}
