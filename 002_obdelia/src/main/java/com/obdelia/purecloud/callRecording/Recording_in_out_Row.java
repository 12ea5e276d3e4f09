package com.obdelia.purecloud.callRecording;

/**
 * One call of the list, in the shape of SIG_Recording_Row (every text starts as "").
 */
public class Recording_in_out_Row extends com.obdelia.purecloud.sigla.recording.SIG_Recording_Row {
}
